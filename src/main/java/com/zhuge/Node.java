/*
 * An immutable node identified by an int, plus Edge, a mutable record of a move between two node
 * ids with the value that caused it.
 */
package com.zhuge;

// Node-Edge集合类
public final class Node {
	private final int id;

	public Node(int id) {
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	public static final class Edge {
		public int from;
		public int to;
		public Object value;

		public Edge(int from, int to, Object value) {
			this.from = from;
			this.to = to;
			this.value = value;
		}
	}
}

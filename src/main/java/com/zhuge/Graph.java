/*
 * Tracks a current node that moves along registered links when an event bus fires. connect stores
 * a link and subscribes a handler to that bus. Each handler moves current from its link's source
 * to its target and reports the move as a Node.Edge on listeners. Current must be set before any
 * connected bus dispatches, because the handlers read it.
 */
package com.zhuge;

import java.util.ArrayList;
import java.util.ListIterator;

// state flow between nodes
public final class Graph {

	private final class Link {
		public Node from;
		public Node to;

		public Link(Node from, Node to) {
			this.from = from;
			this.to = to;
		}

	}

	public EventBus listeners = new EventBus();

	private boolean locked = false;
	private ArrayList<Node> nodes = new ArrayList<Node>();
	private ArrayList<Link> links = new ArrayList<Link>();

	private Node current = null;
	// the bus and dispatch count of the last move: one event moves current one link at most
	private EventBus movedOn = null;
	private int movedAt = 0;

	private boolean hasLink(Node from, Node to) {
		ListIterator<Link> iter = links.listIterator();

		Link l;

		while (iter.hasNext()) {
			l = iter.next();

			if (
					l.from.getId() == from.getId() &&
					l.to.getId() == to.getId()
				) {
				return true;
			}
		}

		return false;
	}

	public final Node getCurrent() {
		return current;
	}

	/**
	 * Only the first call takes effect; setCurrent ignores the lock.
	 */
	public final void setCurrentOnce(Node node) {
		if (!locked) {
			current = node;
			locked = true;
		}
	}

	public final void connect(EventBus eventBus, final Node from, final Node to) {
		boolean existing = hasLink(from, to);

		if (existing) {
			return;
		}

		links.add(new Link(from, to));

		eventBus.addHandler(new EventBus.Handler() {
			@Override
			public final void onEvent(Object value) {
				// Example: links A→B and B→C on one bus, with current at A. Whichever handler
				// moves current to B records that bus and its count, so the B→C handler skips
				// within that same dispatch.
				if (current.getId() == to.getId() || (movedOn == eventBus && movedAt == eventBus.dispatched))
					return;

				boolean existing = hasLink(from, to);

				if (existing && current.getId() == from.getId()) {
					current = to;
					movedOn = eventBus;
					movedAt = eventBus.dispatched;
					Node.Edge edge = new Node.Edge(from.getId(), to.getId(), value);

					listeners.dispatch(edge);
				}
			}
		});
	}

	public final void addNode(Node node) {
		int index = nodes.indexOf(node);

		if (index >= 0) {
			return;
		}

		nodes.add(node);
	}

	public final void setCurrent(Node node) {
		current = node;
	}

}

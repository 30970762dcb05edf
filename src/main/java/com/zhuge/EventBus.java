/*
 * Sends each dispatched object to every registered handler, in unspecified HashMap order, after
 * bumping a counter the handlers can read.
 */
package com.zhuge;

import java.util.HashMap;
import java.util.Iterator;

//Event Bus
public final class EventBus {

	public interface Handler {
		public void onEvent(final Object data);
	}

	private HashMap<String, Handler> handlers = new HashMap<String, Handler>();

	public final void addHandler(Handler handler) {
		// Handlers are keyed by toString(), so a handler with an equal string replaces the earlier
		// entry.
		handlers.put(handler.toString(), handler);
	}

	// counts dispatches, so a handler can tell one event from the next
	public int dispatched = 0;

	public final void dispatch(Object data) {
		dispatched++;
		Iterator<Handler> iter = handlers.values().iterator();

		Handler handler;
		while (iter.hasNext()) {
			handler = iter.next();
			handler.onEvent(data);
		}
	}

}

package com.zhuge;

import java.util.HashMap;
import java.util.Iterator;

//Event Bus
public final class EventBus {

	public interface Handler2 {
		public void onEvent(final Object data);
	}

	private HashMap<String, Handler2> handlers = new HashMap<String, Handler2>();

	public final void addHandler(Handler2 handler) {
		handlers.put(handler.toString(), handler);
	}

	// counts dispatches, so a handler can tell one event from the next
	public int dispatched = 0;

	public final void dispatch(Object data) {
		dispatched++;
		Iterator<Handler2> iter = handlers.values().iterator();

		Handler2 handler2;
		while (iter.hasNext()) {
			handler2 = iter.next();
			handler2.onEvent(data);
		}
	}

}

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

	public final void dispatch(Object data) {
		Iterator<Handler2> iter = handlers.values().iterator();

		Handler2 handler2;
		while (iter.hasNext()) {
			handler2 = iter.next();
			handler2.onEvent(data);
		}
	}

}

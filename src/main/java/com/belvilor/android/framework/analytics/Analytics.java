/*
 * Records analytics events in a persistent cache and sends them in batches. event() stores each
 * event through EventCache and, once the stored count reaches the threshold, queues sendEvents on
 * a single background thread. flush() queues the same send regardless of count. sendEvents joins
 * the cached event info with ';', passes it with the client info to EventSender, and clears the
 * cache only when the send reports success, so a failed batch stays for the next attempt.
 */
package com.belvilor.android.framework.analytics;

import com.belvilor.android.framework.store.model.Event;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Analytics {

	private static Analytics instance;

	private static char EVENT_SEPARATOR = ';';
	/**
	 * With 5, the fifth stored event schedules a send, and every later insert schedules another
	 * while unsent events remain.
	 */
	private static int EVNET_COUNT_FLUSH = 5;
	private AbstractClientInfo clientInfo;
	/**
	 * Single thread, so queued sends run one at a time and each read-send-clear sequence on the
	 * cache finishes before the next starts.
	 */
	private ExecutorService insertExecutor = Executors.newSingleThreadExecutor();

	private EventCache eventCache = new EventCache();//事件缓存管理
	private EventSender eventSender = new EventSender();//事件发送器

	/**
	 * Creates the shared instance on first call; setClientInfo must have been called before any
	 * send runs, because sendEvents reads clientInfo.
	 */
	public static Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	protected Analytics() {
	}

	public AbstractClientInfo getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(AbstractClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	public EventCache getEventCache() {
		return eventCache;
	}

	public void setEventCache(EventCache eventCache) {
		this.eventCache = eventCache;
	}

	public EventSender getEventSender() {
		return eventSender;
	}

	public void setEventSender(EventSender eventSender) {
		this.eventSender = eventSender;
	}

	private String generalArgs(String... args) {
		String s = "";
		if (args != null && args.length != 0) {
			StringBuilder sb = new StringBuilder(args[0]);
			for (String arg : args) {
				sb.append(",").append(arg);
			}
			s = sb.toString();
		}
		return s;
	}

	/**
	 * 记录页面启动事件
	 */
	public void onPageStart(String pageName) {
		event("ps", "refer:" + pageName);
	}

	/**
	 * 记录页面关闭事件
	 */
	public void onPageEnd(String pageName) {
		event("pe", "refer:" + pageName);
	}

	/**
	 * 记录事件
	 */
	public void event(String type, String... args) {
		Event event = new Event(type, args);
		// The count covers every stored event, including ones left from failed sends, not just
		// those added since the last send.
		int count = eventCache.insertEvent(event);
		if (count >= EVNET_COUNT_FLUSH) {
			insertExecutor.submit(new Runnable() {
				@Override
				public void run() {
					sendEvents();
				}
			});
		}
	}

	/**
	 * 刷新事件缓存
	 */
	public void flush() {
		insertExecutor.submit(new Runnable() {
			@Override
			public void run() {
				sendEvents();
			}
		});
	}

	/**
	 * 发送缓存的事件
	 */
	protected void sendEvents() {
		List<Event> events = eventCache.getAllEvents();
		if (events.size() == 0) {
			return;
		}
		// Seeding the builder with the first entry puts separators only between entries: events a,
		// b, c give "a;b;c".
		StringBuilder eventSb = new StringBuilder(events.get(0).info);
		int len = events.size();
		for (int i = 1; i < len; i++) {
			eventSb.append(EVENT_SEPARATOR);
			eventSb.append(events.get(i).info);
		}

		if (eventSender.send(clientInfo.getClientInfo(), eventSb.toString())) {
			eventCache.clearAllEvents();
		}
	}
}

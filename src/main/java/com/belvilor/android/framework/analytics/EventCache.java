/*
 * Wraps EventDao as the event store. insertEvent saves the event and then counts everything
 * stored. getAllEvents records the newest event time before fetching by it, and clearAllEvents
 * deletes using that recorded time, so getAllEvents must run before a clear.
 */
package com.belvilor.android.framework.analytics;

import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.model.Event;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件缓存
 */
public class EventCache {

	protected long currentMaxTimestamp;// 当前缓存事件对应的最大timestamp

	ExecutorService executorService = Executors.newSingleThreadExecutor();

	/**
	 * 向缓存插入数据，并返回缓存事件数目
	 * @param event
	 */
	public int insertEvent(Event event) {
		EventDao.getInstance().save(event);
		return EventDao.getInstance().getAll(Event.class).size();
	}

	public List<Event> getAllEvents() {
		currentMaxTimestamp = EventDao.getInstance().getMaxEventTime();
		return EventDao.getInstance().getBelowTime(currentMaxTimestamp);
	}

	public void clearAllEvents() {
		// With no getAllEvents call since the last clear, the recorded time is 0 and nothing is
		// deleted.
		if (currentMaxTimestamp > 0) {
			EventDao.getInstance().deleteEventsFromMaxTime(currentMaxTimestamp);
		}
		currentMaxTimestamp = 0;
	}
}

package com.belvilor.android.framework.analytics;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件发送器: 把缓存的事件批量发送到日志服务器
 */
public class EventSender {

	/**
	 * @return 服务器返回200时为true; 日志关闭(config.xml)时不发送, 为false
	 */
	public boolean send(String clientInfo, String events) {
		if (Config.LOG_CLOSED) {
			return false;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("info", clientInfo);
		params.put("events", events);
		HttpRequester requester = new HttpRequester();
		requester.setParams(params);
		return ServiceManager.getNetworkService().postSync(Config.LOG_URL, requester) == 200;
	}
}

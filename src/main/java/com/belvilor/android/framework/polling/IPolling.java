package com.belvilor.android.framework.polling;

/**
 * 轮询处理, 由 config.xml 中 &lt;polling handler=...&gt; 指定
 */
public interface IPolling {

	void doPolling();
}

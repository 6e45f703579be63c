package com.belvilor.android.framework.transport;

public class TransportConstants {

	/** 未带文件名时保存的文件名 */
	public static final String DEFAULT_NAME = "transport_file";
}

/*
 * Gson-mapped shape of one ad entry. It holds position fields, a nested click action with either a
 * URL to open or an app download, and up to three creative blocks (info, pre, pause) that share
 * the Ad layout. Deserialization fills it; the class has no logic.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;

public class AdContent {

	@Expose
	public String adid;
	@Expose
	public int pos;
	@Expose
	public int of;
	@Expose
	public float ratio;
	@Expose
	public Action actions;
	@Expose
	public Ad info;
	@Expose
	public Ad pre;
    @Expose
    public Ad pause;

	/**
	 * Each constant spells the name of one of the three Ad fields above.
	 */
	public static final String TYPE_INFO = "info";
	public static final String TYPE_PRE = "pre";
    public static final String TYPE_PAUSE = "pause";

	public class Action {
		@Expose
		public ClickAction click;
	}

	public class ClickAction {
		@Expose
		public OpenUrl openurl;
		@Expose
		public Download download;

		public class OpenUrl {
			@Expose
			public String url;
		}

		public class Download {
			@Expose
			public String appname;
			@Expose
			public String pkgname;
			@Expose
			public String url;
		}
	}

	public class Ad {
		@Expose
		public String video;
		@Expose
		public String image;
		@Expose
		public int duration;
		@Expose
		public String desc;
		@Expose
		public String confirm_icon;
		@Expose
		public String confirm_bg;
		@Expose
		public String close_desc;
		@Expose
		public String download_desc;
	}

}

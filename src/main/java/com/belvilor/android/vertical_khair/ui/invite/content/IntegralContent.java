/*
 * Serializable Gson model wrapping a list of Integral records under the datas key. Each record
 * holds the string fields rate, fromsid and tosid, the int fields increase, exchange and type, and
 * a long created value.
 */
package com.belvilor.android.vertical_khair.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class IntegralContent implements Serializable {
	@Expose
	public List<Integral> datas;

	public static class Integral implements Serializable {
		@Expose
		public String rate;

		@Expose
		public int increase;

		@Expose
		public int exchange;

		@Expose
		public String fromsid;

		@Expose
		public String tosid;

		@Expose
		public long created;

		@Expose
		public int type;
	}
}

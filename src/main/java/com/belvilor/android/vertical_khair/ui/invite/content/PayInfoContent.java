/*
 * Gson model for a list of PayInfo entries under datas, each holding five string fields: phone,
 * sid, account, uname and type.
 */
package com.belvilor.android.vertical_khair.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PayInfoContent {

	@Expose
	public List<PayInfo> datas;
	
	public static class PayInfo {
		@Expose
		public String phone;
		
		@Expose
		public String sid;
		
		@Expose
		public String account;
		
		@Expose
		public String uname;
		
		@Expose
		public String type;
	}
}

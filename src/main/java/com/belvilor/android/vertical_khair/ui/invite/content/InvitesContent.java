/*
 * Gson model for a list of InviteInfo entries under datas. InviteHandler treats a non-empty datas
 * list in its stored JSON as unread invite information.
 */
package com.belvilor.android.vertical_khair.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.util.List;

public class InvitesContent {
	@Expose
	public List<InviteInfo> datas;
	
	public static class InviteInfo {

		@Expose
		public String body;
		
		@Expose
		public long created;
		
		@Expose
		public String rate;
		
		@Expose
		public String recomNum;
		
		@Expose
		public int integral;
		
		@Expose
		public int acceptNum;
		
		@Expose
		public String code;
		
	}
}

/*
 * Routes the user into the invite flow and reports whether stored unread invite data exists.
 * openInvite first starts a background invite-code refresh and then picks a screen. It sends users
 * who are not logged in to login and shows the rule screen once on the first visit. It then opens
 * the unread-info screen when hasUnread finds entries, and otherwise the summary.
 */
package com.belvilor.android.vertical_khair.ui.invite.handler;

import android.content.Context;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.auth.AuthHandler;
import com.belvilor.android.vertical_khair.ui.LoginActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteRuleActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteSummaryActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteUnreadInfoActivity;
import com.belvilor.android.vertical_khair.ui.invite.content.InvitesContent;

public class InviteHandler {

	public static boolean hasUnread() {
		String unreadInfo = PrefsUtil.getStringPrefs("flag_unread_info_data", "");
		InvitesContent invitesContent = JsonUtil.fromJson(unreadInfo, InvitesContent.class);
		if(invitesContent != null && !CommonUtil.isEmpty(invitesContent.datas)) {
			return true;
		}
		return false;
	}
	
	public static void openInvite(Context mContext) {
		// The refresh starts before the login check, so it also runs for users who are sent to the
		// login screen.
		InviteCodeHandler.refreshCode();
		if(!AuthHandler.isLogin()) {
			LoginActivity.invoke(mContext);
		} else {
			if(!PrefsUtil.getBooleanPrefs("flag_invite_rule_read", false)) {
				// The flag is saved before the rules are shown, so the rule screen appears only on
				// the first open.
				PrefsUtil.saveBooleanPrefs("flag_invite_rule_read", true);
				InviteRuleActivity.invoke(mContext);
			} else if(hasUnread()) {
				InviteUnreadInfoActivity.invoke(mContext);
			} else {
				InviteSummaryActivity.invoke(mContext);
			}
		}
	}
}

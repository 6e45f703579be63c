package com.belvilor.android.vertical_khair;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.TopicContent;
import com.belvilor.android.vertical_khair.share.Sharer;
import com.belvilor.android.vertical_khair.ui.BlutoothShareActivity;
import com.belvilor.android.vertical_khair.ui.LoginActivity;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteAcceptCodeActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteAcceptRecomActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteAcceptSelectActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteAccountInfoActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteExchangeIntegralActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteHistoryActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteIntegralActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteRuleActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteSelectSubTypeActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteSelectTypeActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteShareActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteSummaryActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteUnreadInfoActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteUnreadService;
import com.belvilor.android.vertical_khair.ui.invite.handler.InviteCodeHandler;
import com.belvilor.android.vertical_khair.ui.invite.handler.InviteHandler;
import com.belvilor.android.vertical_khair.wxapi.WXEntryActivity;
import com.belvilor.backend.BackendServer;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ShareInviteTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void chooseProfile() {
		// the launch screen saves the chosen profile before any of these screens can be reached
		PrefsUtil.saveProfile("general_men");
	}

	// ---- helpers ----

	private static void idleUntil(TestUtil.Condition c) {
		TestUtil.idleUntil(c);
	}

	private Intent nextStarted(final Class<?> cls) {
		final Intent[] found = new Intent[1];
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				Intent i;
				while ((i = shadowOf(app).getNextStartedActivity()) != null) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	private static void toastIs(final String text) {
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Logs in on the login screen with the given button; returns the saved uid once the invite codes arrived. */
	private String login(int button) {
		PrefsUtil.delete("login_uid");
		PrefsUtil.delete("login_user_code");
		PrefsUtil.delete("tencent_expires_in");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		if (button == R.id.tv_wx_login) {
			Robolectric.buildActivity(WXEntryActivity.class, nextStarted(WXEntryActivity.class)).setup();
		}
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return login.isFinishing() && InviteCodeHandler.getInviteCodeCount() > 0;
			}
		});
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		return PrefsUtil.getStringPrefs("login_uid", "");
	}

	/** Sends an invite for the given topics from the share screen (WeChat); returns the code it used. */
	private String sendInvite(String content) {
		Intent i = new Intent(app, InviteShareActivity.class).putExtra("content", content);
		InviteShareActivity share = Robolectric.buildActivity(InviteShareActivity.class, i).setup().get();
		String code = ((TextView) share.findViewById(R.id.tv_code)).getText().toString();
		final int before = InviteCodeHandler.getInviteCodeCount();
		share.findViewById(R.id.tv_wx_invite).performClick();
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return InviteCodeHandler.getInviteCodeCount() == before - 1;
			}
		});
		return code;
	}

	private void enterCode(String code) {
		InviteAcceptCodeActivity accept = Robolectric.buildActivity(InviteAcceptCodeActivity.class).setup().get();
		((EditText) accept.findViewById(R.id.et_code)).setText(code);
		accept.findViewById(R.id.btn_commit).performClick();
	}

	private void waitForCodes() {
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return InviteCodeHandler.getInviteCodeCount() > 0;
			}
		});
	}

	/** Accepts the code's recommended topics on the accept screens. */
	private void accept(String code) {
		enterCode(code);
		Intent recom = nextStarted(InviteAcceptRecomActivity.class);
		assertEquals(code, recom.getStringExtra("code"));
		Robolectric.buildActivity(InviteAcceptRecomActivity.class, recom).setup().get().findViewById(R.id.btn_accept).performClick();
		nextStarted(MainActivity.class);
	}

	/** The topics the backend keeps as liked for the current sid. */
	private static List<String> likedOnBackend() {
		String url = WaquAPI.parseGetUrl(new ParamBuilder().getParamList(),
				String.format("http://media.example/v2.1/m/and/%s/synclike.json", PrefsUtil.getProfile()));
		List<String> liked = new ArrayList<String>();
		for (Topic t : JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), TopicContent.class).datas) {
			if (t.liked) {
				liked.add(t.cid);
			}
		}
		return liked;
	}

	/** Waits for the screen's list to load and returns the points shown on its first row. */
	private static String firstRow(Activity screen) {
		final ListView list = (ListView) screen.findViewById(R.id.v_list);
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return list.getAdapter().getCount() > 0;
			}
		});
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_add_integral)).getText().toString();
	}

	private TextView summaryField(InviteSummaryActivity summary, int id) {
		final TextView count = (TextView) summary.findViewById(R.id.tv_invite_count);
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return count.getText().length() > 0;
			}
		});
		return (TextView) summary.findViewById(id);
	}


	@Test
	public void shareVideoReachesEachTargetWithTitleAndLink() {
		PrefsUtil.delete("tencent_expires_in");
		PrefsUtil.delete("sinawb_expires_in");
		final List<Intent> success = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				success.add(intent);
			}
		}, new IntentFilter("action_share_success"));
		int wx = WXAPIFactory.SENT.size(), qq = Tencent.SHARED.size();
		Video v = new Video();
		v.wid = "v0006";
		v.title = "Movie trailer 大片预告";
		v.imgUrl = "http://img.videoapp.example/img/v0006.jpg";
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		for (int i = 0; i < 5; i++) {
			Sharer.share(main, v, "phome", "101");
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(5, dialog.getListView().getAdapter().getCount());
			shadowOf(dialog).clickOnItem(i);
		}
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return success.size() == 2;
			}
		});
		String link = "http://www.belvilor.com/vshare/index.php?appname=general_video&wid=v0006&from=app_video_";
		for (int t = 0; t < 2; t++) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(wx + t);
			assertEquals(v.title, req.message.title);
			assertEquals(link + t, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertEquals(t == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
		}
		Bundle toQQ = Tencent.SHARED.get(qq), toQzone = Tencent.SHARED.get(qq + 1);
		assertEquals(v.title, toQQ.getString("title"));
		assertEquals(link + Sharer.SHARE_TYPE_QQ, toQQ.getString("targetUrl"));
		assertEquals(link + Sharer.SHARE_TYPE_QZONE, toQzone.getString("targetUrl"));
		assertTrue(BackendServer.received().contains("POST /2/statuses/update.json " + v.title + link + Sharer.SHARE_TYPE_SINA_WEIBO));
		assertTrue(PrefsUtil.getLongPrefs("sinawb_expires_in", 0) > System.currentTimeMillis());
	}


	@Test
	public void shareAppListsTargetsAndSendsOwnApkOverBluetooth() {
		ResolveInfo bt = new ResolveInfo();
		bt.activityInfo = new ActivityInfo();
		bt.activityInfo.packageName = "com.android.bluetooth";
		bt.activityInfo.name = "com.android.bluetooth.opp.BluetoothOppLauncherActivity";
		bt.activityInfo.applicationInfo = new ApplicationInfo();
		bt.activityInfo.applicationInfo.packageName = bt.activityInfo.packageName;
		Intent send = new Intent("android.intent.action.SEND").setType("*/*");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, bt);
		shadowOf(app.getPackageManager()).installPackage(packageInfo(bt.activityInfo.packageName));

		BlutoothShareActivity share = Robolectric.buildActivity(BlutoothShareActivity.class).setup().get();
		GridView grid = (GridView) share.findViewById(R.id.gv_shares);
		assertEquals(6, grid.getAdapter().getCount());
		int wx = WXAPIFactory.SENT.size();
		grid.performItemClick(null, 0, 0);
		assertEquals("http://vendor.example/appinfo.php?appname=general_video&from=app_soft_0",
				((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.SENT.get(wx)).message.mediaObject).webpageUrl);

		grid.performItemClick(null, 5, 5);
		Intent sent = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(new ComponentName("com.android.bluetooth", bt.activityInfo.name), sent.getComponent());
		assertEquals("android.intent.action.SEND", sent.getAction());
		assertEquals(Uri.fromFile(new File(app.getApplicationInfo().sourceDir)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private static PackageInfo packageInfo(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		return p;
	}


	@Test
	public void loginThroughQqWeChatAndWeiboSavesUserAndFetchesInviteCodes() {
		int[] buttons = {R.id.tv_qq_login, R.id.tv_wx_login, R.id.tv_sn_login};
		String[] sns = {"qq", "weixin", "sina"};
		for (int i = 0; i < 3; i++) {
			String uid = login(buttons[i]);
			assertFalse(uid.isEmpty());
			assertEquals(sns[i], PrefsUtil.getStringPrefs("login_sns", ""));
			assertTrue(PrefsUtil.getStringPrefs("login_nickname", "").endsWith(uid));
			assertTrue(PrefsUtil.getStringPrefs("login_logo", "").startsWith("http://"));
			assertEquals(5, InviteCodeHandler.getInviteCodeCount());
		}
	}


	@Test
	public void openInviteLeadsToLoginThenRuleOnceThenSummary() {
		PrefsUtil.delete("login_uid");
		PrefsUtil.delete("flag_invite_rule_read");
		PrefsUtil.delete("flag_unread_info_data");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		InviteHandler.openInvite(main);
		nextStarted(LoginActivity.class);
		waitForCodes();
		login(R.id.tv_qq_login);
		InviteHandler.openInvite(main);
		nextStarted(InviteRuleActivity.class);
		waitForCodes();
		PrefsUtil.delete("login_user_code");
		InviteHandler.openInvite(main);
		nextStarted(InviteSummaryActivity.class);
		waitForCodes();
	}

	@Test
	public void inviteTakesACategoryAndThreeTopicsThenSharesItsCodeThroughQq() {
		login(R.id.tv_qq_login);
		InviteRuleActivity rule = Robolectric.buildActivity(InviteRuleActivity.class).setup().get();
		rule.findViewById(R.id.btn_invite).performClick();
		InviteSelectTypeActivity type = Robolectric.buildActivity(InviteSelectTypeActivity.class,
				nextStarted(InviteSelectTypeActivity.class)).setup().get();
		final GridView groups = (GridView) type.findViewById(R.id.gv_topics);
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return groups.getAdapter().getCount() > 0;
			}
		});
		groups.performItemClick(null, 0, 0);
		InviteSelectSubTypeActivity sub = Robolectric.buildActivity(InviteSelectSubTypeActivity.class,
				nextStarted(InviteSelectSubTypeActivity.class)).setup().get();
		GridView topics = (GridView) sub.findViewById(R.id.gv_topics);
		assertEquals(3, topics.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			topics.getAdapter().getView(i, null, topics).findViewById(R.id.img_topic).performClick();
		}
		sub.findViewById(R.id.btn_invite_commit).performClick();
		assertEquals("请至少选择3个类型", ShadowToast.getTextOfLatestToast());
		topics.getAdapter().getView(2, null, topics).findViewById(R.id.img_topic).performClick();
		sub.findViewById(R.id.btn_invite_commit).performClick();
		Intent toShare = nextStarted(InviteShareActivity.class);
		assertEquals("影视:101,102,108", toShare.getStringExtra("content"));

		InviteShareActivity share = Robolectric.buildActivity(InviteShareActivity.class, toShare).setup().get();
		String code = ((TextView) share.findViewById(R.id.tv_code)).getText().toString();
		assertEquals("剩余4个邀请码", ((TextView) share.findViewById(R.id.tv_remain_code)).getText().toString());
		int qq = Tencent.SHARED.size();
		share.findViewById(R.id.tv_qq_invite).performClick();
		toastIs("邀请成功");
		nextStarted(MainActivity.class);
		assertEquals(4, InviteCodeHandler.getInviteCodeCount());
		assertFalse(InviteCodeHandler.getInviteCode().contains(code));
		assertTrue(Tencent.SHARED.get(qq).getString("targetUrl").contains("&code=" + code + "&"));
	}

	@Test
	public void acceptingACodeOnAnotherInstallLikesItsTopicsWhileWrongAndUsedCodesAreRefused() {
		login(R.id.tv_qq_login);
		String code = sendInvite("影视:101,102,108");
		PrefsUtil.saveStringPrefs("login_uid", "acceptor" + System.nanoTime());
		enterCode("NO" + code);
		toastIs("验证码输入错误");
		accept(code);
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return likedOnBackend().containsAll(Arrays.asList("101", "102", "108"));
			}
		});
		enterCode(code);
		toastIs("邀请码已经被使用过了");
	}

	@Test
	public void refusingTheRecommendedTopicsLeadsToOtherTopicsToLike() {
		login(R.id.tv_qq_login);
		String code = sendInvite("影视:101,102,108");
		PrefsUtil.saveStringPrefs("login_uid", "refuser" + System.nanoTime());
		enterCode(code);
		InviteAcceptRecomActivity recom = Robolectric.buildActivity(InviteAcceptRecomActivity.class,
				nextStarted(InviteAcceptRecomActivity.class)).setup().get();
		recom.findViewById(R.id.btn_refuse).performClick();
		InviteAcceptSelectActivity select = Robolectric.buildActivity(InviteAcceptSelectActivity.class,
				nextStarted(InviteAcceptSelectActivity.class)).setup().get();
		final GridView topics = (GridView) select.findViewById(R.id.gv_topics);
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return topics.getAdapter().getCount() > 0;
			}
		});
		final Topic first = (Topic) topics.getAdapter().getItem(0);
		topics.getAdapter().getView(0, null, topics).findViewById(R.id.img_topic).performClick();
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return likedOnBackend().contains(first.cid);
			}
		});
		assertFalse(likedOnBackend().contains("102"));
		select.findViewById(R.id.btn_sure).performClick();
		nextStarted(MainActivity.class);
	}

	@Test
	public void acceptedInviteIsShownUnreadThenItsPointsAreExchanged() {
		final String inviter = login(R.id.tv_qq_login);
		String code = sendInvite("影视:101,102");
		PrefsUtil.saveStringPrefs("login_uid", "acceptor" + System.nanoTime());
		accept(code);
		PrefsUtil.saveStringPrefs("login_uid", inviter);
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				Robolectric.buildIntentService(InviteUnreadService.class, new Intent(app, InviteUnreadService.class)).create().handleIntent();
				return InviteHandler.hasUnread();
			}
		});
		PrefsUtil.saveBooleanPrefs("flag_invite_rule_read", true);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		InviteHandler.openInvite(main);
		InviteUnreadInfoActivity unread = Robolectric.buildActivity(InviteUnreadInfoActivity.class,
				nextStarted(InviteUnreadInfoActivity.class)).setup().get();
		assertEquals("共有1位好友接受了邀请", ((TextView) unread.findViewById(R.id.tv_count)).getText().toString());
		unread.onBackPressed();

		InviteSummaryActivity summary = Robolectric.buildActivity(InviteSummaryActivity.class,
				nextStarted(InviteSummaryActivity.class)).setup().get();
		assertEquals("70", summaryField(summary, R.id.tv_usable_integral).getText().toString());
		summary.findViewById(R.id.tv_invite_count).performClick();
		assertEquals("+70", firstRow(Robolectric.buildActivity(InviteHistoryActivity.class, nextStarted(InviteHistoryActivity.class)).setup().get()));
		summary.findViewById(R.id.tv_total_integral).performClick();
		assertEquals("+70", firstRow(Robolectric.buildActivity(InviteIntegralActivity.class, nextStarted(InviteIntegralActivity.class)).setup().get()));

		summary.findViewById(R.id.btn_get_integral).performClick();
		final InviteExchangeIntegralActivity exchange = Robolectric.buildActivity(InviteExchangeIntegralActivity.class,
				nextStarted(InviteExchangeIntegralActivity.class)).setup().get();
		exchange.findViewById(R.id.tv_pay_account).performClick();
		Intent toAccount = shadowOf(exchange).getNextStartedActivityForResult().intent;
		final InviteAccountInfoActivity account = Robolectric.buildActivity(InviteAccountInfoActivity.class, toAccount).setup().get();
		((TextView) account.findViewById(R.id.tv_pay_account)).setText("pay@example.com");
		((TextView) account.findViewById(R.id.tv_pay_name)).setText("张三");
		((TextView) account.findViewById(R.id.tv_pay_phone)).setText("13800000000");
		// an account that could not be saved is not handed back as saved
		BackendServer.setUnreachable(true);
		try {
			account.findViewById(R.id.btn_submit).performClick();
			idleUntil(new TestUtil.Condition() {
				public boolean met() {
					return "网络错误，请重试".equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} finally {
			BackendServer.setUnreachable(false);
		}
		assertFalse(account.isFinishing());
		account.findViewById(R.id.btn_submit).performClick();
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return account.isFinishing();
			}
		});
		shadowOf(exchange).receiveResult(toAccount, Activity.RESULT_OK, shadowOf(account).getResultIntent());
		assertEquals("pay@example.com", ((TextView) exchange.findViewById(R.id.tv_pay_account)).getText().toString());
		exchange.findViewById(R.id.btn_submit).performClick();
		idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return exchange.isFinishing();
			}
		});
		summary = Robolectric.buildActivity(InviteSummaryActivity.class).setup().get();
		assertEquals("0", summaryField(summary, R.id.tv_usable_integral).getText().toString());
		assertEquals("70", summaryField(summary, R.id.tv_total_integral).getText().toString());
		assertFalse(InviteHandler.hasUnread());
	}
}

package com.belvilor.android.vertical_khair;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.image.ImageCache;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.feedback.FbMessageSession;
import com.belvilor.android.vertical_khair.feedback.Feedback;
import com.belvilor.android.vertical_khair.feedback.FeedbackDao;
import com.belvilor.android.vertical_khair.ui.FeedbackCenterActivity;
import com.belvilor.android.vertical_khair.ui.GuideActivity;
import com.belvilor.android.vertical_khair.ui.HeadlineActivity;
import com.belvilor.android.vertical_khair.ui.LaunchActivity;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.SearchResultActivity;
import com.belvilor.android.vertical_khair.ui.TopicStartActivity;
import com.belvilor.android.vertical_khair.ui.TopicVideosActivity;
import com.belvilor.android.vertical_khair.ui.TopicsActivity;
import com.belvilor.android.vertical_khair.ui.TopicsEditActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.TopicBlockView;
import com.belvilor.android.vertical_khair.ui.widget.grid.DraggableGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class TopicsTest {

	private final Set<String> likedBefore = new HashSet<String>();

	@Before
	public void noteLikes() {
		PrefsUtil.saveProfile("general_men");
		TopicLike.syncLikeTopics();
		for (Topic t : TopicDao.getInstance().getLikedTopics()) {
			likedBefore.add(t.cid);
		}
	}

	/** Puts back the likes the test changed (local and stand-in), once the app's like tasks have run. */
	@After
	public void restoreLikes() {
		final boolean[] drained = {false};
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				drained[0] = true;
			}
		});
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return drained[0];
			}
		});
		boolean changed = false;
		for (Topic t : TopicDao.getInstance().getActionTopics()) {
			if ((t.status == 1) != likedBefore.contains(t.cid)) {
				t.status = t.status == 1 ? 2 : 1;
				t.ver++;
				TopicDao.getInstance().update(t);
				changed = true;
			}
		}
		if (changed) {
			TopicLike.syncLikeTopics();
		}
	}

	/** The main screen on its topics tab, with liked and recommended topics loaded from the stand-in. */
	private static MainActivity topicsTab() {
		PrefsUtil.saveProfile("general_men");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_tab_topic).performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return icons(main, R.id.v_like_topic).size() > 0 && icons(main, R.id.v_recom_topic).size() > 0;
			}
		});
		return main;
	}

	/** Topic icons of a TopicBlockView (rows of list_item_grid_topc). */
	private static List<View> icons(Activity act, int blockId) {
		List<View> out = new ArrayList<View>();
		ViewGroup block = (ViewGroup) act.findViewById(blockId);
		for (int i = 0; block != null && i < block.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) block.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View icon = row.getChildAt(j).findViewById(R.id.img_share);
				if (icon != null && icon.getTag() instanceof Topic) {
					out.add(icon);
				}
			}
		}
		return out;
	}

	private static Intent next(Activity act, Class<?> expected) {
		Intent i = shadowOf(act).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void waitForItems(final AdapterView<?> list) {
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
	}

	private static List<Video> videos(Adapter adapter) {
		List<Video> out = new ArrayList<Video>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Video) {
				out.add((Video) adapter.getItem(i));
			}
		}
		return out;
	}

	@Test
	public void topicFromTopicsTabOpensItsVideos() {
		MainActivity main = topicsTab();
		View icon = icons(main, R.id.v_recom_topic).get(0);
		Topic topic = (Topic) icon.getTag();
		final File cached = ImageCache.getDiskFile(String.format(WaquAPI.TOPIC_IMG_URL, topic.cid));
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return cached.exists();
			}
		});
		icon.performClick();
		Intent intent = next(main, TopicVideosActivity.class);

		TopicVideosActivity act = Robolectric.buildActivity(TopicVideosActivity.class, intent).setup().get();
		BitmapDrawable header = (BitmapDrawable) ((ImageView) act.findViewById(R.id.blur_title_view)).getDrawable();
		assertTrue(R.drawable.bg_blur_small != shadowOf(header).getCreatedFromResId());
		assertEquals(TopicVideosActivity.TAB_RANK, act.getSelectTab());
		ListView list = (ListView) ((ViewGroup) act.findViewById(R.id.view_pager)).getChildAt(act.getSelectTab()).findViewById(R.id.apl_list);
		waitForItems(list);
		List<Video> vs = videos(list.getAdapter());
		assertFalse(vs.isEmpty());
		for (Video v : vs) {
			assertEquals(topic.cid, v.cid);
		}
	}

	@Test
	public void headlineTabsListTheirVideosAndPlay() {
		MainActivity main = topicsTab();
		View icon = icons(main, R.id.v_like_topic).get(0);
		assertEquals("0", ((Topic) icon.getTag()).cid);
		icon.performClick();
		Intent intent = next(main, HeadlineActivity.class);

		final HeadlineActivity act = Robolectric.buildActivity(HeadlineActivity.class, intent).setup().get();
		// the blurred headline icon behind the title bar is scaled to the width it is laid out at
		ImageView blur = (ImageView) act.findViewById(R.id.blur_title_view);
		blur.layout(0, 0, 160, blur.getHeight());
		float[] matrix = new float[9];
		blur.getImageMatrix().getValues(matrix);
		assertEquals(160f / blur.getDrawable().getIntrinsicWidth(), matrix[0], 0.01f);
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) act.findViewById(R.id.view_pager);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
			}
		});
		ListView list = (ListView) pager.getChildAt(0).findViewById(R.id.sov_headline);
		waitForItems(list);
		List<Video> vs = videos(list.getAdapter());
		StringBuilder wids = new StringBuilder();
		for (Video v : vs) {
			wids.append(v.wid).append(' ');
		}
		assertEquals("v0001 v0015 v0006 v0027 ", wids.toString());
		list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
		Intent play = next(act, PlayActivity.class);
		assertEquals(vs.get(0).wid, ((Video) play.getSerializableExtra("video")).wid);
	}

	@Test
	public void likingARecommendedTopicMovesItToTheLikedOnes() {
		final MainActivity main = topicsTab();
		View icon = icons(main, R.id.v_recom_topic).get(0);
		final Topic topic = (Topic) icon.getTag();
		((View) icon.getParent().getParent()).findViewById(R.id.tv_action_like).performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				for (View v : icons(main, R.id.v_like_topic)) {
					if (topic.cid.equals(((Topic) v.getTag()).cid)) {
						return true;
					}
				}
				return false;
			}
		});
		for (View v : icons(main, R.id.v_recom_topic)) {
			assertFalse(topic.cid.equals(((Topic) v.getTag()).cid));
		}
		assertTrue(TopicDao.getInstance().liked(topic.cid));
		boolean liked = false;
		for (Topic t : TopicLike.getOnlineLikedTopics()) {
			liked |= t.cid.equals(topic.cid);
		}
		assertTrue(liked);
	}

	@Test
	public void likeFromTopicVideosTitleBarShowsRecommendedTopics() {
		MainActivity main = topicsTab();
		final Topic topic = (Topic) icons(main, R.id.v_recom_topic).get(0).getTag();
		icons(main, R.id.v_recom_topic).get(0).performClick();
		Intent open = next(main, TopicVideosActivity.class);
		ActivityController<TopicVideosActivity> c = Robolectric.buildActivity(TopicVideosActivity.class, open).setup();
		final TopicVideosActivity act = c.get();
		waitForItems((ListView) ((ViewGroup) act.findViewById(R.id.view_pager)).getChildAt(act.getSelectTab()).findViewById(R.id.apl_list));
		act.findViewById(R.id.title_bar).findViewById(R.id.tv_action_like).performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return TopicDao.getInstance().liked(topic.cid);
			}
		});
		assertNotNull(act.findViewById(R.id.hsl_recom_topics));
		act.finish();
		assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("extra_topic_change_like", false));

		// unliked on the next visit (another topic liked, as one must stay): the backend keeps it, so the next sync leaves it unliked
		TopicLike.doAction(TopicLike.ACTION_LIKE, "103".equals(topic.cid) ? "101" : "103");
		TopicLike.syncLikeTopics();
		TopicVideosActivity again = Robolectric.buildActivity(TopicVideosActivity.class, open).setup().get();
		again.findViewById(R.id.title_bar).findViewById(R.id.tv_action_like).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return "取消喜欢成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(TopicLike.syncLikeTopics());
		assertFalse(TopicDao.getInstance().liked(topic.cid));
	}

	@Test
	public void browsingAParentShowsItsChildrenAndSearchListsMatches() {
		MainActivity main = topicsTab();
		main.findViewById(R.id.v_more).performClick();
		TopicsActivity act = Robolectric.buildActivity(TopicsActivity.class, next(main, TopicsActivity.class)).setup().get();
		ListView hot = topList(act);
		waitForItems(hot);
		int parent = indexOf(hot, "100");
		hot.performItemClick(null, parent, 0);
		ListView children = topList(act);
		waitForItems(children);
		assertEquals("喜欢全部", ((TextView) act.findViewById(R.id.btn_action)).getText().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.btn_action).getVisibility());
		for (int i = 0; i < children.getAdapter().getCount(); i++) {
			assertFalse(((Topic) children.getAdapter().getItem(i)).hasChildren);
		}
		assertTrue(indexOf(children, "101") >= 0 && indexOf(children, "102") >= 0);

		act.onBackPressed();
		((TextView) act.findViewById(R.id.et_search_keyword)).setText("美");
		final ListView tips = (ListView) act.findViewById(R.id.lv_search_tips);
		waitForItems(tips);
		act.findViewById(R.id.btn_search_action).performClick();
		ListView found = topList(act);
		waitForItems(found);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("美剧", ((Topic) found.getAdapter().getItem(0)).name);
		ViewGroup content = (ViewGroup) act.findViewById(R.id.v_list_content);
		content.getChildAt(content.getChildCount() - 1).findViewById(R.id.btn_go_search).performClick();
		assertEquals("美", next(act, SearchResultActivity.class).getStringExtra("keyword"));
	}

	/** a parent's "喜欢全部" likes every child (TopicLike.doLikeList); @After puts the likes back. */
	@Test
	public void likeAllLikesEveryChildOfTheParent() {
		MainActivity main = topicsTab();
		main.findViewById(R.id.v_more).performClick();
		final TopicsActivity act = Robolectric.buildActivity(TopicsActivity.class, next(main, TopicsActivity.class)).setup().get();
		ListView hot = topList(act);
		waitForItems(hot);
		hot.performItemClick(null, indexOf(hot, "100"), 0);
		final ListView children = topList(act);
		waitForItems(children);
		final List<String> cids = new ArrayList<String>();
		for (int i = 0; i < children.getAdapter().getCount(); i++) {
			cids.add(((Topic) children.getAdapter().getItem(i)).cid);
		}
		assertFalse(likedBefore.containsAll(cids));
		TextView likeAll = (TextView) act.findViewById(R.id.btn_action);
		assertEquals("喜欢全部", likeAll.getText().toString());
		likeAll.performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				for (String cid : cids) {
					if (!TopicDao.getInstance().liked(cid)) {
						return false;
					}
				}
				return true;
			}
		});
		act.finish();
		assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("extra_topic_change_like", false));
	}

	/** a searched word with no topic offers "suggest a new topic", which FeedbackTask sends to the feedback backend. */
	@Test
	public void suggestingATopicSendsItAsFeedback() {
		PrefsUtil.saveProfile("general_men");
		final TopicsActivity act = Robolectric.buildActivity(TopicsActivity.class).setup().get();
		final String word = "i6sug" + System.nanoTime();
		((TextView) act.findViewById(R.id.et_search_keyword)).setText(word);
		act.findViewById(R.id.btn_search_action).performClick();
		ViewGroup content = (ViewGroup) act.findViewById(R.id.v_list_content);
		final View suggest = content.getChildAt(content.getChildCount() - 1).findViewById(R.id.btn_new_topic);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return suggest.isShown();
			}
		});
		suggest.performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				for (Feedback fb : FeedbackDao.getInstance().getAll(Feedback.class)) {
					if (word.equals(fb.info)) {
						return false;
					}
				}
				return true;
			}
		});
		final ListView sessions = (ListView) Robolectric.buildActivity(FeedbackCenterActivity.class).setup().get().findViewById(R.id.lv_fb_reply_list);
		final FbMessageSession[] got = {null};
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				for (int i = 0; sessions.getAdapter() != null && i < sessions.getAdapter().getCount(); i++) {
					Object o = sessions.getAdapter().getItem(i);
					if (o instanceof FbMessageSession && ((FbMessageSession) o).message.contains(word)) {
						got[0] = (FbMessageSession) o;
					}
				}
				return got[0] != null;
			}
		});
		assertEquals(1, got[0].type);
	}

	private static ListView topList(Activity act) {
		ViewGroup content = (ViewGroup) act.findViewById(R.id.v_list_content);
		return (ListView) content.getChildAt(content.getChildCount() - 1).findViewById(R.id.topis_list);
	}

	private static int indexOf(AdapterView<?> list, String cid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (cid.equals(((Topic) list.getAdapter().getItem(i)).cid)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void reorderingInTheEditScreenSurvivesARestart() {
		Topic a = liked("e6-a", -1000), b = liked("e6-b", -999);
		try {
			MainActivity main = topicsTab();
			main.findViewById(R.id.tv_topic_edit).performClick();
			Intent intent = next(main, TopicsEditActivity.class);
			ActivityController<TopicsEditActivity> c = Robolectric.buildActivity(TopicsEditActivity.class, intent).setup();
			DraggableGridView grid = (DraggableGridView) c.get().findViewById(R.id.dgv_topics);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals("e6-a", ((Topic) grid.getAdapter().getItem(0)).cid);
			View from = grid.getChildAt(0), to = grid.getChildAt(1);
			touch(grid, MotionEvent.ACTION_DOWN, from);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
			touch(grid, MotionEvent.ACTION_MOVE, to);
			touch(grid, MotionEvent.ACTION_UP, to);
			c.pause().stop().destroy();

			grid = (DraggableGridView) Robolectric.buildActivity(TopicsEditActivity.class, intent).setup().get().findViewById(R.id.dgv_topics);
			assertEquals("e6-b", ((Topic) grid.getAdapter().getItem(0)).cid);
			assertEquals("e6-a", ((Topic) grid.getAdapter().getItem(1)).cid);
		} finally {
			for (Topic t : new Topic[] {a, b}) {
				t = TopicDao.getInstance().getForEq(Topic.class, "cid", t.cid);
				t.status = 2;
				TopicDao.getInstance().update(t);
			}
		}
	}

	private static Topic liked(String cid, int seq) {
		Topic t = new Topic();
		t.cid = cid;
		t.name = cid;
		t.status = 1;
		t.seq = seq;
		TopicDao.getInstance().saveOrUpdate(t);
		return t;
	}

	private static void touch(View grid, int action, View at) {
		MotionEvent e = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
		grid.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void freshAgedProfileGoesThroughTopicChoice() {
		String tag = Config.CLIENT_TAG, tids = Config.DEFAULT_TOPICIDS;
		Config.CLIENT_TAG = "general_aged";
		Config.DEFAULT_TOPICIDS = "";
		try {
			PrefsUtil.saveProfile("");
			LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			launch.findViewById(R.id.rl_men).performClick();
			Intent intent = next(launch, TopicStartActivity.class);
			assertTrue(intent.getBooleanExtra("backable", false));

			// rebuilt after a rotation, the screen still lists the topics
			ActivityController<TopicStartActivity> rotated = Robolectric.buildActivity(TopicStartActivity.class, intent).setup();
			waitForTopics(rotated.get());
			waitForTopics(rotated.recreate().get());

			TopicStartActivity act = Robolectric.buildActivity(TopicStartActivity.class, intent).setup().get();
			waitForTopics(act);
			List<TextView> chips = chips((ListView) act.findViewById(R.id.list_topic_start));
			for (TextView tv : chips) {
				if ("101".equals(tv.getTag()) || "103".equals(tv.getTag())) {
					tv.performClick();
				}
			}
			act.findViewById(R.id.btn_submit).performClick();
			assertEquals("请至少选择一个主题", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(act).getNextStartedActivity());
			assertFalse(act.isFinishing());

			chips.get(chips.size() - 1).performClick();
			act.findViewById(R.id.btn_submit).performClick();
			next(act, GuideActivity.class);
			assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
			assertTrue(act.isFinishing());
		} finally {
			Config.CLIENT_TAG = tag;
			Config.DEFAULT_TOPICIDS = tids;
		}
	}

	private static void waitForTopics(final TopicStartActivity act) {
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return act.findViewById(R.id.list_topic_start) != null && ((ListView) act.findViewById(R.id.list_topic_start)).getChildCount() > 0;
			}
		});
	}

	private static List<TextView> chips(ViewGroup v) {
		List<TextView> out = new ArrayList<TextView>();
		for (int i = 0; i < v.getChildCount(); i++) {
			View c = v.getChildAt(i);
			if (c instanceof TextView && c.getTag() instanceof String) {
				out.add((TextView) c);
			} else if (c instanceof ViewGroup) {
				out.addAll(chips((ViewGroup) c));
			}
		}
		return out;
	}

	@Test
	public void topicChoiceWithoutBackableIgnoresBack() {
		PrefsUtil.saveProfile("general_men");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicStartActivity.class).putExtra("backable", false);
		TopicStartActivity act = Robolectric.buildActivity(TopicStartActivity.class, intent).setup().get();
		act.onBackPressed();
		assertFalse(act.isFinishing());
	}
}

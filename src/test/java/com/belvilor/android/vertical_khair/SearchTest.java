package com.belvilor.android.vertical_khair;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.SearchActivity;
import com.belvilor.android.vertical_khair.ui.SearchResultActivity;
import com.belvilor.android.vertical_khair.ui.TopicsActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.HListView;
import com.belvilor.android.vertical_khair.ui.widget.ScrollOverListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		// the profile the first launch (LaunchActivity) leaves behind
		PrefsUtil.saveProfile("general_men");
	}

	/** main screen's search button → search screen; typing suggests, searching saves the word and lists results. */
	@Test
	public void searchFromMainSuggestsListsAndFiltersByTopic() {
		final SearchActivity search = openSearch();
		final ViewGroup hots = (ViewGroup) search.findViewById(R.id.v_search_hot);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return hots.getChildCount() > 0;
			}
		});

		((EditText) search.findViewById(R.id.et_search_keyword)).setText("cat");
		final ListView tips = (ListView) search.findViewById(R.id.lv_search_tips);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return search.findViewById(R.id.v_list_area).getVisibility() == View.VISIBLE && tips.getAdapter().getCount() > 0;
			}
		});
		assertTrue(text(tips.getAdapter().getView(0, null, tips)).toLowerCase().contains("cat"));

		search.findViewById(R.id.btn_search_action).performClick();
		assertNotNull(SearchHistoryDao.getInstance().getByKeyword("cat"));
		final SearchResultActivity result = next(search, SearchResultActivity.class);
		final ScrollOverListView list = (ScrollOverListView) result.findViewById(R.id.sov_list);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return list.getVisibility() == View.VISIBLE && videos(list) > 0;
			}
		});
		assertEquals(4, videos(list));

		HListView bar = (HListView) result.findViewById(R.id.h_list_view);
		assertEquals(View.VISIBLE, bar.getVisibility());
		ViewGroup items = (ViewGroup) bar.getChildAt(0);
		assertEquals("全部", text(items.getChildAt(0)));
		assertEquals(3, items.getChildCount());
		View anime = ((ViewGroup) items.getChildAt(2)).getChildAt(0);
		assertEquals("动画", text(anime));
		anime.performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return list.getVisibility() == View.VISIBLE && videos(list) == 1;
			}
		});
		assertEquals(View.VISIBLE, result.findViewById(R.id.v_topic_view).getVisibility());
		assertEquals("动画", ((TextView) result.findViewById(R.id.tv_topic_name)).getText().toString());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent play = shadowOf(result).getNextStartedActivity();
		assertEquals("v0014", ((Video) play.getSerializableExtra("video")).wid);

		((ViewGroup) items.getChildAt(0)).getChildAt(0).performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return list.getVisibility() == View.VISIBLE && videos(list) == 4;
			}
		});
		assertEquals(View.GONE, result.findViewById(R.id.v_topic_view).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.btn_voice_search).getVisibility());
	}

	/** the IME action searches; scrolling to the end loads the next s.json page; a word matching nothing is empty. */
	@Test
	public void resultsLoadNextPageOnScrollAndShowEmptyState() {
		SearchActivity search = openSearch();
		EditText edit = (EditText) search.findViewById(R.id.et_search_keyword);
		edit.setText("e");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final SearchResultActivity result = next(search, SearchResultActivity.class);
		final ScrollOverListView list = (ScrollOverListView) result.findViewById(R.id.sov_list);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return videos(list) == 10;
			}
		});
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return videos(list) == 20;
			}
		});

		EditText resultEdit = (EditText) result.findViewById(R.id.et_search_keyword);
		resultEdit.setText("zzqx");
		result.findViewById(R.id.btn_search_action).performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return result.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, list.getVisibility());
	}

	/** a searched word is in the history next time; its row searches again and its delete button removes it. */
	@Test
	public void historyShowsLastKeywordNextTimeAndDeletesIt() {
		SearchActivity first = openSearch();
		((EditText) first.findViewById(R.id.et_search_keyword)).setText("i8hist");
		first.findViewById(R.id.btn_search_action).performClick();

		SearchActivity search = openSearch();
		assertEquals(View.VISIBLE, search.findViewById(R.id.v_history_area).getVisibility());
		ViewGroup history = (ViewGroup) search.findViewById(R.id.v_search_history);
		View row = history.getChildAt(0);
		assertEquals("i8hist", text(row));
		row.performClick();
		assertEquals("i8hist", shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
		row.findViewById(R.id.img_delete).performClick();
		assertNull(SearchHistoryDao.getInstance().getByKeyword("i8hist"));
		assertTrue(history.getChildCount() == 0 || !"i8hist".equals(text(history.getChildAt(0))));
	}

	/** a hot word (hq.json) opens its results and is saved as history. */
	@Test
	public void hotWordOpensItsResults() {
		final SearchActivity search = openSearch();
		final ViewGroup hots = (ViewGroup) search.findViewById(R.id.v_search_hot);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return hots.getChildCount() > 0;
			}
		});
		TextView word = (TextView) ((ViewGroup) hots.getChildAt(0)).getChildAt(0);
		assertEquals("猫咪", word.getText().toString());
		word.performClick();
		assertNotNull(SearchHistoryDao.getInstance().getByKeyword("猫咪"));
		final SearchResultActivity result = next(search, SearchResultActivity.class);
		final ListView list = (ListView) result.findViewById(R.id.sov_list);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return videos(list) > 0;
			}
		});
		assertEquals("psearchhots", result.getIntent().getStringExtra("refer"));
	}

	/** with a recognizer the voice button shows; its answer is searched on the search and the result screen. */
	@Test
	public void voiceResultRunsSearch() {
		recognizer();
		SearchActivity search = openSearch();
		View voice = search.findViewById(R.id.btn_voice_search);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		Intent asked = shadowOf(search).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		shadowOf(search).receiveResult(asked, Activity.RESULT_OK, said("cat"));
		final SearchResultActivity result = next(search, SearchResultActivity.class);
		assertEquals("cat", result.getIntent().getStringExtra("keyword"));

		result.findViewById(R.id.btn_voice_search).performClick();
		shadowOf(result).receiveResult(shadowOf(result).getNextStartedActivity(), Activity.RESULT_OK, said("zzqx"));
		assertEquals("zzqx", ((EditText) result.findViewById(R.id.et_search_keyword)).getText().toString());
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return result.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** An empty keyword only asks for one: nothing is saved or started. */
	@Test
	public void emptyKeywordIsNotSearched() {
		SearchActivity search = openSearch();
		long before = SearchHistoryDao.getInstance().countOf(SearchHistory.class);
		search.findViewById(R.id.btn_search_action).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals(before, SearchHistoryDao.getInstance().countOf(SearchHistory.class));
	}

	/** Suggestions put matching history first and drop the ss.json entries it already has. */
	@Test
	public void suggestionsMergeHistoryWithoutDuplicates() {
		SearchHistoryDao.getInstance().save("Cat vs dog 猫狗大战");
		final SearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.et_search_keyword)).setText("Cat vs");
		final ListView tips = (ListView) search.findViewById(R.id.lv_search_tips);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return search.findViewById(R.id.v_list_area).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(1, tips.getAdapter().getCount());
		tips.performItemClick(null, 0, 0);
		assertEquals("Cat vs dog 猫狗大战", shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
	}

	/** History shows three rows and an expand row; expanding shows all and offers to collapse. */
	@Test
	public void historyExpandsAndCollapses() {
		for (int i = 0; i < 4; i++) {
			SearchHistoryDao.getInstance().save("i8more" + i);
		}
		SearchActivity search = openSearch();
		ViewGroup history = (ViewGroup) search.findViewById(R.id.v_search_history);
		int all = SearchHistoryDao.getInstance().getAll().size();
		View more = history.findViewById(R.id.more_search_keyword);
		assertEquals("展开更多", text(more));
		assertEquals(3 * 2 + 1, history.getChildCount());
		more.performClick();
		assertEquals(all * 2 + 1, history.getChildCount());
		more = history.findViewById(R.id.more_search_keyword);
		assertEquals("收起", text(more));
		more.performClick();
		assertEquals(7, history.getChildCount());
	}

	/** in the topic search (main → topics tab → more) the voice answer searches topics (st.json) and lists the match. */
	@Test
	public void voiceResultSearchesTopics() {
		recognizer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_tab_topic).performClick();
		main.findViewById(R.id.v_more).performClick();
		TopicsActivity topics = next(main, TopicsActivity.class);
		View voice = topics.findViewById(R.id.btn_voice_search);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		Intent asked = shadowOf(topics).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		shadowOf(topics).receiveResult(asked, Activity.RESULT_OK, said("美"));
		ViewGroup content = (ViewGroup) topics.findViewById(R.id.v_list_content);
		final ListView found = (ListView) content.getChildAt(content.getChildCount() - 1).findViewById(R.id.topis_list);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return found.getAdapter().getCount() > 0;
			}
		});
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("美剧", ((Topic) found.getAdapter().getItem(0)).name);
	}

	static void recognizer() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.voice";
		info.activityInfo.name = "com.example.voice.Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
	}

	static Intent said(String word) {
		ArrayList<String> words = new ArrayList<String>();
		words.add(word);
		return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, words);
	}

	static SearchActivity openSearch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.img_search).performClick();
		return next(main, SearchActivity.class);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(cls, intent).setup().get();
	}

	static int videos(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Video) {
				n++;
			}
		}
		return n;
	}

	static String text(View v) {
		return v instanceof TextView ? ((TextView) v).getText().toString() : text(((ViewGroup) v).getChildAt(0));
	}
}

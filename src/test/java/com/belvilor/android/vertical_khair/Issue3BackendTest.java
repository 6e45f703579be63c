package com.belvilor.android.vertical_khair;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.update.PartnerVertion;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.SearchContent;
import com.belvilor.android.vertical_khair.content.TopicContent;
import com.belvilor.android.vertical_khair.content.VideosContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's own remote calls against the backend stand-in: answers computed from its data file. */
@RunWith(AppTestRunner.class)
public class Issue3BackendTest {

	@Before
	public void profile() {
		PrefsUtil.saveProfile("general_men");
	}

	@Test
	public void childTopicsComeFromTheDataFile() {
		ParamBuilder params = new ParamBuilder();
		params.append("parent", "100");
		String url = WaquAPI.parseGetUrl(params.getParamList(), "http://videohub.example/v2.1/m/and/general_men/hotTopics1.json");
		List<Topic> topics = JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), TopicContent.class).datas;
		assertEquals(3, topics.size());
		assertEquals("电影", topics.get(0).name);
	}

	@Test
	public void feedPagesFollowStartAndDiffer() {
		TopicLike.doAction(TopicLike.ACTION_LIKE, "101,103");
		VideosContent first = feedPage(null);
		VideosContent second = feedPage(first.last_post);
		assertEquals(5, first.datas.size());
		assertFalse(second.datas.isEmpty());
		for (ScanVideo v : second.datas) {
			for (ScanVideo w : first.datas) {
				assertFalse(v.wid.equals(w.wid));
			}
		}
	}

	@Test
	public void searchReturnsOnlyMatchingVideosAndNothingForNoMatch() {
		SearchContent content = search("猫");
		assertFalse(content.datas.isEmpty());
		for (ScanVideo v : content.datas) {
			assertTrue(v.title.contains("猫") || v.tags.contains("猫") || v.getTopic().name.contains("猫"));
		}
		SearchContent none = search("zzzqqq");
		assertTrue(none == null || none.datas == null || none.datas.isEmpty());
	}

	@Test
	public void httpsUpdateCheckOffersTheNewerVersion() {
		String result = ServiceManager.getNetworkService().getSync("https://update.example/m/and?app=general_video");
		PartnerVertion pv = ServiceManager.getUpdateService().checkVersionSync(result);
		assertEquals(461, pv.remoteVersionCode);
	}

	@Test
	public void postedLikeAndUnlikeShowInTheNextSync() {
		TopicLike.doAction(TopicLike.ACTION_LIKE, "104");
		assertTrue(TopicLike.syncLikeTopics());
		assertTrue(TopicDao.getInstance().liked("104"));
		TopicLike.doAction(TopicLike.ACTION_UNLIKE, "104");
		assertTrue(TopicLike.syncLikeTopics());
		assertFalse(TopicDao.getInstance().liked("104"));
	}

	private static VideosContent feedPage(String start) {
		ParamBuilder builder = new ParamBuilder();
		builder.append("size", 5);
		builder.append("pos", 0);
		if (start != null) {
			builder.append("start", start);
		}
		String url = WaquAPI.parseGetUrl(builder.getParamList(), "http://videoapi.example/v2.1/m/and/v/general_men/pv.json");
		return JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), VideosContent.class);
	}

	private static SearchContent search(String q) {
		ParamBuilder pb = new ParamBuilder();
		pb.append("size", 10);
		pb.append("start", 0);
		pb.append("q", q);
		String url = WaquAPI.parseGetUrl(pb.getParamList(), "http://video.example/v2/m/and/general_men/s.json");
		return JsonUtil.fromJson(ServiceManager.getNetworkService().getSync(url), SearchContent.class);
	}
}

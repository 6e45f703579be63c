/*
 * Binds search-result rows in a small-card list and logs each shown result together with the
 * search keyword. The keyword comes from setKeyword and is read on every bind, so it should be set
 * before results are shown. Events are saved through LdwEventDao and, when five or more come back,
 * sent as one ldw event. No PlayActivity is needed here, because events carry the query instead of
 * a current-video wid.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.components.DateHelper;

import io.vov.vitamio.utils.StringUtils;

import java.util.List;

public class SearchAdapter extends VideoListSmallAdapter<Object> {

    /**
     * Query text attached to each logged event; null until setKeyword is called.
     */
    private String mKeyword;

    public SearchAdapter(Context context, String refer) {
        super(context, refer);
    }

    /**
     * Items are cast to Video, so the list must hold only Video instances despite the Object type
     * parameter.
     */
    @Override
    public void setVideoInfo(View convertView, int i, ViewHolder holder) {
        Video video = (Video) getList().get(i);
        ImageUtil.loadVideoImg(video, holder.videoIv);
        holder.titleTv.setText(Html.fromHtml(video.title));
        holder.durationTv.setText(StringUtils.generateTime(video.duration * 1000L));
        holder.watchCountTv.setText(String.format(mFormatStr,
                String.valueOf(video.watchCount), DateHelper.transTimeToString(video.createTime)));
        // Shows the local marker only when getVideoExistsDir returns a non-empty path, and hides
        // it otherwise so reused rows are reset.
        if (!TextUtils.isEmpty(FileHelper.getVideoExistsDir(video.wid))) {
            holder.videoLocal.setVisibility(View.VISIBLE);
        } else {
            holder.videoLocal.setVisibility(View.GONE);
        }
        Topic topic = video.getTopic();
        analyticsScanedWids(video, topic == null ? "" : topic.cid, mRefer, i, mKeyword);
    }

    /**
     * A separate overload with a keyword parameter, not the parent's four-argument hook. The
     * keyword goes into the event and becomes the middle field of each wids segment, as
     * wid#query#ctag#attr~.
     */
    protected void analyticsScanedWids(Video video, String cid, String refer, int position, String keyword) {
        LdwEvent le = new LdwEvent(video.wid, cid, video.ctag, keyword, video.hashCode(), refer);
        le.position = position;
        List<LdwEvent> ldws = LdwEventDao.getInstance().saveCountOf(le);
        // Fewer than five returned events send nothing. Otherwise every one is marked isSend = 1
        // and updated, then included in a single report.
        if (ldws.size() >= 5) {
            StringBuilder sb = new StringBuilder();
            StringBuilder tids = new StringBuilder();
            for (LdwEvent ldw : ldws) {
                ldw.isSend = 1;
                LdwEventDao.getInstance().update(ldw);
                tids.append("~").append(ldw.cid);
                sb.append(ldw.wid).append("#");
                sb.append(ldw.query).append("#");
                sb.append(ldw.ctag).append("#");
                sb.append(CommonUtil.generalVideoAttr(ldw.position, 0, 0, 0)).append("~");
            }
            Analytics.getInstance().event("ldw", "wids:" + sb.toString(), "refer:" + refer, "tids:" + tids.toString());
        }
    }

    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }
}

/*
 * Binds videos into a two-cell grid inside a PlayActivity and logs every bound video as a seen
 * event. Events are saved through LdwEventDao. Once the DAO returns five or more, they are marked
 * sent and reported together as one ldw analytics event that carries the currently playing video's
 * wid. mContext must be a PlayActivity, because each event records getCurVideo().wid.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_khair.ui.PlayActivity;

import java.util.List;

public class RelateVideoAdapter extends VideoListGridAdapter {

    private String mRefer;

    public RelateVideoAdapter(Context context, String refer) {
        super(context);
        mRefer = refer;
    }

    /**
     * mode chooses which cell of the holder's row receives the video. The analytics call runs
     * after the switch whichever cell was filled.
     */
    @Override
    public void setVideoInfo(View view, int position, ViewHolder holder, Mode mode) {
        Video video = getList().get(position);
        switch (mode) {
            case LEFT_MODE:
                holder.leftLayout.setVideo(video);
                break;
            case RIGHT_MODE:
                holder.rightLayout.setVideo(video);
                break;
        }
        Topic topic = video.getTopic();
        analyticsScanedWids(video, topic == null ? "" : topic.cid, mRefer, position);
    }

    /**
     * saveCountOf stores the event and returns a batch; below five nothing is sent. Each event in
     * a batch is marked isSend = 1 and updated before the report. It adds one
     * wid#referWid#ctag#attr~ segment to wids and one ~cid segment to tids, so five events give
     * five of each.
     */
    protected void analyticsScanedWids(Video video, String cid, String refer, int position) {
        LdwEvent le = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer,
                ((PlayActivity) mContext).getCurVideo().wid);
        le.position = position;
        List<LdwEvent> ldws = LdwEventDao.getInstance().saveCountOf(le);
        if (ldws.size() >= 5) {
            StringBuilder sb = new StringBuilder();
            StringBuilder tids = new StringBuilder();
            for (LdwEvent ldw : ldws) {
                ldw.isSend = 1;
                LdwEventDao.getInstance().update(ldw);
                tids.append("~").append(ldw.cid);
                sb.append(ldw.wid).append("#");
                sb.append(ldw.referWid).append("#");
                sb.append(ldw.ctag).append("#");
                sb.append(CommonUtil.generalVideoAttr(ldw.position, 0, 0, 0)).append("~");
            }
            Analytics.getInstance().event("ldw", "wids:" + sb.toString(), "refer:" + refer, "tids:" + tids.toString());
        }
    }

}

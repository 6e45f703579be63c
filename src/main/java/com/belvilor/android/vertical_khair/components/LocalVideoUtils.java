/*
 * Builds ordered lists of local videos from the kept and zero-traffic stores, merging them around
 * a given video's updateTime and dropping entries whose wid is already present. It also sorts by
 * updateTime and removes entries by wid in place.
 */
package com.belvilor.android.vertical_khair.components;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalVideoUtils {

    /**
     * For a KeepVideo the order is kept videos before its time, then all downloaded zero-traffic
     * videos, then kept videos after it. Otherwise it is zero-traffic videos after, then all
     * downloaded kept videos, then zero-traffic videos before. Each later batch is filtered
     * against everything already added.
     */
    public static List<Video> getLocalVideosForTime(Video video) {
        List<Video> localVideos = new ArrayList<Video>();
        if (video instanceof KeepVideo) {
            localVideos.addAll(KeepVideoDao.getInstance().getBeforeVideos(video.updateTime));
            localVideos.addAll(removeRepeatVideos(localVideos, ZeromVideoDao.getInstance().getDownloadedList(true)));
            localVideos.addAll(removeRepeatVideos(localVideos, KeepVideoDao.getInstance().getAfterVideos(video.updateTime)));
        } else {
            localVideos.addAll(ZeromVideoDao.getInstance().getAfterVideos(video.updateTime));
            localVideos.addAll(removeRepeatVideos(localVideos, KeepVideoDao.getInstance().getDownloadedList()));
            localVideos.addAll(removeRepeatVideos(localVideos, ZeromVideoDao.getInstance().getBeforeVideos(video.updateTime)));
        }
        return localVideos;
    }

    public static void sortVideosByUpdateTime(List<Video> videos) {
        Collections.sort(videos, new Comparator<Video>() {
            @Override
            public int compare(Video lhs, Video rhs) {
                // Sorts newest first: for times 5 and 9 this returns 1, so 9 comes before 5.
                // Comparing instead of subtracting avoids long-to-int overflow.
                return lhs.updateTime < rhs.updateTime ? 1 : (lhs.updateTime > rhs.updateTime ? -1 : 0);
            }
        });
    }

    /**
     * Removes from sourceVideos, in place, each entry whose wid matches any existing entry, and
     * returns the result. With no existing videos the source list itself is returned, so it must
     * then be an ArrayList at runtime. With an empty source an immutable empty list is returned.
     * Duplicates within the source itself are kept.
     */
    public static List<Video> removeRepeatVideos(List<? extends Video> exitedVideos, List<? extends Video> sourceVideos) {
        List<Video> destinationVideo;
        if (CommonUtil.isEmpty(sourceVideos)) {
            destinationVideo = Collections.emptyList();
        } else if (CommonUtil.isEmpty(exitedVideos)) {
            destinationVideo = (ArrayList<Video>) sourceVideos;
        } else {
            for (int i = 0; i < exitedVideos.size(); i++) {
                Video exitedVideo = exitedVideos.get(i);
                for (int j = 0; j < sourceVideos.size(); j++) {
                    Video sourceVideo = sourceVideos.get(j);
                    if (sourceVideo.wid.equals(exitedVideo.wid)) {
                        sourceVideos.remove(j);
                        // Steps back so the element shifted into slot j is also checked.
                        j--;
                    }
                }
            }
            destinationVideo = new ArrayList<Video>(sourceVideos);
        }

        return destinationVideo;
    }

    /**
     * Removes every entry that shares the pointed video's wid; null or empty input does nothing.
     */
    public static void removePointedVideo(List<Video> sourceVideos, Video pointedVideo) {
        if (CommonUtil.isEmpty(sourceVideos) || pointedVideo == null) {
            return;
        }

        for (int i = 0; i < sourceVideos.size(); i++) {
            if (sourceVideos.get(i).wid.equals(pointedVideo.wid)) {
                sourceVideos.remove(i);
                i--;
            }
        }
    }
}

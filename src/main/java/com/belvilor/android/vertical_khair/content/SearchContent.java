/*
 * Search results with videos, topics, a paging marker, and a private ad list that is read only
 * through a filtering getter.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Ad;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.ad.SystemUtil;

import java.util.ArrayList;

public class SearchContent {
    @Expose
    public ArrayList<ScanVideo> datas;
    @Expose
    public ArrayList<Topic> topics;
    @Expose
    private ArrayList<Ad> ads;
    @Expose
    public long last_pos;

    /**
     * Returns null when ads is null. Otherwise it returns a new list of the ads for which
     * SystemUtil.checkApkExist is false on the prefix plus ad.app; for example, app foo gives
     * com.belvilor.android.foo.
     */
    public ArrayList<Ad> getAds() {
        if (ads == null) {
            return null;
        }

        ArrayList<Ad> shows = new ArrayList<Ad>();
        for (Ad ad : ads) {
            String app = "com.belvilor.android." + ad.app;
            if(!SystemUtil.checkApkExist(WaquApplication.getInstance(), app)) {
                shows.add(ad);
            }
        }
        return shows;
    }
}

/*
 * Abstract Video subtype that adds the three int columns downloadStatus, tryCount and scaned,
 * which ZeromVideoDao filters on and subclasses such as KeepVideo inherit.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;

public abstract class DownloadableVideo extends Video {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 下载状态
     */
    @DatabaseField
    public int downloadStatus;

    /**
     * 重复次数
     */
    @DatabaseField
    public int tryCount;

    /**
     * 是否扫描过
     */
    @DatabaseField
    public int scaned;
}

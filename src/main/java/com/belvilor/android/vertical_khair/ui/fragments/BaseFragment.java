/*
 * Base for the app's fragments that adds empty resume, pause, refresh and release hooks, which
 * subclasses override as needed.
 */
package com.belvilor.android.vertical_khair.ui.fragments;

import android.support.v4.app.Fragment;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
    }

    /**
     * 释放资源
     */
    public void destroy() {
    }
}

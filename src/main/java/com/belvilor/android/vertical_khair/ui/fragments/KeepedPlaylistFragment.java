/*
 * Shows the locally saved playlists in a grid, and opens or resumes one when tapped. The root view
 * is built once, filled synchronously from PlaylistDao, and reused when the view is recreated. A
 * tap resumes the playlist's last watched video when history has it, and otherwise opens the
 * playlist screen. Menu actions from the adapter's popup act on the item at the popup's stored
 * click position. Delete removes that playlist through Keeper and reloads the grid.
 */
package com.belvilor.android.vertical_khair.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.Keeper;
import com.belvilor.android.vertical_khair.player.RelatePlaylistAdapter;
import com.belvilor.android.vertical_khair.popwindow.PlaylistMenuPopupWindow;
import com.belvilor.android.vertical_khair.ui.KeepedActivity;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.PlayListActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;

public class KeepedPlaylistFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener, PlaylistMenuPopupWindow.OnPlaylistMenuClickListener {

    private KeepedActivity mContext;
    private GridView mGridView;
    private LoadStatusView mLoadStatusView;
    private RelatePlaylistAdapter mAdapter;
    private View mRootView;

    public static KeepedPlaylistFragment getInstance() {
        KeepedPlaylistFragment fragment = new KeepedPlaylistFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a KeepedActivity; any other activity throws ClassCastException here.
        mContext = (KeepedActivity) activity;
    }

    @Override
    public void onFragmentResume() {
        Analytics.getInstance().onPageStart("pkeepedpl");
    }

    @Override
    public void onFragmentPause() {
        Analytics.getInstance().onPageEnd("pkeepedpl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation, loading and listener setup run once per instance, and registListener needs
        // the adapter that initView creates.
        if(mRootView == null) {
            mRootView = View.inflate(mContext, R.layout.layer_relate_playlist, null);
            initView();
            loadData();
            registListener();
        }
        // A reused view may still be attached to its old container, and adding a view that already
        // has a parent throws, so it is detached first.
        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if(parentView != null) {
            parentView.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        mGridView = (GridView) mRootView.findViewById(R.id.gv_relate_playlist);
        mLoadStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mAdapter = new RelatePlaylistAdapter(mContext, "pkeepedpl");
        mGridView.setAdapter(mAdapter);
    }

    private void registListener() {
        mGridView.setOnItemClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
        // The adapter owns the popup menu; registering here routes the menu's save, delete and
        // bulk-keep clicks to this fragment.
        mAdapter.getMenuPopupWindow().setOnBulkKeepClickListener(this);
    }

    private void showLoadStatus(LoadStatusView.Status status) {
        mLoadStatusView.setStatus(status);
    }

    /**
     * Runs on the calling thread, so the loading status is replaced within the same call, and an
     * empty list also ends in the completion status.
     */
    private void loadData() {
        showLoadStatus(LoadStatusView.Status.STATUS_LOADING);
        // Replaces the whole list with every playlist the DAO returns.
        mAdapter.setList(PlaylistDao.getInstance().getAllPlaylist());
        mAdapter.notifyDataSetChanged();
        showLoadStatus(mAdapter.getCount() == 0?LoadStatusView.Status.STATUS_COMPLETION:LoadStatusView.Status.STATUS_COMPLETION);
    }

    @Override
    public void refreshData() {
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // The grid position is used directly as the list index, since the grid adds no header
        // rows.
        Playlist playlist = mAdapter.getList().get(position);
        // Looks up the history row whose wid equals the playlist's last video wid.
        HisVideo hisVideo = HisVideoDao.getInstance().getForEq(HisVideo.class, "wid",playlist.lastVideoWid);
        if (hisVideo == null) {
            PlayListActivity.invoke(mContext, playlist, false, true);
        } else {
            // Resumes at the saved msec offset, passing the grid position as the video's position.
            PlayActivity.invoke(mContext, hisVideo, position, mContext.getRefer(), hisVideo.msec);
        }
    }

    @Override
    public void onError() {
        loadData();
    }

    @Override
    public void onPlaylistSave() {

    }

    @Override
    public void onDeleteClick() {
        // Uses the position the popup recorded, then reloads the list so the grid drops the
        // deleted playlist.
        Keeper.deletePlaylist(mContext, mAdapter.getList().get(mAdapter.getMenuPopupWindow().getClickPos()),mContext.getRefer());
        loadData();
    }

    @Override
    public void onBulkKeepClick() {
        // Opens the same playlist screen as a plain tap when there is no history, but with the two
        // flags reversed.
        PlayListActivity.invoke(mContext, mAdapter.getList().get(mAdapter.getMenuPopupWindow().getClickPos()), true, false);
    }

}

/*
 * Panel with a grid of related playlists shown inside the playing activity. Every constructor
 * casts its context to PlayActivity and keeps it. Closing, picking a playlist and touch movement
 * over the grid are all handed back to that activity, while setPlaylistList feeds the grid's
 * adapter.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.content.RelatePlaylistContent;
import com.belvilor.android.vertical_khair.player.RelatePlaylistAdapter;
import com.belvilor.android.vertical_khair.ui.PlayActivity;

public class RelatePlaylistView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {
	private RelatePlaylistAdapter mAdapter;
	private PlayActivity mPlayActivity;
	private GridView mGridView;

	public RelatePlaylistView(Context context) {
		super(context);
		// Throws ClassCastException when the context is not a PlayActivity.
		mPlayActivity = (PlayActivity)context;
		init();
	}

	public RelatePlaylistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPlayActivity = (PlayActivity)context;
		init();
	}
	
	@TargetApi(11)
	public RelatePlaylistView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPlayActivity = (PlayActivity)context;
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.include_relate_playlist, this);
		mGridView = (GridView)findViewById(R.id.gv_relate_playlist);
		mAdapter = new RelatePlaylistAdapter(getContext(), "pplays_re_pl");
		mGridView.setAdapter(mAdapter);
		setListeners();
	}

	private void setListeners(){
		findViewById(R.id.img_close).setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.img_close){
			mPlayActivity.updateRelatePlaylistView();
		}
	}

	public void setPlaylistList(RelatePlaylistContent relatePlaylistContent){
		// Replaces the adapter's list, then notifies it so the grid redraws with the new entries.
		mAdapter.setList(relatePlaylistContent.datas);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		// Any exception, such as a position outside the adapter list, is logged rather than
		// thrown.
		try {
			Playlist playlist = mAdapter.getList().get(position);
			mPlayActivity.closeRelatePlaylist(playlist);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mPlayActivity.animaBottomBar(event);
		// Returning false leaves the event unconsumed, so the grid still scrolls and delivers item
		// clicks after the activity sees it.
		return false;
	}
}

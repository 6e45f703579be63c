/*
 * Header view that shows up to two related playlists side by side, a count label and a more link,
 * and reports taps through OnRelatePlaylistItemClickListener. init inflates the layout and binds
 * every child once. setPlaylist keeps the list and fills the left and right slots from its first
 * two entries. onClick reads that same stored list to decide which playlist a tap refers to. A
 * load status view inside the layout is driven separately through showLoadStatus.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;

import java.util.List;

public class RelatePlaylistHeaderView extends LinearLayout implements View.OnClickListener{
	private TextView mPlaylistCount;
	private TextView mMorePlaylist;
	private RelativeLayout mLeftPlaylistLayout;
	private RelativeLayout mRightPlaylistLayout;
	private ImageView mLeftImgView;
	private ImageView mRightImgView;
	private TextView mLeftTitle;
	private TextView mRightTitle;
	private TextView mLeftTotalCount;
	private TextView mRightTotalCount;
	private LinearLayout mPlaylistContainer;
	private LoadStatusView mStatusView;
	private List<Playlist> mPlaylistList;
	private OnRelatePlaylistItemClickListener mItemClickListener;

	public RelatePlaylistHeaderView(Context context) {
		super(context);
		init();
	}

	public RelatePlaylistHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@TargetApi(11)
	public RelatePlaylistHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_relate_playlist_header, this);
		mPlaylistCount = (TextView) findViewById(R.id.tv_playlist_count);
		mMorePlaylist = (TextView) findViewById(R.id.tv_more_playlist);
		mPlaylistContainer = (LinearLayout) findViewById(R.id.rlayout_playlist_container);
		mLeftPlaylistLayout = (RelativeLayout) findViewById(R.id.rlayout_left_playlist);
		mLeftImgView = (ImageView) findViewById(R.id.iv_left_play_list);
		mLeftTitle = (TextView) findViewById(R.id.tv_left_playlist_title);
		mLeftTotalCount = (TextView) findViewById(R.id.tv_left_playlist_total);
		mRightPlaylistLayout = (RelativeLayout) findViewById(R.id.rlayout_right_playlist);
		mRightImgView = (ImageView) findViewById(R.id.iv_right_play_list);
		mRightTitle = (TextView) findViewById(R.id.tv_right_playlist_title);
		mRightTotalCount = (TextView) findViewById(R.id.tv_right_playlist_total);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);

		mMorePlaylist.setOnClickListener(this);
		mLeftPlaylistLayout.setOnClickListener(this);
		mRightPlaylistLayout.setOnClickListener(this);
	}

	public void showLoadStatus(LoadStatusView.Status status) {
		mStatusView.setStatus(status);
	}

	public void setPlaylist(List<Playlist> playlists) {
		mPlaylistList = playlists;
		// Visibility is reset on every call so the previous list's state does not carry over. The
		// container is shown and the more link hidden before the branches below decide.
		mPlaylistContainer.setVisibility(View.VISIBLE);
		mMorePlaylist.setVisibility(View.GONE);
		// A null or empty list hides the whole playlist container.
		if(CommonUtil.isEmpty(playlists)) {
			mPlaylistContainer.setVisibility(View.GONE);
		}else {
			setVideosHeight();
			setLeftPlaylist(playlists.get(0));
			mLeftPlaylistLayout.setVisibility(View.VISIBLE);
			mRightPlaylistLayout.setVisibility(View.VISIBLE);
			// With one playlist the right slot stays visible but shows only the default image, and
			// the count label keeps its earlier text.
			if (playlists.size() == 1) {
				mRightImgView.setImageResource(R.drawable.ic_default_playlist);
				mRightTitle.setVisibility(View.GONE);
				mRightTotalCount.setVisibility(View.GONE);
			} else if (playlists.size() == 2) {
				mPlaylistCount.setText((playlists.size()) + "个");
				setRightPlaylist(playlists.get(1));
			}else{
				mMorePlaylist.setVisibility(View.VISIBLE);
				mPlaylistCount.setText((playlists.size()) + "个");
				setRightPlaylist(playlists.get(1));
			}
		}
	}
	
	public void setVideosHeight(){
		View llayout_playlist_videos = findViewById(R.id.llayout_playlist_videos);
		// Integer arithmetic on the screen width. For 1080 px: (1080 - 60) / 2 = 510, times 7 =
		// 3570, divided by 16 = 223 px.
		llayout_playlist_videos.getLayoutParams().height = (ScreenUtil.getScreenWidth(getContext()) - 60)/2*7/16;
	}

	private void setLeftPlaylist(Playlist playlist) {
		ImageUtil.loadImage(playlist.image, mLeftImgView);
		mLeftTitle.setText(playlist.name);
		mLeftTotalCount.setText(getContext().getString(R.string.playlist_total_video, playlist.total));
	}

	private void setRightPlaylist(Playlist playlist) {
		ImageUtil.loadImage(playlist.image, mRightImgView);
		mRightTitle.setText(playlist.name);
		mRightTotalCount.setText(getContext().getString(R.string.playlist_total_video, playlist.total));
	}

	public void setOnPlaylistItemClickListener(OnRelatePlaylistItemClickListener l) {
		mItemClickListener = l;
	}

	@Override
	public void onClick(View v) {
		// Taps are dropped while no listener is set.
		if (mItemClickListener != null) {
			switch (v.getId()) {
				case R.id.tv_more_playlist:
					mItemClickListener.onMoreClick();
					break;
				case R.id.rlayout_left_playlist:
					// The size checks keep a tap on an unfilled slot from reaching the listener,
					// so with one playlist the right slot ignores taps.
					if (!CommonUtil.isEmpty(mPlaylistList) && mPlaylistList.size() > 0) {
						mItemClickListener.onItemClick(mPlaylistList.get(0));
					}
					break;
				case R.id.rlayout_right_playlist:
					if (!CommonUtil.isEmpty(mPlaylistList) && mPlaylistList.size() > 1) {
						mItemClickListener.onItemClick(mPlaylistList.get(1));
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Callbacks for a tap on a shown playlist or on the more link.
	 */
	public interface OnRelatePlaylistItemClickListener {
		public void onItemClick(Playlist playlist);

		public void onMoreClick();
	}
}

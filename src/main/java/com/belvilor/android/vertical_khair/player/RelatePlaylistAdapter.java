/*
 * Renders related playlist cards with a title, a cover image sized from the screen width, and a
 * video count. The refer string given at construction decides whether each row shows an action
 * button. One PlaylistMenuPopupWindow, built with the same refer, is shared by all rows. Tapping a
 * row's button stores that row's index in the popup and then shows it.
 */
package com.belvilor.android.vertical_khair.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.popwindow.PlaylistMenuPopupWindow;
import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;

public class RelatePlaylistAdapter extends AbsListAdapter<Playlist> {
	/**
	 * Compared with "pkeepedpl" in getView to decide whether rows get the action button.
	 */
	private String mRefer;
	private	PlaylistMenuPopupWindow mMenuPopupWindow;
	/**
	 * 构造方法
	 * @param context
	 */
	public RelatePlaylistAdapter(Context context, String refer) {
		super(context);
		this.mRefer = refer;
		// A single popup for every row; the clicked row is told apart only through setClickPos.
		mMenuPopupWindow = new PlaylistMenuPopupWindow(context, refer);
	}

	/**
	 * 获取item点击popupwindow
	 * @return
	 */
	public PlaylistMenuPopupWindow getMenuPopupWindow() {
		return mMenuPopupWindow;
	}
	
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		ViewHolder holder = null;
		Playlist pl = mList.get(position);
		if(rowView == null){
			rowView = mInflater.inflate(R.layout.list_item_relate_playlist, null);
			holder = new ViewHolder();
			
			holder.titleTv = (TextView)rowView.findViewById(R.id.tv_title);
			holder.totalTv = (TextView)rowView.findViewById(R.id.tv_total);
			holder.playlistIv = (ImageView)rowView.findViewById(R.id.iv_play_list);
			holder.actionIv = (ImageView)rowView.findViewById(R.id.img_item_action);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Cover height is 7/16 of half the screen width less 60 px, in integer math. For
			// example, a width of 1080 gives (1020 / 2) * 7 / 16 = 223. This is set only when a
			// row is first inflated.
			params.height = ((ScreenUtil.getScreenWidth(mContext) - 60) / 2) * 7 / 16;
			holder.playlistIv.setLayoutParams(params);
			rowView.setTag(holder);
		}else{
			holder = (ViewHolder)rowView.getTag();
		}
		
		holder.titleTv.setText(pl.name);
		ImageUtil.loadImage(pl.image, holder.playlistIv);
		holder.totalTv.setText(mContext.getString(R.string.playlist_total_video, pl.total));
		// A new listener is set on every bind, so the captured position follows the row's current
		// item even after the view is recycled.
		if (mRefer.equals("pkeepedpl")) {
			holder.actionIv.setVisibility(View.VISIBLE);
			holder.actionIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMenuPopupWindow.setClickPos(position);
					mMenuPopupWindow.show();
				}
			});
		}
		return rowView;
	}
	
	class ViewHolder{
		TextView titleTv;
		TextView totalTv;
		ImageView playlistIv;
		ImageView actionIv;//item操作按钮
	}
}

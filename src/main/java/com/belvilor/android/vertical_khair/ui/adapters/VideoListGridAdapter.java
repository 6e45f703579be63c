/*
 * Base adapter that lays a flat list of videos out as a two-column grid, one list row holding two
 * videos. getCount reports the number of rows, and getView reuses a row view through its
 * ViewHolder before binding both columns. Row position p shows items 2p on the left and 2p+1 on
 * the right. Subclasses fill each cell through setVideoInfo, and clicks go to
 * onItemVideoClickListener with the flat item index.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.extendviews.RelateVideoItemLayout;

/**
 * 双列视频Grid适配器
 */
public abstract class VideoListGridAdapter extends AbsListAdapter<Video> {

	/**
	 * Passed to setVideoInfo so the subclass knows which column of the row it is filling.
	 */
	enum Mode {
		LEFT_MODE, RIGHT_MODE
	}

	
	/**
	 * Optional. Each click handler checks it for null at click time, so it can be set or replaced
	 * after rows are bound.
	 */
	public OnItemVideoClickListener onItemVideoClickListener;

	/**
	 * 点击监听接口
	 * 
	 */
	public interface OnItemVideoClickListener {
		void onItemVideoClick(View view, int position);
	}

	public VideoListGridAdapter(Context context) {
		super(context);
	}


	public void setOnItemClickListener(OnItemVideoClickListener listener) {
		this.onItemVideoClickListener = listener;
	}

	/**
	 * Returns rows, not items: half the list size, rounded up, so 4 videos give 2 rows and 5 give
	 * 3 rows.
	 */
	@Override
	public int getCount() {
		int size = mList.size();
		if (size % 2 == 0) {
			size = mList.size() / 2;
		} else {
			size = mList.size() / 2 + 1;
		}
		return size;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_relate_videos, null);

			holder.leftLayout = (RelateVideoItemLayout) convertView
					.findViewById(R.id.rvil_left_video_item);
			holder.rightLayout = (RelateVideoItemLayout) convertView
					.findViewById(R.id.rvil_right_video_item);
			
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Each image takes half the screen width less 60 px, at a 16:9 ratio, in integer
			// arithmetic. A 1080 px screen gives (1020 / 2) * 9 / 16 = 286 px. This is set only
			// when a row is first inflated, so recycled rows keep it.
			layoutParam.height = (ScreenUtil.getScreenWidth(mContext) - 60) / 2 * 9 / 16;
			
			holder.leftLayout.setVideoImgHeight(layoutParam);
			holder.rightLayout.setVideoImgHeight(layoutParam);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Both columns are rebound on every call, including recycled views, so that stale data and
		// click handlers from an earlier row are replaced.
		setLeftItemView(position, holder);
		setRightItemView(position, holder);

		return convertView;
	}

	class ViewHolder {
		RelateVideoItemLayout leftLayout;
		RelateVideoItemLayout rightLayout;
	}

	/**
	 * The left cell always exists, because row p < getCount() implies 2p is a valid index.
	 */
	private void setLeftItemView(final int position, final ViewHolder holder) {
		setVideoInfo(holder.leftLayout, position * 2, holder, Mode.LEFT_MODE);
		holder.leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemVideoClickListener != null) {
					onItemVideoClickListener.onItemVideoClick(
							holder.leftLayout, position * 2);
				}
			}
		});
	}

	private void setRightItemView(final int position, final ViewHolder holder) {
		// The last row of an odd-length list has no right item. With 5 videos, row 2 checks 5 < 5
		// and takes the else branch.
		if (position * 2 + 1 < getList().size()) {
			holder.rightLayout.setVisibility(View.VISIBLE);
			setVideoInfo(holder.rightLayout, position * 2 + 1, holder,
					Mode.RIGHT_MODE);
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemVideoClickListener != null) {
						onItemVideoClickListener.onItemVideoClick(
								holder.rightLayout, position * 2 + 1);
					}
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the empty cell's space, so the left item stays at
			// half width. The listener is cleared so a recycled view cannot report a stale index.
			holder.rightLayout.setVisibility(View.INVISIBLE);
			holder.rightLayout.setOnClickListener(null);
		}
	}


	/**
	 * 设置item pos对应的视频信息
	 * @param root
	 * @param pos
	 * @param holder
	 * @param mode
	 */
	public abstract void setVideoInfo(View root, int pos, ViewHolder holder, Mode mode);
}

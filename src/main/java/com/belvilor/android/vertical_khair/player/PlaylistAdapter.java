/*
 * Backs a playlist list of scanned videos and draws each row in one of three looks: edit mode with
 * a selection circle, a mode with the play icon hidden, or normal mode where only the row at the
 * current play position is highlighted and shows its play icon. At construction it loads the wid
 * of every kept video from the store into a set. Rows whose wid is in that set show as already
 * saved and cannot be checked. Selections are toggled through addCheckedVideo, which keeps a list
 * of videos and a parallel list of their wids in step.
 */
package com.belvilor.android.vertical_khair.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PlaylistAdapter extends AbsListAdapter<ScanVideo> {

	/**
	 * List index of the row that is playing, compared against each row's position in getView;
	 * starts at 0.
	 */
	private int mPos;

	private boolean isEditMode;
	private boolean isHidePlayIcon;
	/**
	 * Parallel to checkedVideoIdList: the same videos, in the same order, kept as objects so
	 * getCheckedVideoList can hand them out.
	 */
	private ArrayList<ScanVideo> checkedVideoList = new ArrayList<ScanVideo>();
	private ArrayList<String> checkedVideoIdList = new ArrayList<String>();

	/**
	 * Wids of kept videos, filled in initKeepedVideo; it is never cleared, so a second call only
	 * adds wids.
	 */
	private HashSet<String> mKeepedSet = new HashSet<String>();
	/**
	 * 构造方法
	 * @param context
	 */
	public PlaylistAdapter(Context context) {
		super(context);
		initKeepedVideo();
	}

	public void initKeepedVideo() {
		List<KeepVideo> videoList = KeepVideoDao.getInstance().getAll(KeepVideo.class);
		for (KeepVideo v : videoList) {
			mKeepedSet.add(v.wid);
		}
	}

	public void setPlayPos(int pos) {
		this.mPos = pos;
	}

	public int getPlayPos() {
		return mPos;
	}

	public void setMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	public void setHidePlayIcon(boolean isHidePlayIcon) {
		this.isHidePlayIcon = isHidePlayIcon;
	}

	public void addCheckedVideo(ScanVideo scanVideo) {
		if (checkedVideoList == null || checkedVideoIdList == null) {
			checkedVideoList = new ArrayList<ScanVideo>();
			checkedVideoIdList = new ArrayList<String>();
		}
		// 已存在
		if (checkedVideoIdList.contains(scanVideo.wid)) {
			checkedVideoIdList.remove(scanVideo.wid);
			removeCheckedScanVideo(scanVideo);
		} else if (!isExist(scanVideo)) { //不存在才能加入

			checkedVideoIdList.add(scanVideo.wid);
			checkedVideoList.add(scanVideo);
		}
	}

	private void removeCheckedScanVideo(ScanVideo sc) {
		// Matches by wid rather than by reference and removes through the iterator, so removing
		// during the loop does not throw ConcurrentModificationException; every entry with that
		// wid goes.
		for (Iterator<ScanVideo> iterator = checkedVideoList.iterator(); iterator.hasNext();) {
			ScanVideo scanVideo = iterator.next();
			if (sc.wid.equals(scanVideo.wid)) {
				iterator.remove();
			}
		}
	}

	public ArrayList<ScanVideo> getCheckedVideoList() {
		// Returns the live list, so a caller's changes show up here.
		return checkedVideoList;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder holder = null;
		ScanVideo sv = mList.get(position);
		// Recycles rows: the holder is built once per inflated view and read back from the tag
		// afterwards.
		if(rowView == null){
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.list_item_playlist, null);
			holder.view = rowView;
			holder.checkBox = (ImageView)rowView.findViewById(R.id.cb_video_selected);
			holder.titleTv = (TextView)rowView.findViewById(R.id.tv_playlist_title);
			holder.durationTv = (TextView)rowView.findViewById(R.id.tv_playlist_duration);
			holder.playIv = (ImageView)rowView.findViewById(R.id.iv_playlist_play);

			rowView.setTag(holder);
		}else{
			holder = (ViewHolder)rowView.getTag();
		}
		holder.titleTv.setText(sv.title);
		// Duration is scaled by 1000 in long arithmetic before formatting, for example 90 becomes
		// 90000.
		holder.durationTv.setText(StringUtils.generateTime(sv.duration * 1000L));
		// Reset on every bind because a recycled row may still carry the purple colour of a saved
		// row.
		holder.durationTv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));

		holder.checkBox.setVisibility(isEditMode? View.VISIBLE: View.GONE);
		if (isEditMode) {// 在编辑模式,播放置为不可见
			holder.playIv.setVisibility(View.GONE);
			// A saved row shows the disabled check icon and the saved label, and its checked state
			// is not read.
			if(isExist(sv)){ //已存在
				holder.checkBox.setBackgroundResource((R.drawable.ic_circle_check_dis));
				holder.durationTv.setText("已保存");
				holder.durationTv.setTextColor(mContext.getResources().getColor(R.color.purple));
			} else {
				holder.checkBox.setBackgroundResource((R.drawable.ic_circle_checkbox));
				holder.checkBox.setSelected(checkedVideoIdList.contains(sv.wid));
			}
		} else if (isHidePlayIcon) {// 播放按钮不可见
			holder.playIv.setVisibility(View.GONE);
		} else {
			// 当前播放点设置可见
			holder.playIv.setVisibility(position == mPos? View.VISIBLE: View.GONE);
			holder.view.setSelected(position == mPos? true: false);
			if(position == mPos){
				holder.view.setBackgroundColor(mContext.getResources().getColor(R.color.color_60));
			} else{
				holder.view.setBackgroundResource(R.drawable.bg_playlist_item);
			}
		}
		return rowView;
	}

	private boolean isExist(ScanVideo scanVideo) {
		return mKeepedSet.contains(scanVideo.wid);
	}

	class ViewHolder{
		View view;//item选中效果控件
		ImageView checkBox; //选择框
		TextView titleTv;//标题
		TextView durationTv;//时长
		ImageView playIv;//播放按钮
	}
}

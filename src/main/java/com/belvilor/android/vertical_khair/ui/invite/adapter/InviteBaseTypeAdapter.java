/*
 * Base for the invite topic lists: getView recycles rows of one shared layout, caching their three
 * views in a ViewHolder, then hands each item and its position to the subclass's setInfo.
 * Subclasses keep selection in mSelectedCache, keyed by list position with the topic cid as value,
 * and report toggles through mChangeListener.
 */
package com.belvilor.android.vertical_khair.ui.invite.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;

public abstract class InviteBaseTypeAdapter<T> extends AbsListAdapter<T> {
	/**选中缓存*/
	public SparseArray<String> mSelectedCache = new SparseArray<String>();
	/**
	 * Optional; subclasses call it only when set, so while it is null a tap changes the cache
	 * without notifying anyone.
	 */
	public OnSelectChangeListener mChangeListener;

	public InviteBaseTypeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_invite_type, null);
			holder.selectedImg = (ImageView) convertView.findViewById(R.id.iv_selected);
			holder.topicImg = (ImageView) convertView.findViewById(R.id.img_topic);
			holder.topicName = (TextView) convertView.findViewById(R.id.tv_topic_name);
			convertView.setTag(holder);
		}else{
			//已经初始化过，就直接取出
			holder = (ViewHolder) convertView.getTag();
		}
		// position must lie within mList; the row is returned already bound by setInfo.
		final T obj = mList.get(position);
		setInfo(position, convertView, holder, obj);	
		return convertView;
	}
	
	public abstract void setInfo(final int index, View v, final ViewHolder holder, final T obj);

	public class ViewHolder{
		ImageView selectedImg,topicImg;
		TextView topicName;
	}
	
	public interface OnSelectChangeListener {
		public void selectChange();
	}
}

/*
 * Binds a Topic into the shared invite row for the sub-type list, showing its name and cid-based
 * icon. Tapping the icon only toggles the position in mSelectedCache and its check mark, then
 * notifies mChangeListener; unlike the accept adapters, it sends no like or unlike.
 */
package com.belvilor.android.vertical_khair.ui.invite.adapter;

import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageUtil;

public class InviteSubTypeAdapter extends InviteBaseTypeAdapter<Topic> {
	public InviteSubTypeAdapter(Context context) {
		super(context);
	}
	@Override
	public void setInfo(final int index, View v, final ViewHolder holder, final Topic obj) {
		holder.topicName.setText(obj.name);
		holder.selectedImg.setVisibility(mSelectedCache.get(index) != null ? View.VISIBLE : View.GONE);
		ImageUtil.loadImage(String.format("http://img.videoapp.example/topics/icon/%s.jpg", obj.cid), holder.topicImg);

		holder.topicImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// First tap on, say, position 2 stores its cid and shows the mark; a second tap
				// deletes the entry and hides it again.
				if (mSelectedCache.get(index) == null) {
					mSelectedCache.put(index, obj.cid);
					holder.selectedImg.setVisibility(View.VISIBLE);
				} else {
					mSelectedCache.delete(index);
					holder.selectedImg.setVisibility(View.GONE);
				}
				if (mChangeListener != null) {
					mChangeListener.selectChange();
				}
			}
		});
	}
}

/*
 * Binds a TopicGroupContent into the shared invite row, loading an image addressed by its category
 * and showing the group name. It sets no click listener and does not touch mSelectedCache, so the
 * selected mark keeps its layout state.
 */
package com.belvilor.android.vertical_khair.ui.invite.adapter;

import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.ui.invite.content.TopicGroupContent;

public class InviteTypeAdapter extends InviteBaseTypeAdapter<TopicGroupContent> {
	public InviteTypeAdapter(Context context) {
		super(context);
	}
	@Override
	public void setInfo(final int index, View v, final ViewHolder holder, final TopicGroupContent obj) {
		System.out.println("img = " + String.format("http://vss.videoapp.example/topics/agg/%s.png", obj.category));
		ImageUtil.loadImage(String.format("http://vss.videoapp.example/topics/agg/%s.png", obj.category), holder.topicImg);
		holder.topicName.setText(obj.name);
	}
}

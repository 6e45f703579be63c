/*
 * Renders AppInfo entries as list rows, each built from list_item_apps with the entry's icon and
 * label taken from the inherited list at the row's position.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.vertical_khair.R;

public class AppsAdapter extends AbsListAdapter<AppInfo> {

	public AppsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		View view = null;
		view = LayoutInflater.from(mContext).inflate(R.layout.list_item_apps, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.img_icon);
		imgView.setImageDrawable(mList.get(position).icon);
		TextView tv = (TextView) view.findViewById(R.id.tv_name);
		tv.setText(mList.get(position).label);
		return view;
	}

}

package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mList;
	protected AbsListView mView;

	public AbsListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<T>();
	}

	public void setList(List<T> list) {
		mList = list;
	}

	public List<T> getList() {
		return mList;
	}

	public void addAll(List<T> list) {
		mList.addAll(list);
	}

	public void clean() {
		mList = new ArrayList<T>();
		notifyDataSetChanged();
	}

	public void setAbsView(AbsListView view) {
		mView = view;
	}

	public AbsListView getAbsView() {
		return mView;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

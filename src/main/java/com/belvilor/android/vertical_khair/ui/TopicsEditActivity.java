/*
 * Shows the liked topics in a draggable grid and, when the screen pauses after a change, saves the
 * new order and syncs likes. mTopicsChanged gates both the save in onPause and the flag sent back
 * by finish; this class only reads it.
 */
package com.belvilor.android.vertical_khair.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.ui.adapters.TopicsEditAdapter;
import com.belvilor.android.vertical_khair.ui.widget.grid.DraggableGridView;

/**
 * 订阅话题编辑.
 * 重排序，取消喜欢话题，再次选择喜欢.
 */
public class TopicsEditActivity extends BaseActivity {

	//频道编辑列表.
	private DraggableGridView mGridView;
	//订阅话题编辑adapter.
	private TopicsEditAdapter mAdapter;

	//频道是否修改过.
	public boolean mTopicsChanged;

	/**
	 * Started for a result so the caller can learn from the returned extra whether topics changed.
	 */
	public static void invoke(Activity context){
		Intent intent = new Intent(context, TopicsEditActivity.class);
		context.startActivityForResult(intent, Constants.REQUEST_FLAG_EDIT_TOPIC);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_topics_edit);
		initView();
		registListener();
	}

	private void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText(R.string.app_edit_topics);
		mGridView = (DraggableGridView) findViewById(R.id.dgv_topics);
		mAdapter = new TopicsEditAdapter(this);
		// The grid starts from the liked topics stored through TopicDao.
		mAdapter.setList(TopicDao.getInstance().getLikedTopics());
		mGridView.setAdapter(mAdapter);
	}

	private void registListener() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mTopicsChanged) {
			//数据库分别更新.
			if (mAdapter.getCount() > 0) {
				for(int i = 0, sz = mAdapter.getList().size(); i < sz; i++){
					Topic t = mAdapter.getList().get(i);
					// Each topic's seq becomes its current grid index, e.g. the third tile gets
					// seq 2, and its ver grows by one before the row is updated.
					t.seq = i;
					t.ver++;
					TopicDao.getInstance().update(t);
				}
				// Syncing runs on a plain background thread after all local rows are written, so
				// the pause does not wait for it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						TopicLike.syncLikeTopics();
					}
				}).start();
			}
		}
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("extra_topic_change_like", mTopicsChanged);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getRefer() {
		return "etopic";
	}
}

/*
 * Base for full-screen popup action menus drawn over an Activity's content view. The constructor
 * inflates the menu layout, creates share, delete and keep text items, and calls the overridable
 * resetMenuContainer to pick which items go into the container. Subclasses override that method or
 * rebuild mMenuItemViews before calling show. show opens the popup and fades in the menu area,
 * then posts one delayed message per listed item to a shared Handler, which makes that item
 * visible and slides it in.
 */
package com.belvilor.android.vertical_khair.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作菜单弹窗项
 * 删除/分享/收藏
 */
public abstract class ActionPopupWindow {

	protected PopupWindow mPopupWindow;
	protected ViewGroup mMenuContainer;
	protected ViewGroup mMenuArea;
	protected Context mContext;

	/**
	 * The order of this list sets both the display order in mMenuContainer and each item's
	 * animation delay.
	 */
	protected List<View> mMenuItemViews;
	protected TextView mTvShare, mTvDelete, mTvKeep;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			View menuView = (View) msg.obj;
			menuView.setVisibility(View.VISIBLE);
			// Starts the item a full parent width to the right and moves it to its laid-out
			// position over 200 ms.
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(200);
			menuView.setAnimation(animation);
			animation.start();
		};
	};

	public ActionPopupWindow(Context context) {
		mContext = context;
		View container = LayoutInflater.from(context).inflate(R.layout.include_item_menu, null);
		mPopupWindow = new PopupWindow(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mMenuContainer = (ViewGroup) container.findViewById(R.id.v_menu_container);
		mMenuArea = (ViewGroup) container.findViewById(R.id.v_menu_area);
		mMenuArea.setOnClickListener(new ExOnclickListener());

		mTvShare = createMenuView(R.string.action_share, R.drawable.ic_item_share);

		mTvDelete = createMenuView(R.string.action_delete, R.drawable.ic_item_delete);

		mTvKeep = createMenuView(R.string.action_keep, R.drawable.ic_item_keep);

		// Must exist before resetMenuContainer runs, because that method fills it. Subclass
		// overrides run here, before the subclass's own field initializers and constructor body.
		mMenuItemViews = new ArrayList<View>();

		resetMenuContainer();
	}

	/**
	 * By default the list holds share and then delete, and keep is created but not listed. Each
	 * view starts hidden, so it appears only when the staggered animation reaches it.
	 */
	protected void resetMenuContainer() {
		mMenuItemViews.clear();
		mMenuItemViews.add(mTvShare);
		mMenuItemViews.add(mTvDelete);

		mMenuContainer.removeAllViews();
		for (View view : mMenuItemViews) {
			view.setVisibility(View.GONE);
			mMenuContainer.addView(view);
		}

	}

	private void startMenuAnimation() {
		mMenuArea.setVisibility(View.GONE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(260);
		mMenuArea.setVisibility(View.VISIBLE);
		mMenuArea.setAnimation(alphaAnimation);
		alphaAnimation.start();

		int pos = 0;
		for (View menuView : mMenuItemViews) {
			menuView.setVisibility(View.GONE);
			Message msg = new Message();
			msg.obj = menuView;
			// Delays grow by 50 ms per item, so three items appear at 160, 210 and 260 ms, the
			// last as the 260 ms area fade ends.
			mHandler.sendMessageDelayed(msg, 160 + (50 * pos));
			pos++;
		}
	}

	public void show() {
		// mContext must be a BaseActivity, since the cast fails otherwise.
		View parent = ((BaseActivity) mContext).findViewById(android.R.id.content);
		mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		startMenuAnimation();
	}

	/**
	 * 创建菜单项
	 * @param text
	 * @param drawableRight
	 * @return
	 */
	protected TextView createMenuView(int text, int drawableRight) {
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Puts 18 dp above each item and 20 dp to its right, converted to pixels.
		pm.setMargins(0, ScreenUtil.dip2px(mContext, 18), ScreenUtil.dip2px(mContext, 20), 0);

		TextView tv = new TextView(mContext);
		tv.setLayoutParams(pm);
		tv.setTextColor(mContext.getResources().getColor(R.color.text_a1));
		// getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
		// twice.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_mid));
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0);
		tv.setCompoundDrawablePadding(ScreenUtil.dip2px(mContext, 10));
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setVisibility(View.GONE);
		return tv;
	}

	/**
	 * 点击更多菜单项目之外弹窗消失
	 * 
	 */
	private class ExOnclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
		}

	}

}

package com.belvilor.android.vertical_khair.ui;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilor.android.vertical_khair.AnalyticsInfo;
import com.belvilor.android.vertical_khair.R;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private static final int[] GUIDE_IMAGES = {R.drawable.ic_guide1, R.drawable.ic_guide2};

	private ViewPager mViewPager;
	private LinearLayout mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_guide);
		mViewPager = (ViewPager) findViewById(R.id.v_viewpager);
		mIndicator = (LinearLayout) findViewById(R.id.v_circle_indicator);
		findViewById(R.id.btn_ahead).setOnClickListener(this);
		int radius = getResources().getDimensionPixelSize(R.dimen.default_circle_indicator_radius);
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			View dot = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(radius * 2, radius * 2);
			lp.setMargins(radius, 0, radius, 0);
			mIndicator.addView(dot, lp);
		}
		mViewPager.setAdapter(new GuideAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		selectDot(0);
	}

	private void selectDot(int position) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			ShapeDrawable d = new ShapeDrawable(new OvalShape());
			d.getPaint().setColor(getResources().getColor(i == position ? R.color.default_circle_indicator_fill_color
					: R.color.default_circle_indicator_page_color));
			mIndicator.getChildAt(i).setBackgroundDrawable(d);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
	}

	@Override
	public String getRefer() {
		return AnalyticsInfo.PAGE_FLAG_GUIDE;
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GUIDE_IMAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(GuideActivity.this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(GUIDE_IMAGES[position]);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

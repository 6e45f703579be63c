/*
 * Draws a circular progress indicator. A full ring in one color is drawn first, and an arc in a
 * second color is drawn over it. The arc sweeps clockwise from the three o'clock position in
 * proportion to current over total. Stroke widths, colors and radius come from styled attributes
 * read once in the constructor. The radius only sets the measured size; both rings are fitted to
 * the view bounds minus padding and stroke.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.vertical_khair.R;

public class ProgressCircleView extends View {

	private float mRadius;
	private float mOuterStrokeWidth;
	private float mInnerStrokeWidth;

	private int mTotalPro;
	private int mCurrentPro;
	private float mCircleWidth;


	private int mInnerCircleColor;
	private int mOuterCircleColor;

	private static final String DEFAULT_COLOR = "#dddddd";


	public ProgressCircleView(Context context) {
		this(context, null);
	}

	public ProgressCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read by their index within the styleable. The dimension defaults of 6 and
		// 26 are raw pixels, not density-scaled.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.progress_cirle);
		mOuterStrokeWidth = ta.getDimension(2, 6);
		mInnerStrokeWidth = ta.getDimension(3, 6);

		int defaultColor = Color.parseColor(DEFAULT_COLOR);
		mOuterCircleColor = ta.getColor(0, defaultColor);
		mInnerCircleColor = ta.getColor(1, defaultColor);
		mRadius = ta.getDimension(4, 26);
		// This is the diameter, which onMeasure uses as the preferred content size.
		mCircleWidth = 2 * mRadius;
		ta.recycle();

		mTotalPro = 100;
		mCurrentPro = 0;
	}

	/**
	 * 设置进度
	 * 
	 * @param totalPro
	 * @param currentPro
	 */
	public void setProgress(int totalPro, int currentPro) {
		// A call whose currentPro equals the stored value is ignored entirely, so a new totalPro
		// passed with an unchanged current is not kept.
		if (currentPro != mCurrentPro) {
			mTotalPro = totalPro;
			mCurrentPro = currentPro;
			invalidate();
		}
	}

	/**
	 * 获取当前进度
	 */
	public int getCurrentPro() {
		return mCurrentPro;
	}

	/**
	 * The full ring is painted before the progress arc so the arc lands on top of it.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		//画大环
		drawInnerArc(canvas);
		//画小环
		drawOuterCircle(canvas);
	}

	/**
	 * 画小环
	 * 
	 * @param canvas
	 */
	private void drawOuterCircle(Canvas canvas) {
		RectF oval = new RectF();
		oval.left = mOuterStrokeWidth + getPaddingLeft();
		oval.top = mOuterStrokeWidth + getPaddingTop();
		oval.right = getWidth() - mOuterStrokeWidth - getPaddingRight();
		oval.bottom = getHeight() - mOuterStrokeWidth - getPaddingBottom();
		Paint paint = new Paint();
		paint.setStrokeWidth(mOuterStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(mOuterCircleColor);
		paint.setAntiAlias(true);
		// Integer arithmetic: 25 of 100 gives 25*360/100 = 90 degrees, and 1 of 3 gives 120. A
		// totalPro of zero throws ArithmeticException.
		canvas.drawArc(oval, 0, mCurrentPro * 360 / mTotalPro, false, paint);
	}

	/**
	 * 画大环
	 * 
	 * @param canvas
	 */
	private void drawInnerArc(Canvas canvas) {
		Paint pointPaint = new Paint();
		pointPaint.setColor(mInnerCircleColor);
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.STROKE);
		pointPaint.setStrokeWidth(mInnerStrokeWidth);
		RectF rectF = new RectF();
		rectF.top = mInnerStrokeWidth + getPaddingTop();
		rectF.left = mInnerStrokeWidth + getPaddingLeft();
		rectF.right = getWidth() - mInnerStrokeWidth - getPaddingRight();
		rectF.bottom = getHeight() - mInnerStrokeWidth - getPaddingBottom();
		// A fixed 360-degree sweep keeps this ring complete whatever the progress.
		canvas.drawArc(rectF, 0, 360, true, pointPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Preferred size is diameter plus padding, capped by the spec size under EXACTLY or
		// AT_MOST and used as is under UNSPECIFIED. With radius 26 and no padding the preference
		// is 52, so AT_MOST 40 yields 40 and AT_MOST 100 yields 52.
		int mWidth = (int) mCircleWidth + getPaddingLeft() + getPaddingRight();
		if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) {
			mWidth = Math.min(widthSpecSize, mWidth);
		}

		int mHeight = (int) mCircleWidth + getPaddingTop() + getPaddingBottom();
		if (heightSpecMode == MeasureSpec.EXACTLY || heightSpecMode == MeasureSpec.AT_MOST) {
			mHeight = Math.min(heightSpecSize, mHeight);
		}
		setMeasuredDimension(mWidth, mHeight);
	}
}

package com.belvilor.android.vertical_khair.ui.widget;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * Stand-in art of a button that shows by its image alone: the solid shape of a res/drawable file
 * (&lt;shape&gt;'s attributes and children) with the file's android:text drawn on it in android:textColor.
 */
public class LabelDrawable extends GradientDrawable {

	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	private String mText;
	private float mTextSize;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Override
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
			throws XmlPullParserException, IOException {
		// read before the shape's children move the parser (the attribute set) on
		mText = attrs.getAttributeValue(ANDROID, "text");
		mPaint.setColor(attrs.getAttributeIntValue(ANDROID, "textColor", 0xffffffff));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mTextSize = 12 * r.getDisplayMetrics().density;
		super.inflate(r, parser, attrs, theme);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect b = getBounds();
		mPaint.setTextSize(Math.min(mTextSize, b.height() * 0.6f));
		float width = mPaint.measureText(mText);
		if (width > b.width() * 0.9f) {
			mPaint.setTextSize(mPaint.getTextSize() * b.width() * 0.9f / width);
		}
		canvas.drawText(mText, b.exactCenterX(), b.exactCenterY() - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
	}

	/** Not cached as a plain GradientDrawable: each load inflates its word again. */
	@Override
	public ConstantState getConstantState() {
		return null;
	}
}

/*
 * Draws five star bitmaps in a row followed by the numeric rating as text. setStars turns a rating
 * into full, half and empty cells, and onDraw draws them left to right with a 1-px gap. Cell size
 * comes from the full-star bitmap decoded in init.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;

public class StarsView extends View {

	private String mTextStars;
	private Paint mPaint;
	private int mStars;
	/**
	 * Drawable resource id per cell; all empty until setStars runs.
	 */
	private int[] mCells;
	private int mCellWidth;
	private int mCellHeight;
	private int mCellCount;
	private int mGap = 1;
	
	public StarsView(Context context){
        super(context);
        init();
    }

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public void setStars(float stars){
    	mTextStars = String.valueOf(stars);
    	// Works in tenths with 20 units per star. 7.0 gives 70, count 3 and remainder 10, so 3
    	// full, 1 half and 1 empty; 8.0 gives 4 full and 1 empty. Any nonzero remainder adds one
    	// half star.
    	mStars = (int)(stars*10);
    	int count = mStars/20;
    	if(mStars%20 != 0){
    		for (int i = 0; i < mCellCount; i++) {
	    		if(i < count){
	    			mCells[i] = R.drawable.ic_star_full;
	    		}else if(i == count && count < mCellCount){
	    			mCells[i] = R.drawable.ic_star_half;
	    		}else{
	    			mCells[i] = R.drawable.ic_star_empty;
	    		}
	    	}
    	} else {
    		for (int i = 0; i < mCellCount; i++) {
	    		if(i < count){
	    			mCells[i] = R.drawable.ic_star_full;
	    		}else{
	    			mCells[i] = R.drawable.ic_star_empty;
	    		}
	    	}
    	}
    	invalidate();
    }

    public void init(){
    	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_full);
    	mCellHeight = bitmap.getHeight();
    	mCellWidth = bitmap.getWidth();
    	mCellCount = 5;
    	mCells = new int[mCellCount];
    	Arrays.fill(mCells, R.drawable.ic_star_empty);
    	mPaint = new Paint();
    	mPaint.setColor(getContext().getResources().getColor(R.color.gray_ccc));
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(ScreenUtil.dip2px(getContext(), 12));
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	int cellLeft = 0;
    	Bitmap bitmap = null;
    	for (int i = 0; i < mCellCount; i++) {
    		// Each cell's bitmap is decoded again on every draw.
    		bitmap = BitmapFactory.decodeResource(getResources(), mCells[i]);
    		canvas.drawBitmap(bitmap, cellLeft, 0, null);
    		cellLeft += mCellWidth + mGap;
    	}
    	
    	if(!TextUtils.isEmpty(mTextStars)){
    		// The baseline is 12 px above the cell bottom.
    		canvas.drawText(mTextStars, cellLeft+5, (mCellHeight-12), mPaint);
    	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// Replaces the superclass size: 20-px cells with text 18 px wide give 5×21+18+5 = 128.
    	int measureWidth = mCellWidth*mCellCount+mGap*mCellCount+(mTextStars == null ? 0 : (int)mPaint.measureText(mTextStars))+5;
    	int measureHeight = mCellHeight;
    	setMeasuredDimension(measureWidth, measureHeight);
    }
   
}

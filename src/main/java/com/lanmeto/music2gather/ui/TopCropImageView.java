/*
 * Scales its drawable to cover the padded frame while keeping the image's top-left corner fixed,
 * once top cropping is enabled, so excess height is cut from the bottom or excess width from the
 * right. The matrix is recomputed every time the frame is set, just before the base class lays out
 * with it.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView{

	private boolean topCropEnabled = false;

	public TopCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopCropImageView(Context context){
		this(context, null);
	}

	public void setTopCropEnabled(boolean topCropEnabled){
		this.topCropEnabled = topCropEnabled;
		// MATRIX scale type is required for the matrix set in setFrame to take effect.
		if(topCropEnabled)
			setScaleType(ScaleType.MATRIX);
	}
	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		if(topCropEnabled) {
			Drawable drawable = getDrawable();
			if (drawable != null) {
				Matrix matrix = getImageMatrix();
				final int dwidth = (right - left) - getPaddingLeft() - getPaddingRight();
				final int dheight = (bottom - top) - getPaddingTop() - getPaddingBottom();
				final int intrinsicWidth = drawable.getIntrinsicWidth();
				final int intrinsicHeight = drawable.getIntrinsicHeight();
				float scale;

				// Compares aspect ratios without division; example: a 100x200 drawable in a
				// 300x300 frame gives 30000 against 60000, so scale is 300/100 = 3, making the
				// image 300x600 with its lower half cut off.
				if(intrinsicWidth * dheight > intrinsicHeight * dwidth){
					scale = (float)dheight/intrinsicHeight;
				}else{
					scale = (float)dwidth/intrinsicWidth;
				}
				// scale only, no translation, so the image stays anchored at the top
				matrix.setScale(scale, scale);

				setImageMatrix(matrix);
			}
		}
		return super.setFrame(left, top, right, bottom);
	}
}

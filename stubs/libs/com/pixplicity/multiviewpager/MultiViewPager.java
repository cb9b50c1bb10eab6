// Stand-in for MultiViewPager (com.pixplicity.multiviewpager) written for this project: a
// ViewPager whose pages are at most android:maxWidth / android:maxHeight (or setMaxWidth /
// setMaxHeight) in size and centred, with the neighbouring pages showing in the space left over.
package com.pixplicity.multiviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MultiViewPager extends ViewPager {
    private int maxWidth = -1;
    private int maxHeight = -1;

    public MultiViewPager(Context context) {
        this(context, null);
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxWidth, android.R.attr.maxHeight});
            maxWidth = a.getDimensionPixelSize(0, -1);
            maxHeight = a.getDimensionPixelSize(1, -1);
            a.recycle();
        }
        setClipToPadding(false);
        setClipChildren(false);
    }

    public void setMaxWidth(int px) {
        maxWidth = px;
        requestLayout();
    }

    public void setMaxHeight(int px) {
        maxHeight = px;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Pages fill the pager less its padding, so the padding sets the page size.
        int horizontal = maxWidth > 0 && width > maxWidth ? (width - maxWidth) / 2 : 0;
        int vertical = maxHeight > 0 && height > maxHeight ? (height - maxHeight) / 2 : 0;
        if (horizontal != getPaddingLeft() || vertical != getPaddingTop()) {
            setPadding(horizontal, vertical, horizontal, vertical);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

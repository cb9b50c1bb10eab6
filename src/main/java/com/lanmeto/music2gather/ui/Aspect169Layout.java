/*
 * Forces a 16:9 frame: height is always derived from the given width, whatever height the parent
 * offers.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Aspect169Layout extends FrameLayout {
    public Aspect169Layout(@NonNull Context context) { super(context); }
    public Aspect169Layout(@NonNull Context context, AttributeSet attrs) { super(context, attrs); }
    public Aspect169Layout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer math truncates, so width 1080 gives 9720 / 16 = 607. Both sizes are then forced
        // as EXACTLY.
        int height = width * 9 / 16;
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
    }
}

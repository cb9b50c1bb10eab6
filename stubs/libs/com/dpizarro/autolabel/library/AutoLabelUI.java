// Stand-in for AutoLabelUI (com.dpizarro.autolabel.library) written for this project: labels
// (TextViews whose tag is their text) laid out left to right, wrapping onto new rows. With
// clickable labels a tap goes to the OnLabelClickListener; with the cross shown, a tap on the
// cross removes the label.
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AutoLabelUI extends ViewGroup {
    public interface OnLabelClickListener {
        void onClickLabel(View labelClicked);
    }

    private AutoLabelUISettings settings = new AutoLabelUISettings.Builder().build();
    private OnLabelClickListener labelClickListener;
    private final int spacing;

    public AutoLabelUI(Context context) {
        this(context, null);
    }

    public AutoLabelUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(6 * context.getResources().getDisplayMetrics().density);
    }

    /** Applies the settings to the labels shown and to those added later. */
    public void setSettings(AutoLabelUISettings settings) {
        this.settings = settings;
        for (int i = 0; i < getChildCount(); i++) style((TextView) getChildAt(i));
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        labelClickListener = listener;
    }

    /** Adds a label; false when the maximum number of labels is already shown. */
    public boolean addLabel(String text) {
        if (getChildCount() >= settings.maxLabels) return false;
        // Each label is a plain TextView tagged with its text, whereas the library adds its own
        // Label views, so a listener that casts the clicked view to Label fails here.
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTag(text);
        label.setOnClickListener(v -> {
            if (settings.labelsClickable && labelClickListener != null) labelClickListener.onClickLabel(v);
        });
        label.setOnTouchListener((v, event) -> {
            Drawable cross = ((TextView) v).getCompoundDrawables()[2];
            if (cross != null && event.getActionMasked() == MotionEvent.ACTION_UP
                    && event.getX() >= v.getWidth() - v.getPaddingRight() - cross.getBounds().width()) {
                // A tap on the cross only removes the view here, while the library also reports
                // the removal to its remove-label listener.
                removeView(v);
                return true;
            }
            return false;
        });
        style(label);
        addView(label);
        return true;
    }

    public void clear() {
        removeAllViews();
    }

    private void style(TextView label) {
        if (settings.textColor != 0) label.setTextColor(ContextCompat.getColor(getContext(), settings.textColor));
        if (settings.textSize != 0) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(settings.textSize));
        }
        if (settings.backgroundResource != 0) label.setBackgroundResource(settings.backgroundResource);
        if (settings.labelPadding != 0) {
            int padding = getResources().getDimensionPixelSize(settings.labelPadding);
            label.setPadding(padding, padding, padding, padding);
        }
        Drawable cross = settings.showCross && settings.iconCross != 0
                ? ContextCompat.getDrawable(getContext(), settings.iconCross) : null;
        label.setCompoundDrawablesWithIntrinsicBounds(null, null, cross, null);
        label.setCompoundDrawablePadding(cross != null ? spacing : 0);
        label.setClickable(settings.labelsClickable || cross != null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = maxWidth == Integer.MAX_VALUE
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST);
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight;
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int width = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + width > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + width, y + child.getMeasuredHeight());
            x += width + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}

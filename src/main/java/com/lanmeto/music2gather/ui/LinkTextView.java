/*
 * Text view that renders HTML and handles taps on its clickable spans while reporting other
 * touches as unhandled. A shared movement method finds the span under each down or up touch: it
 * selects the span on down, clicks it on up, and records on the widget whether a link was hit.
 * onTouchEvent then returns that flag. hasFocusable returns false, so the view reports no
 * focusable content to its parent.
 */
package com.lanmeto.music2gather.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTextView extends TextView {

    public static class MovementMethod extends LinkMovementMethod {
        /**
         * One shared instance for all widgets, created lazily by the first getInstance call.
         */
        private static MovementMethod sInstance;

        public static MovementMethod getInstance() {
            if (sInstance == null)
                sInstance = new MovementMethod();
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {

                // Converts the touch point to text layout coordinates by subtracting padding and
                // adding scroll. For example, x=50 with 10 px left padding and no scroll maps to
                // x=40.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                // Offset of the character nearest the touch on that line; this offset is then used
                // to look up spans.
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                // If several spans overlap at the offset, only the first is used.
                if (link.length != 0) {
                    if (widget instanceof LinkTextView)
                        ((LinkTextView) widget).linkHit = true;

                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    return true;
                } else {
                    if (widget instanceof LinkTextView)
                        ((LinkTextView) widget).linkHit = false;

                    Selection.removeSelection(buffer);
                    // Still lets Touch handle scrolling, but returns false so the touch is
                    // reported as not taken by a link.
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            // Moves and other actions go straight to Touch scroll handling and leave linkHit
            // unchanged.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }

    /**
     * Written by MovementMethod during the super call in onTouchEvent and returned right after it.
     */
    private boolean linkHit;

    public LinkTextView(Context context) {
        this(context, null);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        setMovementMethod(MovementMethod.getInstance());
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // super runs the movement method, which updates linkHit before the next line reads it.
        super.onTouchEvent(event);
        return linkHit;
    }

    public void setTextViewHTML(String html) {
        // The Spanned result is copied into a mutable SpannableStringBuilder before being set as
        // the text.
        Spanned sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        setText(strBuilder);
    }

}

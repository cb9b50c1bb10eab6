/*
 * Builds a screen's top bar from view_navigation_bar and keeps its buttons and subtitle in step
 * with a few fields. The three-argument constructor inflates the layout and reads the XML
 * attributes. It then wires one click listener per side, shared by that side's icon view and text
 * view, and picks each side's first ButtonType from whether an icon was given. showButton decides
 * which view of a side shows, and updateSubtitle recomputes the subtitle's visibility after every
 * change to its text or flag. The click listeners read leftAction, rightAction and
 * rightActionEnabled at click time, so these can be changed at any point.
 */
package com.lanmeto.music2gather.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.music2gather.R;

import rx.functions.Action0;

/**
 * Top bar of a screen: a left button, a title with a subtitle under it, and a right button.
 * Each button is a back arrow (BACK), a text action (ACTION) or the icon given in XML (ICON).
 * XML attributes: android:title, leftIcon, rightIcon, rightText.
 */
public class NavigationBar extends RelativeLayout {

    public enum ButtonType { BACK, ACTION, ICON }

    private final ImageView leftIconView;
    private final TextView leftTextView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView rightIconView;
    private final TextView rightTextView;

    @Nullable private final Drawable leftIcon;
    @Nullable private final Drawable rightIcon;
    /**
     * The format is read once here and reused by every setTotalCount call.
     */
    private final String totalCountFormat;

    private ButtonType leftButtonType;
    @Nullable private Action0 leftAction;
    @Nullable private Action0 rightAction;
    private boolean subtitleVisible = true;
    private boolean rightActionEnabled = true;
    /**
     * Holds only the last value given to setTotalCount. setSubtitle leaves it unchanged, so it can
     * differ from the subtitle that is shown.
     */
    private int totalCount = 0;

    public NavigationBar(@NonNull Context context) {
        this(context, null);
    }

    public NavigationBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_navigation_bar, this);
        leftIconView = findViewById(R.id.nav_left_icon);
        leftTextView = findViewById(R.id.nav_left_text);
        titleView = findViewById(R.id.nav_title);
        subtitleView = findViewById(R.id.nav_subtitle);
        rightIconView = findViewById(R.id.nav_right_icon);
        rightTextView = findViewById(R.id.nav_right_text);
        totalCountFormat = context.getString(R.string.total_records);

        // attrs is null for a bar built in code. Every attribute then reads as null, which gives
        // no title, no icons and the BACK and ACTION types below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar, defStyle, 0);
        try {
            titleView.setText(a.getText(R.styleable.NavigationBar_android_title));
            // The icons are final and read only here, so switching a side to ICON later shows the
            // XML icon or, without one, nothing.
            leftIcon = a.getDrawable(R.styleable.NavigationBar_leftIcon);
            rightIcon = a.getDrawable(R.styleable.NavigationBar_rightIcon);
            rightTextView.setText(a.getText(R.styleable.NavigationBar_rightText));
        } finally {
            // The recycle in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }

        // Without a left action set, the left button goes back like the system back key.
        OnClickListener leftClick = v -> {
            if (leftAction != null) {
                leftAction.call();
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        };
        leftIconView.setOnClickListener(leftClick);
        leftTextView.setOnClickListener(leftClick);

        OnClickListener rightClick = v -> {
            if (rightAction != null && rightActionEnabled) rightAction.call();
        };
        rightIconView.setOnClickListener(rightClick);
        rightTextView.setOnClickListener(rightClick);

        // Example: with rightIcon set in XML the right side shows that icon. Without it, the right
        // side shows rightText as a text button, which may be empty.
        setLeftButtonType(leftIcon != null ? ButtonType.ICON : ButtonType.BACK);
        setRightActionType(rightIcon != null ? ButtonType.ICON : ButtonType.ACTION);
        updateSubtitle();
    }

    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    public void setTitle(@Nullable CharSequence title) {
        titleView.setText(title);
    }

    public void setSubtitle(@Nullable CharSequence subtitle) {
        subtitleView.setText(subtitle);
        updateSubtitle();
    }

    /**
     * The subtitle shows only while visible and not empty; it is visible by default.
     */
    public void setSubtitleVisible(boolean visible) {
        subtitleVisible = visible;
        updateSubtitle();
    }

    public boolean getSubtitleVisible() {
        return subtitleVisible;
    }

    /**
     * Writes the count into the subtitle with the total_records format.
     */
    public void setTotalCount(int count) {
        totalCount = count;
        // Any non-empty result makes the subtitle show, as long as subtitleVisible is true.
        setSubtitle(String.format(totalCountFormat, count));
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setLeftAction(@Nullable Action0 action) {
        leftAction = action;
    }

    public void setRightAction(@Nullable Action0 action) {
        rightAction = action;
    }

    public void setLeftActionText(@StringRes int resId) {
        leftTextView.setText(resId);
    }

    public void setRightActionText(@StringRes int resId) {
        rightTextView.setText(resId);
    }

    public ButtonType getLeftButtonType() {
        return leftButtonType;
    }

    public void setLeftButtonType(@NonNull ButtonType type) {
        leftButtonType = type;
        // Only the left type is stored; the right side's type is applied but not kept.
        showButton(type, leftIcon, leftIconView, leftTextView);
    }

    public void setRightActionType(@NonNull ButtonType type) {
        showButton(type, rightIcon, rightIconView, rightTextView);
    }

    public boolean isRightActionEnabled() {
        return rightActionEnabled;
    }

    /**
     * A disabled right button is dimmed and ignores clicks.
     */
    public void setRightActionEnabled(boolean enabled) {
        rightActionEnabled = enabled;
        // A disabled button is drawn at 40% opacity.
        float alpha = enabled ? 1f : 0.4f;
        rightIconView.setEnabled(enabled);
        rightIconView.setAlpha(alpha);
        rightTextView.setEnabled(enabled);
        rightTextView.setAlpha(alpha);
    }

    /**
     * ACTION shows only the text view. BACK and ICON show only the icon view, and hide it as well
     * when it ends up with no drawable.
     */
    private void showButton(ButtonType type, @Nullable Drawable icon, ImageView iconView, TextView textView) {
        if (type == ButtonType.ACTION) {
            iconView.setVisibility(GONE);
            textView.setVisibility(VISIBLE);
            return;
        }
        if (type == ButtonType.BACK) {
            // The back arrow always supplies a drawable, so a BACK button is always visible.
            iconView.setImageResource(R.drawable.icon_back);
        } else {
            iconView.setImageDrawable(icon);
        }
        textView.setVisibility(GONE);
        // An ICON type with no XML icon leaves that side empty instead of showing a blank,
        // clickable view.
        iconView.setVisibility(iconView.getDrawable() != null ? VISIBLE : GONE);
    }

    private void updateSubtitle() {
        // TextUtils.isEmpty treats null and "" alike, so clearing the text also hides the
        // subtitle.
        boolean show = subtitleVisible && !TextUtils.isEmpty(subtitleView.getText());
        subtitleView.setVisibility(show ? VISIBLE : GONE);
    }
}

/*
 * Tab view inflated from tab_main, showing an icon, a label and an indicator. XML attributes may
 * set the icon and text when the tab is built. After that, setSelected swaps the icon between the
 * two drawables given through setNormalIcon and setSelectedIcon.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;

public class MainTab extends RelativeLayout {
    @BindView(R.id.icon)
    ImageView iconView;

    @BindView(R.id.text)
    TextView textView;

    @BindView(R.id.indicator)
    View indicator;

    private Drawable selectedIcon, normalIcon;

    public MainTab(@NonNull Context context) {
        this(context, null);
    }

    public MainTab(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(context, R.layout.tab_main, this);
        // Binding must follow inflation because the bound views live in the inflated layout, and
        // the attribute block below already uses them.
        ButterKnife.bind(this, view);


        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.MainTab,
                    0, 0);

            try {
                // Index 1 of the MainTab styleable is the label; when it is absent, the layout's
                // text stays.
                String text = a.getString(1);
                if (text != null) {
                    textView.setText(text);
                }

                // Index 0 is the icon; an absent value gives null and clears the image.
                Drawable drawable = a.getDrawable(0);
                iconView.setImageDrawable(drawable);

            } finally {
                // The TypedArray is recycled even if a lookup throws, hence the finally.
                a.recycle();
            }
        }

    }

    @Override
    public void setSelected(boolean selected) {
        // Only the icon is swapped here. A drawable not yet set is null and blanks the icon.
        // Either branch replaces any icon that came from XML or setIcon.
        if (selected) {
            iconView.setImageDrawable(selectedIcon);
        } else {
            iconView.setImageDrawable(normalIcon);
        }
    }

    public void setNormalIcon(Drawable icon) {
        this.normalIcon = icon;
    }

    public void setSelectedIcon(Drawable icon) {
        this.selectedIcon = icon;
    }

    public void setIcon(@DrawableRes int res) {
        iconView.setImageResource(res);
    }


    public void setText(@StringRes int res) {
        textView.setText(res);
    }

    public void setIndicatorVisible(boolean visible) {
        if (visible) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space in the layout.
            indicator.setVisibility(View.INVISIBLE);
        }
    }
}

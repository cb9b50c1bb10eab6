/*
 * Menu row inflated from view_menu_item, with a label, an icon, a next arrow, a credits count and
 * a divider. XML attributes set the label, icon and divider when the row is built. Code can later
 * change the label, with a hint shown in a separate color when the text is empty, and can show a
 * credits count. The divider is found by id on each call instead of being bound.
 */
package com.lanmeto.music2gather.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;

public class MenuItemView extends LinearLayout {
    @BindView(R.id.text)
    TextView textView;

    @BindView(R.id.icon)
    ImageView iconView;

    @BindView(R.id.icon_next)
    View nextIcon;

    @BindView(R.id.creditsView)
    TextView creditsTextView;

    @BindColor(R.color.grey_d8)
    int hintColor;

    @BindColor(R.color.grey_64)
    int normalColor;

    public MenuItemView(@NonNull Context context) {
        this(context, null);
    }

    public MenuItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(context, R.layout.view_menu_item , this);
        ButterKnife.bind(this, view);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.MenuItemView,
                    0, 0);

            try {
                // Index 1 of the MenuItemView styleable is the label; when it is absent, the
                // layout's text stays.
                String text = a.getString(1);
                if (text != null) {
                    textView.setText(text);
                }

                // Index 0 is the icon; an absent value gives null and clears the image.
                Drawable drawable = a.getDrawable(0);
                iconView.setImageDrawable(drawable);

                // Index 2 defaults to true, so the divider shows unless XML turns it off. Rows
                // built without attributes skip this block and keep the layout's setting.
                boolean showDivider = a.getBoolean(2, true);
                setDividerVisibility(showDivider);
            } finally {
                a.recycle();
            }
        }
    }

    public void setDividerVisibility(boolean visible) {
        if (visible) {
            ButterKnife.findById(this, R.id.divider).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the divider's space in the layout.
            ButterKnife.findById(this, R.id.divider).setVisibility(View.INVISIBLE);
        }
    }

    public void setNextIndicatorVisible(boolean visible) {
        if (visible) {
            nextIcon.setVisibility(View.VISIBLE);
        } else {
            nextIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(String text, String hint) {
        // Null or empty text shows the hint in hintColor; any other text uses normalColor.
        if (TextUtils.isEmpty(text)) {
            textView.setText(hint);
            textView.setTextColor(hintColor);
        } else {
            textView.setText(text);
            textView.setTextColor(normalColor);
        }
    }

    @SuppressLint("DefaultLocale")
    public void setCredits(int credits) {
        // The credits view is made visible here, and nothing in this class hides it again. A value
        // of 12 displays as (12).
        creditsTextView.setVisibility(VISIBLE);
        creditsTextView.setText(String.format("(%d)" , credits));
    }

    /**
     * Copies only the title; the item's icon and other properties are not applied.
     */
    public void setMenuItem(@NonNull MenuItem item) {
        textView.setText(item.getTitle());
    }
}

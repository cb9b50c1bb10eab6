/*
 * Vertical list that turns each item of an Android Menu into a MenuItemView row inside its
 * container.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.R;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

public class MenuView extends LinearLayout {
    /**
     * This id resolves through the android.support.design.R imported above, while the layout comes
     * from the app's own R, written out in full.
     */
    @BindView(R.id.container)
    LinearLayout container;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(context, com.lanmeto.music2gather.R.layout.view_menu , this);
        ButterKnife.bind(this, view);
    }

    public void setMenu(@NonNull Menu menu) {
        int total = menu.size();
        // Rows are appended in menu order and existing rows are never removed, so calling setMenu
        // twice lists the items twice. Each row is built without attributes and gets only its
        // title.
        for (int i = 0; i < total; i++) {
            MenuItem item = menu.getItem(i);
            MenuItemView itemView = new MenuItemView(getContext());
            itemView.setMenuItem(item);

            container.addView(itemView);
        }
    }
}

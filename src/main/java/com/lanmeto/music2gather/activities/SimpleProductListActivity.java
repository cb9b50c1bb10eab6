/*
 * Sets up a RecyclerView with a PaginationProductAdapter and a pull-to-refresh layout, then asks
 * the subclass for page 1 at once. The adapter calls back in two ways: a tapped product opens
 * B1DetailActivity, and a page number it needs goes to loadPage. Pull-to-refresh also asks for
 * page 1. Subclasses report the total with setTotalItemCount, which keeps the count and shows it
 * in the navigation bar, and onTitleChanged copies the activity title into the same bar.
 */
package com.lanmeto.music2gather.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.adpater.PaginationProductAdapter;
import com.lanmeto.music2gather.ui.NavigationBar;

import kotlin.Unit;

/**
 * A paged list of products under a navigation bar. Subclasses load each page into productAdapter
 * and report the total with setTotalItemCount; the activity title shows in the bar.
 */
public abstract class SimpleProductListActivity extends BaseActivity {

    protected PaginationProductAdapter productAdapter;
    private NavigationBar navigationBar;
    private int totalItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_product_list);
        navigationBar = findViewById(R.id.navigationBar);

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter's two callbacks are Kotlin function types that return Unit, so each Java
        // lambda has to return Unit.INSTANCE.
        productAdapter = new PaginationProductAdapter(recyclerView,
                product -> {
                    B1DetailActivity.open(this, product);
                    return Unit.INSTANCE;
                },
                page -> {
                    loadPage(page);
                    return Unit.INSTANCE;
                });
        recyclerView.setAdapter(productAdapter);

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A refresh restarts at page 1, and under loadPage's contract that page replaces the whole
        // list.
        swipeRefreshLayout.setOnRefreshListener(() -> loadPage(1));

        // Pages are 1-based.
        loadPage(1);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The bar is only found after setContentView, so a title change that arrives before that
        // is dropped here.
        if (navigationBar != null) {
            navigationBar.setTitle(title);
        }
    }

    /**
     * Loads one page into productAdapter; page 1 replaces the list.
     */
    protected abstract void loadPage(int page);

    protected int getTotalItemCount() {
        return totalItemCount;
    }

    /**
     * navigationBar is used without a null check, so this must not be called before onCreate has
     * found the bar.
     */
    protected void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
        navigationBar.setTotalCount(totalItemCount);
    }
}

package com.lanmeto.music2gather.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanmeto.music2gather.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppLauncher;

/** Test helper: follows the screens the app starts, as the device would. */
public final class Screens {
    private Screens() {}

    /** Forgets every start request made so far. */
    public static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    /** The next start request; fails if none was made. */
    public static Intent next() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        return next;
    }

    /** The next start request, checked to target cls. */
    public static Intent next(Class<? extends Activity> cls) {
        Intent next = next();
        assertNotNull("implicit intent " + next, next.getComponent());
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Creates, starts and resumes the screen an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T a = Robolectric.buildActivity(cls, intent).setup().get();
            AppLauncher.idle(200);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the next started screen, checked to be cls. */
    public static <T extends Activity> T openNext(Class<T> cls) {
        return open(next(cls));
    }

    /** Waits until the list shows at least n rows, then lays it out. */
    public static RecyclerView rows(Activity a, int listId, int n) {
        return rows(a.<RecyclerView>findViewById(listId), n);
    }

    public static RecyclerView rows(RecyclerView list, int n) {
        AppLauncher.waitUntil("a list with " + n + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n);
        AppLauncher.idle(100);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The row at an adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first descendant of root (itself included) of the given type. */
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                V v = find(g.getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The banner image whose tag is the given banner index (the pager holds the current page and its neighbours). */
    public static View banner(View root, int index) {
        if (root.getId() == R.id.image_view && Integer.valueOf(index).equals(root.getTag(R.id.tag))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = banner(((ViewGroup) root).getChildAt(i), index);
                if (v != null) return v;
            }
        }
        return null;
    }

}

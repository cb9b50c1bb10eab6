package com.lanmeto.music2gather.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.fragments.my.MyFragment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** What the social tests do as the user: follow started screens, read and tap list rows, answer dialogs. */
final class Screens {
    private Screens() {}

    /** Builds the screen the given activity (or one of its fragments) started last. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, next).setup().get();
        AppLauncher.idle(300);
        return screen;
    }

    /** The text of view id in each row the list shows. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The row whose view id shows text. */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row showing " + text + " in " + texts(list, id));
    }

    /** Waits until a row shows text, scrolling down the list meanwhile. */
    static void waitForRow(RecyclerView list, int id, String text) {
        int[] next = {0};
        try {
            AppLauncher.waitUntil(text + " listed", () -> {
                if (texts(list, id).contains(text)) return true;
                int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
                if (count > 0) list.scrollToPosition(next[0]++ % count);
                return false;
            });
        } catch (AssertionError e) {
            dump(list.getRootView(), 0);
            throw e;
        }
    }

    static void dump(View view, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getSimpleName()).append(" v=").append(view.getVisibility());
        if (view.getId() != View.NO_ID) {
            try { line.append(" #").append(view.getResources().getResourceEntryName(view.getId())); } catch (RuntimeException ignored) { }
        }
        line.append(" [").append(view.getWidth()).append("x").append(view.getHeight()).append("]");
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) line.append(" (").append(((RecyclerView) view).getAdapter().getItemCount()).append(" items)");
        System.out.println("DUMP " + line);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), depth + 1);
        }
    }

    /** The first fragment of the class among the activity's fragments and their children. */
    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
        F f = find(activity.getSupportFragmentManager(), cls);
        assertNotNull(cls.getSimpleName() + " not shown", f);
        return f;
    }

    private static <F extends Fragment> F find(FragmentManager fm, Class<F> cls) {
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (cls.isInstance(f)) return cls.cast(f);
            F inner = find(f.getChildFragmentManager(), cls);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Bottom tab "My", then its inner tab (0 learnings, 1 publications, 2 account, 3 notices). */
    static MyFragment openMyTab(MainActivity main, int inner) {
        main.findViewById(R.id.tab_my).performClick();
        AppLauncher.idle(500);
        MyFragment my = fragment(main, MyFragment.class);
        TabLayout tabs = my.getView().findViewById(R.id.tabLayout);
        ((View) tabs.getTabAt(inner).getCustomView().getParent()).performClick();
        AppLauncher.idle(500);
        return my;
    }

    /** Server seed back, and RxJava 1's plugin registry emptied as a new process has it: M2GApp registers its error handler there, and a second registration throws. */
    static void reset() {
        StubServer.reset();
        rx.plugins.RxJavaPlugins.getInstance().reset();
    }

    /** Presses the positive button of the dialog now showing. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle(300);
    }
}

/*
 * Test helpers that act for a device user under Robolectric. follow turns a recorded start intent
 * into a live activity, and fragment searches the support fragment tree. text and hasText walk a
 * view tree for exact text, and scrollTo and waitItems wait on RecyclerView content through
 * AppLauncher polling. Text lookups skip any view that is not VISIBLE, together with everything
 * under it. Failed lookups throw AssertionError, so tests report them as failed checks.
 */
package com.lanmeto.music2gather.quiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import stubserver.AppLauncher;

/** Test helpers for the Quiz King and money screens: following screens, finding views by text. */
public final class Ui {
    private Ui() { }

    /** The next activity the given one started, created and resumed as the device would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the next started intent off the shadow's queue, so each started activity can be
        // followed once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        // The intent's target class name must equal the expected one before the activity is built.
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next.getComponent().getClassName());
        }
        // setup() takes the new activity through create, start and resume, and the idle lets its
        // first loads run.
        T a = Robolectric.buildActivity(expected, next).setup().get();
        AppLauncher.idle(300);
        return a;
    }

    /** The added fragment of the given class in the activity, searching child fragments too. */
    public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        // Only fragments of the support fragment manager are searched; fragments added through the
        // platform manager are not found here.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Depth first: a fragment is checked before its child fragments, and the first match
            // in that order wins.
            T hit = find(f, cls);
            if (hit != null) return hit;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static <T extends Fragment> T find(Fragment f, Class<T> cls) {
        // Null entries in a fragment list are skipped.
        if (f == null) return null;
        if (cls.isInstance(f)) return cls.cast(f);
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            T hit = find(c, cls);
            if (hit != null) return hit;
        }
        return null;
    }

    /** The first shown TextView under root whose text equals text. */
    public static TextView text(View root, String text) {
        TextView hit = findText(root, text);
        if (hit == null) throw new AssertionError("no text \"" + text + "\" on screen");
        return hit;
    }

    public static boolean hasText(View root, String text) {
        return findText(root, text) != null;
    }

    private static TextView findText(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree, so INVISIBLE and GONE rows never
        // match.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Only the full text matches; a view holding more text around the searched words does not.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView hit = findText(g.getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The list row that holds the view. */
    public static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Scrolls the list row by row until the text shows, and returns it. */
    public static TextView scrollTo(RecyclerView list, String text) {
        // Each poll scrolls through every adapter position and checks after each step, so rows
        // outside the viewport get bound. With 5 items, that means up to 5 checks with scrolls to
        // positions 0 through 4, 50 ms idle each.
        AppLauncher.waitUntil(text, () -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                if (findText(list, text) != null) return true;
                list.scrollToPosition(i);
                AppLauncher.idle(50);
            }
            // One last check catches a row bound by the final scroll.
            return findText(list, text) != null;
        });
        // Searched again, since the match found inside the poll is not kept.
        return text(list, text);
    }

    /** Waits until the list has at least n items and lays them out. */
    public static RecyclerView waitItems(RecyclerView list, int n) {
        // The adapter may still be null before the screen has set it, so that counts as not ready.
        AppLauncher.waitUntil(n + " items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n);
        // The extra idle lets the new items be laid out before callers look for their views.
        AppLauncher.idle(200);
        return list;
    }

    /**
     * Prints the visible tree for debugging, one line per view with a DUMP prefix and two spaces
     * of indent per level.
     */
    public static void dump(View view) {
        dump(view, 0);
    }

    private static void dump(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder("DUMP ");
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids without a resource entry make the lookup throw; the line is then printed without
            // a name.
            try { line.append(" #").append(view.getResources().getResourceEntryName(view.getId())); } catch (RuntimeException ignored) { }
        }
        line.append(" ").append(view.getWidth()).append("x").append(view.getHeight());
        // Non-empty text is quoted at the end of the line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) line.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) line.append(" (").append(((RecyclerView) view).getAdapter().getItemCount()).append(" items)");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}

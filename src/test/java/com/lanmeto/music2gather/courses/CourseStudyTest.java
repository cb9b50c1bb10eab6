/*
 * Drives the course screen through its intro, listen, slide zoom, full-screen and landscape
 * states. It also checks that the study tutorial stops appearing once dismissed with its checkbox
 * ticked. The first test confirms the accompaniment pack of course 3 was unpacked under
 * CommonUtils.getUnzipRootDir. It then walks CourseFragment's child container from intro to
 * listen, waiting for subtitles and slides to load. The zoom dialog and the full-screen fragment
 * are found through the activity's fragment manager. Landscape is reached by changing qualifiers
 * and running configurationChange on the same controller.
 */
package com.lanmeto.music2gather.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.B1TutorialActivity;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.fragments.ZoomImageDialog;
import com.lanmeto.music2gather.fragments.b1.course.CourseFragment;
import com.lanmeto.music2gather.fragments.b1.course.CourseIntroFragment;
import com.lanmeto.music2gather.fragments.b1.course.CourseListenFragment;
import com.lanmeto.music2gather.fragments.b1.course.FSCourseListenFragment;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.ui.SlideView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.AppLauncher;

/** Studying a course, and the study tutorial. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp") // a common phone screen
public class CourseStudyTest {

    /**
     * Sends two down/up pairs at one point, each press lasting 50 ms with 150 ms between the two
     * downs. All times come from one uptime base, so the view receives them as one double tap
     * rather than two separate taps.
     */
    private static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void studyCourseIntroListenFullScreenLandscapeAndZoom() {
        Screens.mediaAsDeviceReports();
        AppLauncher.launchSignedIn("alice@example.com", "alice123");
        ActivityController<CourseDetailActivity> c = Screens.course(2, 1, 0);
        CourseDetailActivity a = c.get();

        // The accompaniment pack was downloaded and unpacked.
        File unzipRoot = CommonUtils.getUnzipRootDir(a);
        // lead.wav under course/3/accompaniments shows that the pack for the course opened by
        // Screens.course(2, 1, 0) was unpacked before the screen is used.
        assertTrue(new File(unzipRoot, "course/3/accompaniments/lead.wav").isFile());

        CourseFragment course = (CourseFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        // The intro sits in CourseFragment's own container, so it is found through the child
        // fragment manager, not the activity's.
        Fragment intro = course.getChildFragmentManager().findFragmentById(R.id.container);
        assertTrue(intro instanceof CourseIntroFragment);
        TextView title = intro.getView().findViewById(R.id.titleView);
        assertEquals("Canon in D - Fingerstyle Guitar", title.getText().toString());

        // Listen: subtitles and slides.
        Screens.tapTab(course.getView().findViewById(R.id.tab_layout), 1);
        Fragment listen = course.getChildFragmentManager().findFragmentById(R.id.container);
        assertTrue(listen instanceof CourseListenFragment);
        RecyclerView subtitles = listen.getView().findViewById(R.id.recycler_view);
        // Subtitles load asynchronously; the wait needs a non-null adapter with items so the test
        // never reads an empty list.
        AppLauncher.waitUntil("listen subtitles", () -> subtitles.getAdapter() != null && subtitles.getAdapter().getItemCount() > 0);
        SlideView slides = course.getView().findViewById(R.id.slide_view);
        assertEquals(View.VISIBLE, slides.getVisibility());
        AppLauncher.waitUntil("slides", () -> slides.getSlideQty() == 2);

        // A slide zoomed by a double tap.
        ViewPager pager = findPager(slides);
        // The first page of the slide pager is double-tapped. The zoom dialog is then found under
        // its class's simple name as tag.
        doubleTap(pager.getChildAt(0));
        AppLauncher.idle(300);
        ZoomImageDialog zoom = (ZoomImageDialog) a.getSupportFragmentManager().findFragmentByTag(ZoomImageDialog.class.getSimpleName());
        assertNotNull(zoom);
        // The dialog is closed and given time to dismiss before the score is opened.
        zoom.getDialog().findViewById(R.id.close).performClick();
        AppLauncher.idle(200);

        // Full screen, then landscape.
        course.getView().findViewById(R.id.open_score).performClick();
        AppLauncher.idle(300);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fs_container) instanceof FSCourseListenFragment);
        // Back removes the full-screen fragment, so the landscape check below starts with
        // fs_container empty.
        a.onBackPressed();
        AppLauncher.idle(200);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.fs_container));
        // The "+land" qualifier adds to the current ones, so the w411dp-h891dp size stays.
        // Rotation alone must bring the full-screen listen fragment back.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        AppLauncher.idle(300);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fs_container) instanceof FSCourseListenFragment);
    }

    /**
     * Depth-first search of the view tree that returns the first ViewPager, the view itself
     * included, or null if there is none.
     */
    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    @Test
    public void tutorialShowsUntilDontShowAgain() {
        AppLauncher.launchSignedIn("alice@example.com", "alice123");
        CourseDetailActivity first = Screens.course(2, 1, 0).get();
        // The tutorial starts on the first course visit, and Screens.next gives a controller for
        // it.
        ActivityController<B1TutorialActivity> tc = Screens.next(first, B1TutorialActivity.class);
        B1TutorialActivity tutorial = tc.get();
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        // Three pages, and the start button shows only on the last one, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        View start = tutorial.findViewById(R.id.startButton);
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        ((CheckBox) tutorial.findViewById(R.id.noMoreShowTipView)).setChecked(true);
        start.performClick();
        assertTrue(tutorial.isFinishing());
        // The tutorial is destroyed before the course is reopened, so the second visit sees only
        // what the ticked checkbox stored.
        tc.pause().stop().destroy();

        CourseDetailActivity again = Screens.course(2, 1, 0).get();
        // No activity is started on the second visit, so the don't-show-again choice persisted.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}

/*
 * Plays lessons of course 3 and checks the explain and review parts that LessonFragment swaps in
 * its explain_and_review_container. openLesson taps a lesson tab and returns the LessonFragment
 * now in the activity's container. part and subtitle read whichever child is shown at call time,
 * so they are called again after each swap. Playback moves on through Screens.playUntil, which
 * waits for the interrupt bar, a subtitle or the review part to change.
 */
package com.lanmeto.music2gather.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.fragments.b1.lesson.LessonExplainFragment;
import com.lanmeto.music2gather.fragments.b1.lesson.LessonFragment;
import com.lanmeto.music2gather.fragments.b1.lesson.LessonReviewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppLauncher;

/** A lesson plays with its interrupts and subtitles; its review questions move on as answered. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp") // a common phone screen
public class LessonTest {

    /**
     * Runs before every test, so the media setup is in place before the app launches.
     */
    @Before
    public void media() {
        Screens.mediaAsDeviceReports();
    }

    /**
     * Lesson tabs are on tab_layout_1; the tests open tab 2 for the audio interrupt and tab 1 for
     * the question.
     */
    private static LessonFragment openLesson(CourseDetailActivity a, int tab) {
        Screens.tapTab(a.findViewById(R.id.tab_layout_1), tab);
        LessonFragment lesson = (LessonFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(lesson);
        return lesson;
    }

    /**
     * Looked up anew on each call because the lesson replaces this child between explain and
     * review; an earlier reference would point at the part no longer shown.
     */
    private static Fragment part(LessonFragment lesson) {
        return lesson.getChildFragmentManager().findFragmentById(R.id.explain_and_review_container);
    }

    private static String subtitle(LessonFragment lesson) {
        return ((TextView) part(lesson).getView().findViewById(R.id.subtitle)).getText().toString();
    }

    @Test
    public void lessonPlaysThroughAnAudioInterruptWithSubtitles() {
        AppLauncher.launchSignedIn("alice@example.com", "alice123");
        CourseDetailActivity a = Screens.course(2, 1, 0).get();
        LessonFragment lesson = openLesson(a, 2);
        assertTrue(part(lesson) instanceof LessonExplainFragment);
        assertEquals("Shift to the fifth position", subtitle(lesson));

        View explain = part(lesson).getView();
        // Clicking startContainer starts the lesson's playback.
        explain.findViewById(R.id.startContainer).performClick();
        View interruptBar = explain.findViewById(R.id.interrupt_audio_controller);
        // At 4 s the audio interrupt plays with its own bar; when it ends the lesson goes on.
        Screens.playUntil("the audio interrupt", () -> interruptBar.getVisibility() == View.VISIBLE);
        // While the interrupt plays, the lesson's own controller is hidden, so only the interrupt
        // bar shows.
        assertEquals(View.GONE, explain.findViewById(R.id.lesson_controller).getVisibility());
        Screens.playUntil("the lesson again", () -> interruptBar.getVisibility() == View.GONE);
        Screens.playUntil("the second subtitle", () -> "Keep the bass ringing".equals(subtitle(lesson)));
    }

    @Test
    public void questionInterruptOpensReviewAndMovesOnWhenAnswered() {
        AppLauncher.launchSignedIn("alice@example.com", "alice123");
        CourseDetailActivity a = Screens.course(2, 1, 0).get();
        LessonFragment lesson = openLesson(a, 1);
        part(lesson).getView().findViewById(R.id.startContainer).performClick();
        // The wait also needs the view, since the review fragment can be in place before its view
        // is created.
        Screens.playUntil("the question", () -> part(lesson) instanceof LessonReviewFragment && part(lesson).getView() != null);
        AppLauncher.idle(300);

        View review = part(lesson).getView();
        assertEquals("Which finger plays the bass line?", ((TextView) review.findViewById(R.id.question)).getText().toString());
        RadioButton thumb = review.findViewById(R.id.answer_1);
        assertEquals("Thumb", thumb.getText().toString());
        // This question has fewer than four answers, so the fourth slot is hidden.
        assertEquals(View.GONE, review.findViewById(R.id.answer_4).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.check_question_container).getVisibility());
        thumb.performClick();
        assertNotNull(ShadowToast.getLatestToast());
        // After the click the chosen answer takes the key_red colour and a toast is shown.
        assertEquals(a.getResources().getColor(R.color.key_red), thumb.getCurrentTextColor());

        // Next question leads back to the explain part, after which the check bar is hidden again.
        a.findViewById(R.id.nextQuestionButton).performClick();
        AppLauncher.waitUntil("back to the explanation", () -> part(lesson) instanceof LessonExplainFragment);
        assertEquals(View.GONE, a.findViewById(R.id.check_question_container).getVisibility());
    }
}

/*
 * Hosts the review page of a course and shows practice summaries pushed by the course presenter.
 * The callback view is attached on resume and detached on pause, and it only forwards summaries to
 * the base class's setPracticeSummary.
 */
package com.lanmeto.music2gather.fragments.b1.course;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmeto.music2gather.controller.B1PresenterCenter;
import com.lanmeto.music2gather.controller.CoursePresenter;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.fragments.b1.B1ReviewFragment;
import com.lanmeto.music2gather.view.CourseView;
import com.lanmeto.music2gather.view.DefaultCourseView;

/**
 * Class的复习课fragment
 */
public class CourseReviewFragment extends B1ReviewFragment {

    /**
     * Only the practice-summary callback is overridden. Every other view call falls through to
     * DefaultCourseView.
     */
    final CourseView courseView = new DefaultCourseView() {
        @Override
        public void setPracticeSummary(@NonNull JSON.PracticeSummary summary) {
            CourseReviewFragment.this.setPracticeSummary(summary);

        }
    };

    @NonNull
    static public CourseReviewFragment newInstance() {
        return new CourseReviewFragment();
    }
    
    
    

    @Override
    public void onResume() {
        super.onResume();
        final CoursePresenter presenter = getPresenter();
        if (null != presenter) {
            presenter.takeView(courseView);
        }
    }

    @Override
    public void onPause() {
        final CoursePresenter presenter = getPresenter();
        if (null != presenter) {
            presenter.dropView( courseView );
        }
        super.onPause();
    }

    /**
     * Looks up the course presenter through the shared presenter center and returns null when the
     * center is absent. In that case callers skip taking or dropping the view.
     */
    @Nullable
    private CoursePresenter getPresenter() {
        B1PresenterCenter b1PresenterCenter = getB1Presenter();
        
        CoursePresenter cp = null;
        if(null !=b1PresenterCenter){
            cp = b1PresenterCenter.getCoursePresenter();
        }
        
        return cp;
    }
}

/*
 * Base for fragments hosted by B1DetailActivity. It injects dependencies in onCreate and exposes
 * the activity's presenter center, along with the score and course presenters it holds. Each
 * getter returns null when the fragment is not attached.
 */
package com.lanmeto.music2gather.fragments.b1

import android.os.Bundle
import com.lanmeto.music2gather.M2GApp
import com.lanmeto.music2gather.activities.B1DetailActivity
import com.lanmeto.music2gather.controller.B1PresenterCenter
import com.lanmeto.music2gather.controller.CoursePresenter
import com.lanmeto.music2gather.controller.ScorePresenter
import com.lanmeto.music2gather.fragments.BaseFragment

/**
 * The base class for all B1 UI elements
 */
open class B1Fragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs after super.onCreate, so injected fields are only ready from this point
        // onward in subclasses.
        M2GApp.getInjector().inject(this)
    }

    fun getStoreId(): Int? {
        val arguments = getArguments()
        // The containsKey check is needed because getInt returns 0 for a missing key. This way an
        // absent store id gives null instead of 0.
        if (arguments != null && arguments.containsKey("store_id")) {
            return arguments.getInt("store_id")
        }
        return null
    }

    protected fun getB1Presenter(): B1PresenterCenter? {
        // A detached fragment yields null here. A host of any other type would fail the cast with
        // a ClassCastException.
        val activity = getActivity() as B1DetailActivity?
        return activity?.getPresenterCenter()
    }

    protected fun getScorePresenter(): ScorePresenter? {
        return getB1Presenter()?.getScorePresenter()
    }

    protected fun getCoursePresenter(): CoursePresenter? {
        return getB1Presenter()?.getCoursePresenter()
    }
}

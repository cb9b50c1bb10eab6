/*
 * Declares the app's singleton-scoped Dagger graph, built from AppModule and ApiModule, and lists
 * the classes that receive field injection from it. Each inject method takes an object that
 * already exists and fills its @Inject members. It must be called before those fields are read.
 */
package com.lanmeto.music2gather.di;

import com.lanmeto.music2gather.M2GApp;
import com.lanmeto.music2gather.activities.B1DetailActivity;
import com.lanmeto.music2gather.activities.BaseActivity;
import com.lanmeto.music2gather.activities.MemoDetailActivity;
import com.lanmeto.music2gather.controller.PracticePresenter;
import com.lanmeto.music2gather.download.DownloadService;
import com.lanmeto.music2gather.fragments.BaseFragment;
import com.lanmeto.music2gather.fragments.BlueToothPedalDialog;
import com.lanmeto.music2gather.fragments.FilterPicker;
import com.lanmeto.music2gather.fragments.MemoEditorDialog;
import com.lanmeto.music2gather.fragments.b1.B1Fragment;
import com.lanmeto.music2gather.fragments.b1.LandscapeFragment;
import com.lanmeto.music2gather.view.activities.SearchActivity;
import com.lanmeto.music2gather.view.activities.ViewMemoImagesActivity;
import com.lanmeto.music2gather.view.fragments.ShareClaimAwardDialog;
import com.lanmeto.music2gather.viewmodels.BaseViewModel;
import com.lanmeto.music2gather.viewmodels.NU1ViewModel;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {
        AppModule.class,
        ApiModule.class
})
public interface AppComponent {
    // Members injection goes by the declared parameter type. A subclass passed to the
    // BaseActivity, BaseFragment or BaseViewModel method gets only the fields of that base type
    // and its supertypes. Its own @Inject fields are filled only through a method declared for the
    // subclass itself.
    void inject(M2GApp.LifeCycleCallback lifeCycleCallback);

    void inject(M2GApp m2GApp);

    void inject(B1DetailActivity b1Activity);

    void inject(BaseActivity baseActivity);

    void inject(MemoDetailActivity memoActivity);

    void inject(PracticePresenter practicePresenter);

    // Takes the nested Manager class, not DownloadService itself.
    void inject(DownloadService.Manager subscriber);

    void inject(BaseFragment baseFragment);

    void inject(BlueToothPedalDialog blueToothPedalDialog);

    void inject(FilterPicker filterPicker);

    void inject(MemoEditorDialog memoEditorDialog);

    void inject(B1Fragment b1Fragment);

    void inject(LandscapeFragment landscapeFragment);

    void inject(SearchActivity searchActivity);

    void inject(ViewMemoImagesActivity viewMemoImagesActivity);

    void inject(ShareClaimAwardDialog claimAwardDialog);
    void inject(BaseViewModel baseViewModel);
    void inject(NU1ViewModel nu1ViewModel);
}

/*
 * Shows a course's detail screen. The course comes from one of two sources: a downloaded JSON file
 * on disk, with every media path rewritten to an absolute local path, or the API, after its
 * accompaniment archive has been downloaded and unzipped. setData then builds one top tab for the
 * course plus one per lesson and creates the presenters. Tab clicks go through onTopTabClicked,
 * which sends locked lessons to a purchase prompt; TabManager then swaps the container fragment
 * and posts TabChanged on both EventBus and rxBus. Subscriptions made in onCreate react to
 * TabChanged by fixing orientation and toggling the question container, and practice is stopped on
 * pause and destroy.
 */
package com.lanmeto.music2gather.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.View
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.controller.CoursePresenter
import com.lanmeto.music2gather.data.api.Language
import com.lanmeto.music2gather.data.api.model.AbstractProduct
import com.lanmeto.music2gather.data.api.model.CourseDetail
import com.lanmeto.music2gather.data.api.model.CourseDetailResponse
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.event.ReviewOP
import com.lanmeto.music2gather.data.event.TabChanged
import com.lanmeto.music2gather.fragments.MemoEditorDialog
import com.lanmeto.music2gather.fragments.b1.FSFragment
import com.lanmeto.music2gather.fragments.b1.LandscapeFragment
import com.lanmeto.music2gather.fragments.b1.course.CourseFragment
import com.lanmeto.music2gather.fragments.b1.course.FSCourseListenFragment
import com.lanmeto.music2gather.fragments.b1.course.FSCoursePracticeFragment
import com.lanmeto.music2gather.fragments.b1.lesson.LessonFragment
import com.lanmeto.music2gather.helper.AccompanimentSource
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.helper.SimpleTabSelectedListener
import com.lanmeto.music2gather.options.B1Mode
import com.lanmeto.music2gather.options.FSReason
import com.lanmeto.music2gather.options.PracticeState
import com.lanmeto.music2gather.options.PresenterType
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.options.TabType
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.B1TabView
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import timber.log.Timber
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.concurrent.TimeUnit

@SuppressLint("DefaultLocale")
class CourseDetailActivity : B1DetailActivity() {

    /**
     * Holds one token per lesson, in lesson order. Entry i belongs to tab i+1 because tab 0 is the
     * course tab. setData clears and refills it together with the tabs, so both stay aligned.
     */
    private val lessonPresenterTokens = ArrayList<String>()
    /**
     * Stays null until setData runs, so onPresenter and togglePracticeImpl do nothing before data
     * has loaded.
     */
    private var coursePresenter: CoursePresenter? = null
    private var course: CourseDetail? = null

    override fun getProductType(): ProductType = ProductType.COURSE

    /**
     * Returns null until setData has stored a course.
     */
    override fun getAbstractProduct(): AbstractProduct? = course

    @Deprecated("")
    override fun getProduct(): JSON.Product? = null

    private val tabManager = TabManager()

    override fun onLoginConnectionChanged(c: CheckLoginActivity.Change) {}

    /**
     * Reads the cached course JSON for the current language and parses it into a
     * CourseDetailResponse. It prefixes every relative media path with the local "/t" root, then
     * emits the course once and completes. Any failure, such as a missing file or unparsable JSON,
     * is passed to onError instead of being thrown.
     */
    private fun getCourseDetail(): Observable<CourseDetail> = Observable.create { s ->
        try {
            // Traditional Chinese selects data_zh_tw, simplified Chinese selects data_zh_cn, and
            // every other language falls back to data_en.
            var locate = "data_en"
            if (Language.current() == Language.ZH_HANT) {
                locate = "data_zh_tw"
            } else if (Language.current() == Language.ZH_HANS) {
                locate = "data_zh_cn"
            }

            val rootZipPath = CommonUtils.getDownloadPath(applicationContext) + "/t"
            // Example: with download path "/x", courseId 12 and English, the file read is
            // "/x/t/course/12/data_en.json".
            val courseDetailFilePath = String.format("%s/t/course/%d/%s.json", CommonUtils.getDownloadPath(applicationContext), courseId, locate)
            val courseDetailFile = File(courseDetailFilePath)
            val bufferedReader = BufferedReader(FileReader(courseDetailFile))
            var line: String? = bufferedReader.readLine()
            val content = StringBuilder()
            while (line != null) {
                content.append(line)
                content.append('\n')
                line = bufferedReader.readLine()
            }
            bufferedReader.close()

            val gson = Gson()
            val courseDetailResponse = gson.fromJson<CourseDetailResponse>(content.toString(), CourseDetailResponse::class.java)


            val courseDetail = courseDetailResponse
                    .course
            // No separator is inserted, so a cover of "/img/c.png" becomes "/x/t/img/c.png".
            courseDetail.cover = String.format("%s%s", rootZipPath, courseDetail.cover)


            val publisherDetail = courseDetail.publisher
            publisherDetail.avatar = String.format("%s%s", rootZipPath, publisherDetail.avatar)


            for (sample in courseDetail.samples) {
                sample.link = String.format("%s%s", rootZipPath, sample.link)
            }

            for (httpFile in courseDetail.multimedias) {
                httpFile.link = String.format("%s%s", rootZipPath, httpFile.link)
            }
            for (lesson in courseDetail.lessons) {
                lesson.explain = String.format("%s%s", rootZipPath, lesson.explain)
                for (slider in lesson.sliders) {
                    slider.link = String.format("%s%s", rootZipPath, slider.link)
                }
                // Interrupt links and each interrupt's own slides are rewritten separately from
                // the lesson's sliders, so nested paths are covered too.
                for (interrupt in lesson.interrupts) {
                    interrupt.link = String.format("%s%s", rootZipPath, interrupt.link)
                    for (slider in interrupt.slides) {
                        slider.link = String.format("%s%s", rootZipPath, slider.link)
                    }
                }
                for (question in lesson.questions) {
                    question.imagePath = String.format("%s%s", rootZipPath, question.imagePath)
                }
            }

            for (series in courseDetail.sheets) {
                series.link = String.format("%s%s", rootZipPath, series.link)
            }
            courseDetail.sheets
            s.onNext(courseDetail)
            s.onCompleted()
        } catch (e: Exception) {
            s.onError(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Maps each listed tab type to whether it is a review tab. Review tabs force portrait and
        // turn off the landscape sensor; the other listed tabs restore unspecified orientation.
        // Types not in the filter leave orientation as it is, and errors are ignored.
        rxBus.subscribe<TabChanged>(TabChanged::class.java)
                .map { v -> v.type }
                .filter { t -> t == TabType.INTRO || t == TabType.LISTEN || t == TabType.PRACTICE || t == TabType.REVIEW || t == TabType.LESSON_EXPLAIN || t == TabType.LESSON_REVIEW }
                .map { t -> t === TabType.REVIEW || t === TabType.LESSON_REVIEW }
                .compose(bindToLifecycle<Boolean>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Boolean> { b ->
                    setOrientationSensorEnabledWhenLandscape(!b)
                    requestedOrientation = if (b) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }, Action1<Throwable> { })

        // Unlike the subscription above, this one handles every TabChanged. Only LESSON_REVIEW
        // shows the check-question container; any other type hides it.
        rxBus.subscribe<TabChanged>(TabChanged::class.java)
                .map { v -> v.type }
                .map { t -> if (t == TabType.LESSON_REVIEW) View.VISIBLE else View.GONE }
                .compose(bindToLifecycle<Int>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Int> { integer -> checkQuestionContainer.visibility = integer }, RxUtils.silentError())

        checkPermissionAndFetchData()

        // Asks the review screen for the next question by posting on rxBus rather than calling it
        // directly.
        nextQuestionButton.setOnClickListener {
            rxBus.post(ReviewOP.OP_NEXT)
        }
    }

    /**
     * Runs the consumer only when a course presenter exists.
     */
    private fun onPresenter(consumer: (CoursePresenter) -> Unit) {
        coursePresenter?.let(consumer)
    }

    override fun onPause() {
        // Stops any running practice when the screen leaves the foreground; the resulting state
        // and any error are discarded.
        onPresenter { presenter ->
            presenter.stopPractice()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action1<PracticeState> {}, Action1<Throwable> {})
        }
        super.onPause()
    }

    override fun onDestroy() {
        onPresenter { presenter ->
            presenter.stopPractice()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action1<PracticeState> {}, Action1<Throwable> {})
        }

        super.onDestroy()
    }

    /**
     * The course-level tabs are COURSE, INTRO, LISTEN, PRACTICE and REVIEW. For these, a
     * full-screen fragment is built from the course presenter's mode; if presenterCenter has no
     * course presenter, the fragment is null and nothing is replaced. Any other tab, or a null
     * currentTabType, gets a lesson landscape fragment.
     */
    override fun onLandscape() {
        val fragment: FSFragment? = if (currentTabType?.let { tab ->
                    when(tab) {
                        TabType.COURSE -> true
                        TabType.INTRO -> true
                        TabType.LISTEN -> true
                        TabType.PRACTICE -> true
                        TabType.REVIEW -> true
                        else -> false
                    }
                } ?:false) {
            presenterCenter.coursePresenter?.run {
                createFSFragment(mode)
            }
        } else {
            LandscapeFragment.newInstance(PresenterType.LESSON)
        }
        fragment?.run {  replaceFSFragment(fragment) }

    }

    /**
     * LISTEN mode gives the listen full-screen fragment and PRACTICE the practice one; any other
     * mode gets a course LandscapeFragment.
     */
    private fun createFSFragment(mode:B1Mode):FSFragment =
            if (B1Mode.LISTEN == mode) {
                FSCourseListenFragment.from(FSReason.USER)
            } else if (B1Mode.PRACTICE == mode) {
                FSCoursePracticeFragment.from(FSReason.USER)
            } else {
                LandscapeFragment.newInstance(PresenterType.COURSE)
            }

    /**
     * The offline path parses the local JSON and calls setData with isOfflineMode true. The online
     * path fetches from the API, waits for accompaniments, then calls setData with false. Only the
     * online path turns loading off on error through doOnError; both paths pass errors to onError.
     */
    override fun fetchData() {
        currentTabType = TabType.COURSE
        setLoading(true)
        if (hasOfflineCache()) {
            Timber.v("Load offline cache... type:%s pid:%d", productType.toString(), productId)
            // is offline cache

            getCourseDetail()
                    .compose(bindToLifecycle())
                    .compose(RxUtils.mainAsync())
                    .subscribe(Action1<CourseDetail> { t -> setData(t, true) }, Action1<Throwable> { e -> onError(e) })
        } else {
            apiManager.getCourseDetail(scoreId, courseId)
                    .flatMap { courseDetail -> downloadAccompaniments(courseDetail) }
                    .compose(bindToLifecycle())
                    .compose(RxUtils.mainAsync())
                    .doOnError(Action1<Throwable> { setLoading(false) })
                    .subscribe(Action1<CourseDetail> { courseDetail -> setData(courseDetail, false) }, Action1<Throwable> { e -> onError(e) })
        }
    }

    override fun openMemoEditor() {
        MemoEditorDialog.createWithCourseId(courseId)
                .show(supportFragmentManager, MemoEditorDialog::class.java.simpleName)
    }

    /**
     * Clears tabs and tokens before rebuilding, so calling it again does not duplicate them. Tab 0
     * is the course tab, labelled as a sheet when isSheet is set. Each lesson tab label joins the
     * lesson string and the lesson number with no space: "Lesson" and 3 give "Lesson3".
     */
    @SuppressLint("DefaultLocale")
    private fun setData(courseDetail: CourseDetail, isOfflineMode: Boolean) {
        course = courseDetail
        tabLayout.removeAllTabs()
        lessonPresenterTokens.clear()
        setPublishDate(courseDetail.publishDate)

        val lessons = courseDetail.lessons
        val courseTabText = getString(if (courseDetail.isSheet) R.string.sheet else R.string.course)
        createCustomTab(courseTabText, false)
        // The presenter must exist before the lesson loop, which reads isContentLocked to decide
        // which tabs are locked.
        coursePresenter = presenterCenter.createCoursePresenter(scoreId, courseDetail, isOfflineMode)
        for (lesson in lessons) {
            val tabText = String.format("%s%d", getString(R.string.lesson), lesson.lesson)

            // A lesson tab is shown locked only when the course content is locked and the lesson
            // is not a free trial.
            val isLocked = coursePresenter!!.isContentLocked && !lesson.isFreeTrial
            createCustomTab(tabText, isLocked)
            val p = presenterCenter.createLessonPresenter(lesson)
            lessonPresenterTokens.add(p.token)
        }

        setPublisher(courseDetail.publisher)

        purchaseView.update(courseDetail)
        purchaseView.setRemainCredits(prefsHelper.getUserPoints())
        purchaseView.setOnDownloadClickListener {
            onDownloadableClick(productType, scoreId, courseId)
        }

        // If the device is already in landscape, the full-screen fragment is built now, because
        // the tabs and presenter exist only from this point.
        if (isLandscape) {
            onLandscape()
        }

        // Shows the course fragment and posts COURSE events through TabManager directly; the
        // tabLayout selection itself is not changed here.
        tabManager.setTabIndex(0)
        // Loading is hidden 100 ms after setup instead of immediately.
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .map { false } // hide loading
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Boolean> { this@CourseDetailActivity.setLoading(it) }, RxUtils.silentError())
        debugTextView.text = String.format("type:%s pid:%d", productType.toString(), productId)

        setCharity(courseDetail.isCharity)
        onDataLoaded(JSON.Product.valueOf(courseDetail, scoreId))
    }


    private fun createCustomTab(text:String, locked:Boolean) {
        val tabView = B1TabView.Top(this)
                .apply {
                    setLocked(locked)
                    setText(text)
                }

        val tab = tabLayout.newTab().apply {
            customView = tabView
        }

        tabLayout.addTab(tab)


        // Stores the tab on its parent view so the click listener can read back which tab was
        // tapped. The currently selected tab is passed along with it so that tab can be restored.
        tab.customView?.apply {
            (parent as View).run {
                setTag(R.id.tag, tab)
                setOnClickListener { v->
                    val selectedTab = tabLayout.getTabAt(tabLayout.selectedTabPosition)!!
                    val currentTab = v.getTag(R.id.tag) as TabLayout.Tab
                    onTopTabClicked(selectedTab, currentTab)
                }
            }
        }

    }

    /**
     * Position 0 is the course tab and is always allowed. Lesson tab p maps to lesson index p-1
     * for the free-trial check, so tab 2 checks lesson 1. When purchase is needed, the previously
     * selected tab is selected again, the purchase prompt opens, and its callback reselects that
     * tab once more; otherwise TabManager swaps the content.
     */
    private fun onTopTabClicked(selectedTab: TabLayout.Tab, currentTab: TabLayout.Tab) = currentTab.position.let { position ->
        if (position > 0) {
            val needsPurchase = coursePresenter!!.isContentLocked && !coursePresenter!!.canLessonFreeTrial(position - 1)

            when(needsPurchase) {
                true-> {
                    selectedTab.select()
                    abstractProduct?.run {
                        confirmPurchase(this) { selectedTab.select() }
                    }
                }
                false-> {
                    tabManager.onTabSelected(currentTab)
                }
            }

        } else {
            tabManager.onTabSelected(currentTab)
        }
    }

    /**
     * Example: web host + "/frontend/scores/5/courses/12?lang=" followed by the current language.
     */
    override val shareLink: String get() = prefsHelper.getHostType().webHost + "/frontend/scores/" + scoreId +
            "/courses/" + courseId + "?lang=" + Language.current()

    override fun onPortrait() {
        removeFSFragment()
    }

    override fun toggleLike() {
        // Without a stored token, the user sees the login alert and no API call is made.
        if (TextUtils.isEmpty(prefsHelper.getToken())) {
            userCenter.showRequireLoginAlert(this)
        } else {
            apiManager.toggleLikeCourse(courseId)
                    .compose(bindToLifecycle())
                    .compose(RxUtils.mainAsync())
                    .subscribe(Action1<JSON.LikeResult> { result-> onLike(result) }, RxUtils.silentError())
        }
    }

    /**
     * Does nothing, and never calls the callback, while no course presenter exists. The progress
     * dialog is dismissed on the first emitted state or on error. Reaching IDLE while audio
     * recording is enabled also shows the record-updated toast.
     */
    override fun togglePracticeImpl(callback: Action1<PracticeState>?) {
        if (coursePresenter != null) {
            val dialog = M2GProgressDialog.show(this)
            coursePresenter!!.togglePractice(this, prefsHelper.getUid())
                    .compose(bindToLifecycle())
                    .compose(RxUtils.mainAsync())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(Action1<PracticeState> { dialog.dismiss() })
                    .doOnError(Action1<Throwable> { dialog.dismiss() })
                    .subscribe(Action1<PracticeState> { status ->
                            run {
                                callback?.call(status)
                                if (status === PracticeState.IDLE && prefsHelper.isAudioRecordEnabled()) {
                                    QuickToast.showSuccess(R.string.record_updated)
                                }
                            } }
                            , Action1<Throwable> { e -> onError(e) })
        }
    }

    fun setNextButtonText(title: String) {
        nextQuestionButton.text = title
    }

    /**
     * Turns a tab position into the container fragment and a TabChanged event.
     */
    private inner class TabManager : SimpleTabSelectedListener() {
        override fun onTabSelected(tab: TabLayout.Tab) {
            val index = tab.position
            setTabIndex(index)
        }

        /**
         * Replaces the container fragment. For lesson tabs, it sets the current lesson presenter
         * before posting, so listeners see the matching presenter. The index must lie between 0
         * and the lesson count; anything larger fails on the token lookup.
         */
        internal fun setTabIndex(index: Int) {
            val f = createFragment(index)
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, f)
                    .commit()

            val event: TabChanged
            if (index == 0) {
                setLessonHelpEnabled(false)
                event = TabChanged.create(TabType.COURSE)
            } else {
                setLessonHelpEnabled(true)
                val presenterToken = lessonPresenterTokens[index - 1]
                presenterCenter.setCurrentLessonPresenter(presenterToken)
                event = TabChanged.create(TabType.LESSON, presenterToken)
            }
            // The same event goes to both buses, so listeners on either one are notified.
            EventBus.getDefault().post(event)
            rxBus.post(event)
        }


        /**
         * Position 0 opens the course fragment for storeId; any other position opens the lesson
         * fragment for token position-1.
         */
        private fun createFragment(position: Int): Fragment = if (position == 0) {
                CourseFragment.newInstance(storeId)
            } else {
                LessonFragment.newInstance(lessonPresenterTokens[position - 1])
            }


    }

    /**
     * Emits the course unchanged when an accompaniment file cache is already present. Otherwise it
     * downloads the zip into the cache directory, unzips it into the unzip root and then emits the
     * same course. An IOException from unzipping becomes an error, and a missing cache directory
     * produces a RuntimeException error instead of a download.
     */
    private fun downloadAccompaniments(courseDetail: CourseDetail): Observable<CourseDetail> = run {
        if (AccompanimentSource.isFileCachePresented(this, courseDetail)) {
            Timber.d("伴奏有FileCache,略過下載")
            Observable.just(courseDetail)
        } else {
            val url = courseDetail.accompanimentZipFile
            val dir = CommonUtils.getCacheDir(this)
            dir?.let {
                Timber.d("下載伴奏中:%s", url.toString())
                val unzipDir = CommonUtils.getUnzipRootDir(this)
                apiManager.download(url, it.absolutePath)
                        .flatMap { file ->
                            try {
                                Timber.d("下載伴奏完成：%s", file.absolutePath)
                                Timber.d("解壓縮至:%s", unzipDir!!.absolutePath)
                                CommonUtils.unzip(file, unzipDir)
                                Observable.just(courseDetail)
                            } catch (e: IOException) {
                                e.printStackTrace()
                                Observable.error<CourseDetail>(e)
                            }
                        }
            } ?: Observable.error(RuntimeException("下載伴奏失敗：無法開啟Cache Dir"))

        }
    }

    companion object {
        /**
         * Starts this screen with the extras built by createIntent.
         */
        @JvmStatic fun open(ctx: Context, scoreId: Int, courseId: Int, storeId: Int?) {
            ctx.startActivity(createIntent(ctx, scoreId, courseId, storeId))
        }

        /**
         * Puts score_id and course_id in every intent; store_id is added only when storeId is not
         * null.
         */
        @JvmStatic fun createIntent(ctx: Context, scoreId: Int, courseId: Int, storeId:Int?): Intent = Intent(ctx, CourseDetailActivity::class.java).apply {
                putExtra("score_id", scoreId)
                putExtra("course_id", courseId)
                storeId?.apply{ putExtra("store_id", this)}
        }
    }
}

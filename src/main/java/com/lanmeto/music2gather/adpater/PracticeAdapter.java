/*
 * Shows a paged list of practice sessions, marks the first session of each calendar day as a head
 * cell, offers a multi-select mode, and expands one focused row with an audio control bar. The
 * selection lives in a BehaviorSubject of ids that callers watch through selectionChanges and read
 * through getSelectedIds. Tapping a row toggles its selection in select mode; otherwise it focuses
 * the row if it has a recording. The focused row's bar follows the shared player's streams and
 * sends play, stop, seek and delete events to the Builder's actions with the focused practice.
 * Each state change ends in notifyDataSetChanged, whose rebind attaches or releases bar
 * subscriptions.
 */
package com.lanmeto.music2gather.adpater;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.data.api.model.PaginationItems;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.rx.RxMediaPlayer;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.AudioControlBar;

import hugo.weaving.DebugLog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * The constructor is private, so instances come only from Builder.build.
 */
public class PracticeAdapter extends PaginationAdapter<JSON.Practice> {

    /**
     * Starts as an empty set. toggleSelection changes that same set in place and emits it again,
     * so observers receive one shared instance. setSelectable(false) swaps in a fresh empty set.
     */
    private final BehaviorSubject<Set<Integer>> selectionSubject = BehaviorSubject.create(new HashSet<>());
    /**
     * One default-locale date and time format shared by every row for the datetime text.
     */
    private final static DateFormat sdf = DateFormat.getDateTimeInstance();
    private final RxMediaPlayer player;
    private boolean selectable = false;
    /**
     * Maps each control bar view to the subscriptions tying it to the player and the action
     * handlers. A bar gets an entry when its row is bound as focused, and loses it when that row
     * is rebound unfocused.
     */
    private final Map<View, CompositeSubscription> viewCompositeSubscriptionMap = new HashMap<>();
    /**
     * Holds the ids of practices that start a new day; it is rebuilt on every setPaginationItems.
     */
    private Set<Integer> headSet = new HashSet<>();
    /**
     * Compared by reference in play but by id in bind, so a reloaded object with the same id still
     * shows as focused.
     */
    private JSON.Practice focusedPractice = null;

    /**
     * Any of these may be null when not set on the Builder, so each forwarder below checks before
     * calling.
     */
    private Action1<JSON.Practice> togglePlayAction;
    private Action2<JSON.Practice, Integer> seekPlayAction;
    private Action1<JSON.Practice> stopPlayAction;
    private Action1<JSON.Practice> deleteAction;
    private Action1<JSON.Practice> changePlayAction;

    private PracticeAdapter(@NonNull Builder builder) {
        super(builder.recyclerView, null, builder.onLoadNextAction);
        this.player = builder.player;
        this.togglePlayAction = builder.togglePlayAction;
        this.seekPlayAction = builder.seekPlayAction;
        this.stopPlayAction = builder.stopPlayAction;
        this.deleteAction = builder.deleteAction;
        this.changePlayAction = builder.changePlayAction;
    }

    /**
     * Rebinding collapses the bar on the row that was focused, which also drops that bar's
     * subscriptions.
     */
    public void clearFocusedItem() {
        focusedPractice = null;
        this.notifyDataSetChanged();
    }

    /**
     * Emits true while at least one id is selected. Being a BehaviorSubject, it gives new
     * subscribers the current state at once.
     */
    public Observable<Boolean> selectionChanges() {
        return selectionSubject
                .asObservable()
                .map(ids -> !ids.isEmpty());
    }

    @Override
    public void setPaginationItems(@NonNull PaginationItems<JSON.Practice> paginationItems) {
        super.setPaginationItems(paginationItems, false);

        // Page 1 starts a fresh list, so focus carried over from the old list is dropped.
        if (paginationItems.page == 1) {
            focusedPractice = null;
        }

        /* Marks the first item of each day as a head cell */
        Calendar c = Calendar.getInstance();
        // -1 never equals a day key, so the first non-null item is always a head.
        // The year and day of year are compared, in list order.
        int day = -1;
        // Heads are recomputed over every loaded item, not just the new page. A day that spans a
        // page boundary therefore keeps a single head.
        headSet.clear();
        for (int i = 0, count = this.getItemCount(); i < count; ++i) {
            JSON.Practice item = this.getItem(i);

            // Positions with no practice are skipped and do not reset the running day.
            if (item == null) continue;

            c.setTime(item.getDate());
            // The day of the year is at most 366, so year * 1000 + day gives each calendar day its
            // own key. Only neighbouring items are compared, so a list that is not in date order
            // can hold several heads for one day.
            int key = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
            if (day != key) {
                day = key;
                headSet.add(item.getId());
            }
        }

        this.notifyDataSetChanged();
    }

    @NonNull
    public List<Integer> getSelectedIds() {
        // Returns a copy, so callers cannot change the live selection set.
        Set<Integer> value = selectionSubject.getValue();
        return new ArrayList<>(value);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Leaving select mode clears the selection, so selectionChanges reports false. Entering
        // select mode keeps whatever ids were already there.
        if (!selectable) {
            selectionSubject.onNext(new HashSet<>());
        }
        this.notifyDataSetChanged();
    }

    private boolean isSelected(int id) {
        return selectionSubject.getValue().contains(id);
    }

    /**
     * Adds the id if it is absent and removes it if present, then re-emits the set so
     * selectionChanges recomputes.
     */
    private void toggleSelection(int id) {
        Set<Integer> value = selectionSubject.getValue();

        if (value.contains(id)) {
            value.remove(id);
        } else {
            value.add(id);
        }

        selectionSubject.onNext(value);
        this.notifyDataSetChanged();
    }

    private void play(@NonNull JSON.Practice practice) {
        // Tapping the already focused object again does not fire changePlayAction a second time;
        // it only rebinds.
        if (this.focusedPractice != practice) {
            this.focusedPractice = practice;

            if (changePlayAction != null)
                changePlayAction.call(this.focusedPractice);
        }

        // The rebind moves the bar from the previously focused row to this one.
        this.notifyDataSetChanged();
    }

    /**
     * Does nothing if the bar is already subscribed, so rebinding the focused row does not
     * subscribe it twice. Player updates are moved to the main thread because they set view state.
     */
    private void takeAudioControlBar(AudioControlBar audioControlBar) {
        if (viewCompositeSubscriptionMap.containsKey(audioControlBar)) return;

        CompositeSubscription sub = new CompositeSubscription();

        sub.add(player.positionChanges().observeOn(AndroidSchedulers.mainThread()).subscribe(audioControlBar::setPosition, RxUtils.silentError()));
        sub.add(player.durationChanges().observeOn(AndroidSchedulers.mainThread()).subscribe(audioControlBar::setDuration, RxUtils.silentError()));
        sub.add(player.stateChanges().observeOn(AndroidSchedulers.mainThread()).subscribe(audioControlBar::setState, RxUtils.silentError()));
        // These bar events call the forwarders below, which act on whichever practice is focused
        // when the event fires.
        sub.add(audioControlBar.didTogglePlay().subscribe(this::toggleAudioPlay, RxUtils.silentError()));
        sub.add(audioControlBar.didClickStop().subscribe(this::stopAudioPlay, RxUtils.silentError()));
        sub.add(audioControlBar.didMoveSeeker().subscribe(this::seekAudio, RxUtils.silentError()));
        sub.add(audioControlBar.didTapDelete().subscribe(this::deleteAudio, RxUtils.silentError()));

        viewCompositeSubscriptionMap.put(audioControlBar, sub);
    }

    /**
     * Unsubscribing detaches the bar from both the player and the handlers; for a bar that was
     * never taken this does nothing.
     */
    private void dropAudioControlBar(AudioControlBar audioControlBar) {
        if (!viewCompositeSubscriptionMap.containsKey(audioControlBar)) return;

        CompositeSubscription sub = viewCompositeSubscriptionMap.get(audioControlBar);
        sub.unsubscribe();

        viewCompositeSubscriptionMap.remove(audioControlBar);
    }

    @DebugLog
    private void stopAudioPlay(Void aVoid) {
        if (focusedPractice != null && stopPlayAction != null)
            stopPlayAction.call(focusedPractice);
    }

    /**
     * The progress value from the bar goes to seekPlayAction unchanged.
     */
    private void seekAudio(int progress) {
        if (focusedPractice != null && seekPlayAction != null)
            seekPlayAction.call(focusedPractice, progress);
    }

    @DebugLog
    private void toggleAudioPlay(Void aVoid) {
        if (focusedPractice != null && togglePlayAction != null)
            togglePlayAction.call(focusedPractice);
    }

    private void deleteAudio(Void aVoid) {
        if (focusedPractice != null && deleteAction != null)
            deleteAction.call(focusedPractice);
    }

    /**
     * attachToRoot is false because RecyclerView attaches the cell itself; passing the parent
     * still applies its layout params.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_practice, parent, false);
        return new PracticeViewHolder(v);
    }

    /**
     * Pairs the item with its head flag, looked up by id in the set built in setPaginationItems.
     */
    @Override
    protected void onBindItemViewHolder(@NonNull JSON.Practice item, @NonNull RecyclerView.ViewHolder holder) {
        final PracticeAdapter.PracticeItemWrapper wrapper
                = new PracticeAdapter.PracticeItemWrapper(item, headSet.contains(item.getId()));
        ((PracticeAdapter.PracticeViewHolder) holder).bind(wrapper);
    }


    /**
     * Holder for one practice cell; the whole row is the click target.
     */
    class PracticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set on every bind; onClick reads it to know which practice the row shows.
         */
        private PracticeAdapter.PracticeItemWrapper item;

        @BindView(R.id.selection_mark_container)
        View selectionMarkContainer;
        @BindView(R.id.selection_mark)
        ImageView selectionMark;
        @BindView(R.id.head)
        View headView;
        @BindView(R.id.head_day)
        TextView headDayTextView;
        @BindView(R.id.head_month)
        TextView headMonthTextView;
        @BindView(R.id.practice_duration)
        TextView practiceDurationTextView;
        @BindView(R.id.practice_datetime)
        TextView practiceDateTimeTextView;
        @BindView(R.id.has_record_file)
        View recordIconView;
        @BindView(R.id.audio_control_bar)
        AudioControlBar audioControlBar;
        @BindView(R.id.divider)
        View dividerView;

        @BindDrawable(R.drawable.icon_checkbox_normal)
        Drawable nonSelectedIcon;
        @BindDrawable(R.drawable.icon_checkbox_focus)
        Drawable selectedIcon;

        PracticeViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the annotated views and drawables before the click listener is attached.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * Holders are recycled, so every visibility is reset first. Without that, a reused holder
         * would keep the head, checkbox or bar of the row it showed before.
         */
        void bind(@NonNull PracticeAdapter.PracticeItemWrapper practice) {

            this.item = practice;
            this.headView.setVisibility(View.INVISIBLE);
            this.selectionMarkContainer.setVisibility(View.GONE);

            if (PracticeAdapter.this.selectable) {
                this.selectionMarkContainer.setVisibility(View.VISIBLE);
                this.selectionMark.setImageDrawable(nonSelectedIcon);
                if (PracticeAdapter.this.isSelected(practice.practice.getId()))
                    this.selectionMark.setImageDrawable(selectedIcon);
            }

            if (practice.isHead) {
                this.headView.setVisibility(View.VISIBLE);
                this.headDayTextView.setText(CommonUtils.getHeadDayText(practice.practice.getDate()));
                this.headMonthTextView.setText(CommonUtils.getMonthAbbre(headView.getContext(), practice.practice.getDate()));
            }

            // The stored duration is divided by 1000 before it is formatted.
            String duration = CommonUtils.formatPracticeDuration(practice.practice.getPracticeDuration() / 1000);
            this.practiceDurationTextView.setText(duration);
            this.practiceDateTimeTextView.setText(sdf.format(practice.practice.getDate()));

            this.recordIconView.setVisibility(View.INVISIBLE);
            if (practice.practice.hsaRecord())
                this.recordIconView.setVisibility(View.VISIBLE);

            this.audioControlBar.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);

            // Focus is matched by id, not by reference, so the row stays expanded after a reload
            // that yields new objects.
            if (PracticeAdapter.this.focusedPractice != null
                    && PracticeAdapter.this.focusedPractice.getId() == practice.getPracticeId()) {

                // The focused row shows the bar where the other rows show the divider.
                this.audioControlBar.setVisibility(View.VISIBLE);
                PracticeAdapter.this.takeAudioControlBar(this.audioControlBar);
            } else {

                this.dividerView.setVisibility(View.VISIBLE);
                // Rebinding a holder as unfocused releases its bar, in case it was focused before
                // being recycled.
                PracticeAdapter.this.dropAudioControlBar(this.audioControlBar);
            }
        }

        @Override
        public void onClick(View v) {
            // In select mode any row toggles its selection. Otherwise only rows with a recording
            // take focus, and other rows ignore the click.
            if (PracticeAdapter.this.selectable)
                PracticeAdapter.this.toggleSelection(item.practice.getId());
            else if (this.item.practice.hsaRecord())
                PracticeAdapter.this.play(item.practice);
        }
    }

    /**
     * Carries a practice together with whether it heads its day, for one bind call.
     */
    private final class PracticeItemWrapper {
        public final JSON.Practice practice;
        final boolean isHead;

        PracticeItemWrapper(@NonNull JSON.Practice practice, boolean isHead) {
            this.practice = practice;
            this.isHead = isHead;
        }

        int getPracticeId() {
            return this.practice.getId();
        }
    }

    /**
     * The RecyclerView and the player are required by the constructor. Every action is optional:
     * one left unset stays null, and its events are ignored by the adapter.
     */
    public static final class Builder {
        private RxMediaPlayer player;
        private RecyclerView recyclerView;

        private Action1<Integer> onLoadNextAction;

        private Action2<JSON.Practice, Integer> seekPlayAction;
        private Action1<JSON.Practice> togglePlayAction;
        private Action1<JSON.Practice> stopPlayAction;
        private Action1<JSON.Practice> deleteAction;
        private Action1<JSON.Practice> changePlayAction;

        public Builder(@NonNull RecyclerView view, RxMediaPlayer player) {
            this.player = player;
            this.recyclerView = view;
        }

        @NonNull
        public Builder setTogglePlayAction(@NonNull Action1<JSON.Practice> togglePlayAction) {
            this.togglePlayAction = togglePlayAction;
            return this;
        }

        @NonNull
        public Builder setChangePlayAction(@NonNull Action1<JSON.Practice> changePlayAction) {
            this.changePlayAction = changePlayAction;
            return this;
        }

        @NonNull
        public Builder setStopPlayAction(@NonNull Action1<JSON.Practice> stopPlayAction) {
            this.stopPlayAction = stopPlayAction;
            return this;
        }

        @NonNull
        public Builder setOnLoadNextAction(@NonNull Action1<Integer> onLoadNextAction) {
            this.onLoadNextAction = onLoadNextAction;
            return this;
        }

        @NonNull
        public Builder setSeekPlayAction(@NonNull Action2<JSON.Practice, Integer> action) {
            this.seekPlayAction = action;
            return this;
        }

        @NonNull
        public Builder setDeleteAction(@NonNull Action1<JSON.Practice> deleteAction) {
            this.deleteAction = deleteAction;
            return this;
        }

        @NonNull
        public PracticeAdapter build() {
            return new PracticeAdapter(this);
        }
    }
}

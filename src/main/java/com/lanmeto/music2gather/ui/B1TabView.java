/*
 * Defines tab views that show a label twice and can swap the second label for a lock container.
 * The base class turns setLocked into lock or unlock. The Middle and Top variants differ only in
 * the layout they inflate, and each binds its own views right after inflating.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;

public abstract class B1TabView extends FrameLayout {

    /**
     * Inflates the middle tab layout. All three constructors end in the three-argument one, so
     * binding runs exactly once per instance.
     */
    public static final class Middle extends B1TabView {

        @BindView(R.id.text_1) TextView textView1;
        @BindView(R.id.text_2) TextView textView2;
        @BindView(R.id.lock_container) View lockContainer;

        public Middle(Context context) {
            this(context, null);
        }

        public Middle(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public Middle(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            inflate(context, R.layout.tab_b1_middle, this);
            ButterKnife.bind(this);
        }

        /**
         * Both text views get the same string, and the lock state decides whether the second one
         * shows.
         */
        public void setText(String text){
            textView1.setText(text);
            textView2.setText(text);
        }

        /**
         * Locking hides the second label with GONE, so it takes no space, and shows the lock
         * container in its place. unlock reverses both.
         */
        public void lock(){
            textView2.setVisibility(GONE);
            lockContainer.setVisibility(VISIBLE);
        }

        public void unlock(){
            textView2.setVisibility(VISIBLE);
            lockContainer.setVisibility(GONE);
        }
    }

    /**
     * Same behavior as Middle, but built from the top tab layout.
     */
    public static final class Top extends B1TabView {

        @BindView(R.id.text_1) TextView textView1;
        @BindView(R.id.text_2) TextView textView2;
        @BindView(R.id.lock_container) View lockContainer;

        public Top(Context context) {
            this(context, null);
        }

        public Top(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public Top(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            inflate(context, R.layout.tab_b1_top, this);
            ButterKnife.bind(this);
        }

        public void setText(String text){
            textView1.setText(text);
            textView2.setText(text);
        }

        public void lock(){
            textView2.setVisibility(GONE);
            lockContainer.setVisibility(VISIBLE);
        }

        public void unlock(){
            textView2.setVisibility(VISIBLE);
            lockContainer.setVisibility(GONE);
        }
    }

    public B1TabView(Context context) {
        super(context);
    }

    public B1TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public B1TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Dispatches to the subclass. Calling it twice with the same value just reapplies the same
     * visibilities.
     */
    public void setLocked(boolean locked){
        if(locked) lock();
        else unlock();
    }

    public abstract void setText(String text);
    public abstract void lock();
    public abstract void unlock();
}

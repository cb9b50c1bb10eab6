package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.helper.CommonUtils;

import rx.Observable;

/**
 * A one-line search field. textChanges reports every edit, didSearch the text submitted with the
 * keyboard's search action. The hint can be given in XML as android:hint.
 */
public class SearchBar extends LinearLayout {
    private static final int[] ATTRS = {android.R.attr.hint};

    private final EditText editText;
    private final Observable<String> searches;

    public SearchBar(@NonNull Context context) {
        this(context, null);
    }

    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_search_bar, this);
        editText = findViewById(R.id.search_edit_text);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            CharSequence hint = a.getText(0);
            if (hint != null) editText.setHint(hint);
            a.recycle();
        }

        // RxTextView.editorActions owns the single OnEditorActionListener of the field, so it is
        // made once and shared by every subscriber.
        searches = RxTextView.editorActions(editText, actionId -> actionId == EditorInfo.IME_ACTION_SEARCH)
                .filter(actionId -> actionId == EditorInfo.IME_ACTION_SEARCH)
                .map(actionId -> getText())
                .share();
    }

    public void setHint(@StringRes int resId) {
        editText.setHint(resId);
    }

    public void setHint(@Nullable CharSequence hint) {
        editText.setHint(hint);
    }

    /**
     * Emits the current text on subscription and after each change, on the main thread.
     */
    @NonNull
    public Observable<CharSequence> textChanges() {
        return RxTextView.textChanges(editText);
    }

    /**
     * Emits the text (which may be empty) each time the search action is pressed.
     */
    @NonNull
    public Observable<String> didSearch() {
        return searches;
    }

    @NonNull
    public String getText() {
        return editText.getText().toString();
    }

    public void setText(@NonNull String text) {
        editText.setText(text);
    }

    /**
     * Appends to the current text and leaves the cursor after it.
     */
    public void appendText(@NonNull String text) {
        editText.append(text);
        editText.setSelection(editText.length());
    }

    public void hideKeyboard() {
        editText.clearFocus();
        CommonUtils.hideKeyboard(getContext(), editText);
    }
}

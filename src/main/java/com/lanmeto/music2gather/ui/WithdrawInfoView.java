/*
 * A compound LinearLayout that inflates the withdraw-info layout into itself. It exposes setters
 * for the title, currency, summary number and colour, a date range, the loading indicator and
 * coin-versus-currency display, plus an Rx stream of action-button clicks. Every constructor
 * chains to the three-argument one, which inflates and binds the fields, so any setter is usable
 * right after construction. Some setters use the bound fields; others look the child up by id on
 * each call.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.jakewharton.rxbinding.view.RxView;

import java.text.DateFormat;
import java.util.Date;

import rx.Observable;

public class WithdrawInfoView extends LinearLayout {
  @BindView(R.id.action) Button actionButton;
  @BindView(R.id.summary) TextView summaryTextView;
  @BindView(R.id.duration) TextView durationTextView;
  @BindView(R.id.coin_icon) ImageView coinImageView;
  @BindView(R.id.currency) TextView currencyTextView;
  @BindView(R.id.loading) View loadingView;

  public WithdrawInfoView(Context context) {
    this(context, null);
  }

  public WithdrawInfoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WithdrawInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    View rootView = inflate(context, R.layout.view_withdraw_info, this);
    ButterKnife.bind(this, rootView);
  }

  /**
   * Resets to the currency text being shown, then swaps when true, so exactly one of the coin icon
   * and the currency text is visible.
   */
  public void setCoinIcon(boolean hasCoinIcon) {
    coinImageView.setVisibility(GONE);
    currencyTextView.setVisibility(VISIBLE);
    if (hasCoinIcon) {
      coinImageView.setVisibility(VISIBLE);
      currencyTextView.setVisibility(GONE);
    }
  }

  /**
   * Hiding uses INVISIBLE rather than GONE, so the loading view keeps its layout space and the
   * surrounding layout does not shift.
   */
  public void setLoading(boolean isLoading) {
    loadingView.setVisibility(INVISIBLE);
    if (isLoading) {
      loadingView.setVisibility(VISIBLE);
    }
  }

  public void setTitle(String title) {
    TextView titleTextView = ButterKnife.findById(this, R.id.title);
    titleTextView.setText(title);
  }

  public void setCurrency(String currency) {
    TextView currencyTextView = ButterKnife.findById(this, R.id.currency);
    currencyTextView.setText(currency);
  }

  public void setButtonText(@StringRes int textResId) {
    Button button = ButterKnife.findById(this, R.id.action);
    button.setText(textResId);
  }

  public void setButtonText(String text) {
    Button button = ButterKnife.findById(this, R.id.action);
    button.setText(text);
  }

  /**
   * The int is shown as its decimal text, for example 42 shows "42"; it is not looked up as a
   * string resource.
   */
  public void setSummary(int summaryString) {
    summaryTextView.setText(String.valueOf(summaryString));
  }

  public void setSummaryTextColor(@ColorInt int colorInt) {
    summaryTextView.setTextColor(colorInt);
  }

  /**
   * Both dates use the default-locale date style and are joined by a bare hyphen with no spaces.
   */
  public void setDuration(@NonNull Date startDate, @NonNull Date endDate) {
    DateFormat dateFormat = DateFormat.getDateInstance();
    String start = dateFormat.format(startDate);
    String end = dateFormat.format(endDate);
    durationTextView.setText(start + "-" + end);
  }

  /**
   * Emits one null item for each click while subscribed, through a click listener that RxBinding
   * sets on the button.
   */
  @NonNull
  public Observable<Void> didClickAction() {
    return RxView.clicks(actionButton);
  }
}

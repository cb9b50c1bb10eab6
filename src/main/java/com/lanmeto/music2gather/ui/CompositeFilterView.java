/*
 * A filter bar with three filter labels and a sort icon, where each label switches to a red
 * "selected" text once its filter holds an id of zero or more. Filter ids live only in this view:
 * setters store the id and restyle the matching label, getters read it back, and the string-keyed
 * getFilterId and setFilterId route "motivation", "instrument" and "genre" to them. Taps are
 * exposed as click Observables for callers; this class itself changes no id on a tap.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.options.SortType;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;

public class CompositeFilterView extends LinearLayout {
  /**
   * Ids start at -1, nothing chosen, which matches the default labels of the layout.
   */
  private int motivationId = -1;
  private int instrumentId = -1;
  private int genreId = -1;

  @BindView(R.id.sort_icon)
  ImageView sortIconView;

  @BindView(R.id.motivation_text)
  TextView motivationTextView;

  @BindView(R.id.instrument_text)
  TextView instrumentTextView;

  @BindView(R.id.genre_text)
  TextView genreTextView;

  @BindColor(R.color.grey_64)
  int grey64Color;

  @BindColor(R.color.key_red)
  int keyRedColor;

  @BindString(R.string.filter_motivation)
  String motivationText;

  @BindString(R.string.filter_instruments)
  String instrumentsText;

  @BindString(R.string.filter_genre)
  String genreText;

  @BindString(R.string.filter_motivation_selected)
  String selectedMotivationText;

  @BindString(R.string.filter_instrument_selected)
  String selectedInstrumentText;

  @BindString(R.string.filter_genre_selected)
  String selectedGenreText;

  public CompositeFilterView(@NonNull Context context) {
    this(context, null);
  }

  public CompositeFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CompositeFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    ButterKnife.bind(this, inflate(context, R.layout.view_composite_filters, this));
  }

  /**
   * Any other type, or a null one, returns -1, the same value as no choice made.
   */
  public int getFilterId(@NonNull String filterType) {
    if ("motivation".equals(filterType)) {
      return getMotivationId();
    } else if ("instrument".equals(filterType)) {
      return getInstrumentId();
    } else if ("genre".equals(filterType)) {
      return getGenreId();
    }
    return -1;
  }

  public int getMotivationId() {
    return motivationId;
  }

  public int getInstrumentId() {
    return instrumentId;
  }

  public int getGenreId() {
    return genreId;
  }

  @NonNull
  public Observable<Void> didTapMotivation() {
    // Each call looks the row up by id and returns a fresh click stream; the motivation row is the
    // view with id filter_lesson_for.
    return RxView.clicks(ButterKnife.findById(this, R.id.filter_lesson_for));
  }

  @NonNull
  public Observable<Void> didTapInstrument() {
    return RxView.clicks(ButterKnife.findById(this, R.id.filter_instruments));
  }

  @NonNull
  public Observable<Void> didTapGenre() {
    return RxView.clicks(ButterKnife.findById(this, R.id.filter_genre));
  }

  @NonNull
  public Observable<Void> didTapSorting() {
    return RxView.clicks(ButterKnife.findById(this, R.id.sort_by_publish_date));
  }

  public void setSortType(@NonNull SortType sortType) {
    final int drawable;
    // Compared by reference, so a null sort type, like any value other than the two orders, gets
    // the neutral arrow.
    if (SortType.ASCENDING == sortType) {
      drawable = R.drawable.icon_arrow_drop_up;
    } else if (SortType.DESCENDING == sortType) {
      drawable = R.drawable.icon_arrow_drop_down;
    } else {
      drawable = R.drawable.icon_arrow_drop_normal;
    }
    sortIconView.setImageResource(drawable);
  }

  public void setMotivationId(int motivationId) {
    this.motivationId = motivationId;
    // Negative ids restore the grey default label; 0 or above, e.g. setMotivationId(3), shows the
    // selected text in key red.
    if (motivationId < 0) {
      motivationTextView.setText(motivationText);
      motivationTextView.setTextColor(grey64Color);
    } else {
      motivationTextView.setTextColor(keyRedColor);
      motivationTextView.setText(selectedMotivationText);
    }
  }

  /**
   * Unknown types are ignored; a null id throws NullPointerException when unboxed for the int
   * setter.
   */
  public void setFilterId(String filterType, Integer id) {
    if ("motivation".equals(filterType)) {
      setMotivationId(id);
    } else if ("instrument".equals(filterType)) {
      setInstrumentId(id);
    } else if ("genre".equals(filterType)) {
      setGenreId(id);
    }
  }

  public void setInstrumentId(int instrumentId) {
    this.instrumentId = instrumentId;
    if (instrumentId < 0) {
      // Passing true means deselect: negative ids get the default label, others the selected one,
      // as in the other two setters but through the static helper.
      setInstrumentSelected(instrumentTextView, true);
    } else {
      setInstrumentSelected(instrumentTextView, false);
    }
  }

  public void setGenreId(int genreId) {
    this.genreId = genreId;
    if (genreId < 0) {
      genreTextView.setText(genreText);
      genreTextView.setTextColor(grey64Color);
    } else {
      genreTextView.setText(selectedGenreText);
      genreTextView.setTextColor(keyRedColor);
    }
  }

  /**
   * Uses string resource ids and parsed colours instead of this view's bound fields, so it can
   * style any TextView without an instance.
   */
  public static void setInstrumentSelected(TextView instrumentTextView, boolean unselect) {
    if (unselect) {
      instrumentTextView.setText(R.string.filter_instruments);
      instrumentTextView.setTextColor(getDeselectedColor());
    } else {
      instrumentTextView.setText(R.string.filter_instrument_selected);
      instrumentTextView.setTextColor(getSelectedColor());
    }
  }

  /**
   * Colours come from fixed hex strings, not from the colour resources bound above.
   */
  public static int getSelectedColor() {
    return Color.parseColor("#fe3824");
  }

  public static int getDeselectedColor() {
    return Color.parseColor("#646464");
  }
}

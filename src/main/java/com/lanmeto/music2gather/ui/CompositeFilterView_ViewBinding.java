/*
 * Binds CompositeFilterView's four views by id, then resolves its two colours and six strings from
 * the source view's context. unbind nulls only the four view fields; the colour and string fields
 * keep the values set here.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class CompositeFilterView_ViewBinding implements Unbinder {
  private CompositeFilterView target;

  @UiThread
  public CompositeFilterView_ViewBinding(CompositeFilterView target) {
    this(target, target);
  }

  @UiThread
  public CompositeFilterView_ViewBinding(CompositeFilterView target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the named class, naming the
    // field in the message.
    target.sortIconView = Utils.findRequiredViewAsType(source, R.id.sort_icon, "field 'sortIconView'", ImageView.class);
    target.motivationTextView = Utils.findRequiredViewAsType(source, R.id.motivation_text, "field 'motivationTextView'", TextView.class);
    target.instrumentTextView = Utils.findRequiredViewAsType(source, R.id.instrument_text, "field 'instrumentTextView'", TextView.class);
    target.genreTextView = Utils.findRequiredViewAsType(source, R.id.genre_text, "field 'genreTextView'", TextView.class);
    // Resources are read once here, so the bound texts and colours only change if binding runs
    // again.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.keyRedColor = ContextCompat.getColor(context, R.color.key_red);
    target.grey64Color = ContextCompat.getColor(context, R.color.grey_64);
    target.motivationText = res.getString(R.string.filter_motivation);
    target.instrumentsText = res.getString(R.string.filter_instruments);
    target.genreText = res.getString(R.string.filter_genre);
    target.selectedMotivationText = res.getString(R.string.filter_motivation_selected);
    target.selectedInstrumentText = res.getString(R.string.filter_instrument_selected);
    target.selectedGenreText = res.getString(R.string.filter_genre_selected);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompositeFilterView target = this.target;
    // Calling unbind a second time throws because the first call dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sortIconView = null;
    target.motivationTextView = null;
    target.instrumentTextView = null;
    target.genreTextView = null;
  }
}

/*
 * A filter picker that offers price choices, rebuilt from a Context on every start. newInstance
 * sets the selected item id on the inherited adapter.
 */
package com.lanmeto.music2gather.fragments;

import com.lanmeto.music2gather.data.store.FilterItem;

public class PriceFilterPicker extends AbstractFilterPicker {

  public static PriceFilterPicker newInstance(int itemId) {
    PriceFilterPicker instance = new PriceFilterPicker();
    instance.adapter.setItemId(itemId);
    return instance;
  }


  @Override
  public void onStart() {
    super.onStart();
    adapter.setItems(FilterItem.createPriceItems(getContext()));
  }
}

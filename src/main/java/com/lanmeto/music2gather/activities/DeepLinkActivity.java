/*
 * Passes itself to a DeepLinkDelegate built with AppDeepLinkModuleLoader, then finishes straight
 * away. It therefore shows no screen of its own and handles exactly one dispatch per launch.
 */
package com.lanmeto.music2gather.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanmeto.music2gather.helper.AppDeepLinkModuleLoader;

/**
 * The starting activity to handle deep link.
 */
public class DeepLinkActivity extends AppCompatActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    new DeepLinkDelegate(new AppDeepLinkModuleLoader()).dispatchFrom(this);
    // finish runs after dispatchFrom returns, so this activity does not stay on the back stack
    // behind whatever the dispatch opened.
    finish();
  }
}

/*
 * An activity passes itself to dispatchFrom, which is the only public entry. The call runs in
 * order: findEntry, then merging the parameters, then building the target intent, then starting
 * it. Every return goes through createResultAndNotify. A listener on the local broadcast therefore
 * hears about each returned outcome, successful or not, once per call. The only state is the
 * loader list, which is fixed at construction.
 */
package com.lanmeto.music2gather.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkHandler;
import com.airbnb.deeplinkdispatch.DeepLinkResult;
import com.airbnb.deeplinkdispatch.DeepLinkUri;
import com.airbnb.deeplinkdispatch.Parser;
import com.lanmeto.music2gather.helper.AppDeepLinkModuleLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * In the form deeplinkdispatch-processor 3.1.1 generates for a @DeepLinkHandler activity: looks
 * the intent's URI up in the module loaders and starts the matching activity (CLASS entries) or
 * the Intent/TaskStackBuilder a static method returns (METHOD entries). Path and query
 * parameters go in as String extras, with DeepLink.URI, DeepLink.IS_DEEP_LINK and
 * DeepLink.REFERRER_URI; the outcome is also broadcast locally under DeepLinkHandler.ACTION.
 */
public final class DeepLinkDelegate {
  /**
   * Log tag for the warning written when a path parameter and a query parameter share a name.
   */
  private static final String TAG = "DeepLinkDelegate";

  /**
   * Holds the one module loader given to the constructor. findEntry takes the first match in list
   * order.
   */
  private final List<? extends Parser> loaders;

  public DeepLinkDelegate(AppDeepLinkModuleLoader appDeepLinkModuleLoader) {
    this.loaders = Collections.singletonList(appDeepLinkModuleLoader);
  }

  /**
   * Returns the first non-null entry any loader parses from the URI string, or null if none
   * matches.
   */
  private DeepLinkEntry findEntry(String uriString) {
    for (Parser loader : loaders) {
      DeepLinkEntry entry = loader.parseUri(uriString);
      if (entry != null) {
        return entry;
      }
    }
    return null;
  }

  /**
   * A null activity throws. A missing URI, an unmatched URI, or a missing or failing method ends
   * in an unsuccessful result instead of an exception.
   */
  public DeepLinkResult dispatchFrom(Activity activity) {
    if (activity == null) {
      throw new NullPointerException("activity == null");
    }
    Intent sourceIntent = activity.getIntent();
    Uri uri = sourceIntent != null ? sourceIntent.getData() : null;
    // A null intent and an intent with no data both land here. The result's URI is null and the
    // broadcast's EXTRA_URI is an empty string.
    if (uri == null) {
      return createResultAndNotify(activity, false, null, "No Uri in given activity's intent.");
    }
    String uriString = uri.toString();
    DeepLinkEntry entry = findEntry(uriString);
    if (entry == null) {
      return createResultAndNotify(activity, false, uri, "No registered entity to handle deep link: " + uriString);
    }

    // Path parameters come from the matched entry's template. The query loop below writes into
    // this same map.
    Map<String, String> parameterMap = entry.getParameters(uriString);
    DeepLinkUri deepLinkUri = DeepLinkUri.parse(uriString);
    // Query values overwrite path values of the same name, and for a repeated key the last value
    // wins. For example, ?a=1&a=2 leaves a=2 and logs a warning on the second value.
    for (String queryParameter : deepLinkUri.queryParameterNames()) {
      for (String queryParameterValue : deepLinkUri.queryParameterValues(queryParameter)) {
        if (parameterMap.containsKey(queryParameter)) {
          Log.w(TAG, "Duplicate parameter name in path and query param: " + queryParameter);
        }
        parameterMap.put(queryParameter, queryParameterValue);
      }
    }
    // Written after the query loop, so it replaces any query parameter that has the same key.
    parameterMap.put(DeepLink.URI, uriString);
    // Copies the source extras into a new Bundle so the string puts below don't change the source
    // intent's extras. Parameters override extras with the same key.
    Bundle parameters = sourceIntent.getExtras() != null ? new Bundle(sourceIntent.getExtras()) : new Bundle();
    for (Map.Entry<String, String> parameterEntry : parameterMap.entrySet()) {
      parameters.putString(parameterEntry.getKey(), parameterEntry.getValue());
    }

    try {
      Class<?> c = entry.getActivityClass();
      Intent newIntent;
      TaskStackBuilder taskStackBuilder = null;
      if (entry.getType() == DeepLinkEntry.Type.CLASS) {
        newIntent = new Intent(activity, c);
      } else {
        // A METHOD entry names a static method taking (Context) or (Context, Bundle).
        Object result;
        try {
          // The (Context) form is tried first. Only when it doesn't exist is the (Context, Bundle)
          // form called with the merged parameters. If neither exists, the exception from the
          // second lookup reaches the catch below.
          Method method = c.getMethod(entry.getMethod(), Context.class);
          result = method.invoke(c, activity);
        } catch (NoSuchMethodException exception) {
          Method method = c.getMethod(entry.getMethod(), Context.class, Bundle.class);
          result = method.invoke(c, activity, parameters);
        }
        // Only the top intent of the stack gets the deep-link extras. editIntentAt edits it in
        // place, so startActivities carries them. An empty stack fails here.
        if (result instanceof TaskStackBuilder) {
          taskStackBuilder = (TaskStackBuilder) result;
          if (taskStackBuilder.getIntentCount() == 0) {
            return createResultAndNotify(activity, false, uri, "Could not deep link to method: " + entry.getMethod() + " intents length == 0");
          }
          newIntent = taskStackBuilder.editIntentAt(taskStackBuilder.getIntentCount() - 1);
        } else {
          newIntent = (Intent) result;
        }
      }
      // Action and data come from the source intent only where the new intent left them unset.
      if (newIntent.getAction() == null) {
        newIntent.setAction(sourceIntent.getAction());
      }
      if (newIntent.getData() == null) {
        newIntent.setData(sourceIntent.getData());
      }
      // A (Context, Bundle) method has already seen these parameters as its argument. They are
      // added again here as extras.
      newIntent.putExtras(parameters);
      newIntent.putExtra(DeepLink.IS_DEEP_LINK, true);
      newIntent.putExtra(DeepLink.REFERRER_URI, uri);
      // When this activity was started for a result, the result is forwarded to the original
      // caller. setFlags replaces any flags the method set.
      if (activity.getCallingActivity() != null) {
        newIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
      }
      if (taskStackBuilder != null) {
        taskStackBuilder.startActivities();
      } else {
        activity.startActivity(newIntent);
      }
      // Success here means the start call returned, not that the target activity handled the link.
      return createResultAndNotify(activity, true, uri, null);
    } catch (NoSuchMethodException exception) {
      return createResultAndNotify(activity, false, uri, "Deep link to non-existent method: " + entry.getMethod());
    } catch (IllegalAccessException | InvocationTargetException exception) {
      return createResultAndNotify(activity, false, uri, "Could not deep link to method: " + entry.getMethod());
    }
  }

  /**
   * Broadcasts first, then builds the result. The result's URI string is null when no URI was
   * found.
   */
  private static DeepLinkResult createResultAndNotify(Context context, boolean successful, Uri uri,
      String error) {
    notifyListener(context, !successful, uri, error);
    return new DeepLinkResult(successful, uri != null ? uri.toString() : null, error);
  }

  /**
   * EXTRA_ERROR_MESSAGE is added only on failure. EXTRA_URI falls back to an empty string when the
   * URI is null.
   */
  private static void notifyListener(Context context, boolean isError, Uri uri, String errorMessage) {
    Intent intent = new Intent();
    intent.setAction(DeepLinkHandler.ACTION);
    intent.putExtra(DeepLinkHandler.EXTRA_URI, uri != null ? uri.toString() : "");
    intent.putExtra(DeepLinkHandler.EXTRA_SUCCESSFUL, !isError);
    if (isError) {
      intent.putExtra(DeepLinkHandler.EXTRA_ERROR_MESSAGE, errorMessage);
    }
    // A local broadcast is delivered only to receivers registered in this app's process.
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }
}

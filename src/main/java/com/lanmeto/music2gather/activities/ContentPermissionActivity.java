/*
 * Screen where the user picks who may see a product: all connections, permitted connections only,
 * or only themselves. open puts the product's type code, id and current permission into the
 * intent, and onCreate reads them back and marks the matching option. Tapping an option sends the
 * new value to the API. The stored value and the highlighted option change only after the call
 * succeeds. The screen closes itself whenever the combined login stream reports that the user is
 * logged out.
 */
package com.lanmeto.music2gather.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.options.ProductType;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.M2GProgressDialog;

public class ContentPermissionActivity extends CheckLoginActivity {
  private static final String EXTRA_PERMISSION_TYPE = "permission_type";
  private static final String EXTRA_BUNDLE_ID = "bundle_id";
  private static final String EXTRA_TYPE = "type";

  /**
   * The product must be non-null, and so must its type, because getType().getCode() is called on
   * it. The extras written here are the only input onCreate reads.
   */
  public static void open(Activity activity, JSON.Product product) {
    Intent intent = new Intent(activity, ContentPermissionActivity.class);
    intent.putExtra(EXTRA_TYPE, product.getType().getCode());
    intent.putExtra(EXTRA_BUNDLE_ID, product.getId());
    intent.putExtra(EXTRA_PERMISSION_TYPE, product.getPermission());
    activity.startActivity(intent);
  }

  /**
   * These are filled from the intent in onCreate. If there is no intent they keep their default 0
   * or null.
   */
  private int pid;
  private int permission;
  private ProductType type;
  ImageButton allMyConnectionsButton;
  ImageButton permittedConnectionsButton;
  ImageButton myselfButton;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_content_permission);
    // Binding has to follow setContentView, because ButterKnife looks up the click targets in the
    // layout that was just set.
    ButterKnife.bind(this);
    Intent intent = getIntent();
    if (intent != null) {
      // Missing extras fall back to 0 for all three values.
      type = ProductType.from(intent.getIntExtra(EXTRA_TYPE, 0));
      pid = intent.getIntExtra(EXTRA_BUNDLE_ID, 0);
      // Calls setPermission rather than a plain assignment so the initial value is also
      // highlighted on screen.
      setPermission(intent.getIntExtra(EXTRA_PERMISSION_TYPE, 0));
    }
  }

  @Override protected void onLoginConnectionChanged(@NonNull Change change) {
    // Only logout has an effect here; losing the network while logged in leaves the screen open.
    if (!change.isLoggedIn) {
      finish();
    }
  }

  @OnClick(R.id.all_my_connections) void onAllMyConnectionClick() {
    commitPermission(JSON.Product.ALL_MY_CONNECTIONS);
  }

  @OnClick(R.id.myself_only) void onMyselfOnlyClick() {
    commitPermission(JSON.Product.PERMISSION_MYSELY_ONLY);
  }

  /**
   * Tapping the already selected option opens the friend picker instead of saving again.
   */
  @OnClick(R.id.permitted_connections_only) void onPermittedConnectionsClick() {
    // This compares against the last value confirmed by the server or read from the intent. A
    // request still in flight does not count, so a second tap before it succeeds sends another
    // commit.
    if (permission == JSON.Product.PERMITED_CONNECTIONS) {
      ContentPermissionDetailActivity.Companion.open(this, type, pid);
    } else {
      commitPermission(JSON.Product.PERMITED_CONNECTIONS);
    }
  }

  /**
   * The web editor opens only through the positive button; cancel just dismisses the dialog.
   */
  @OnClick(R.id.advance_edit) void onAdvanceClick() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.will_goto_web_editor);
    builder.setPositiveButton(R.string.action_go, (dialogInterface, i) -> {
      dialogInterface.dismiss();
      CommonUtils.openWeb(this, "http://app.webeditor.example/");
    });
    builder.setNegativeButton(R.string.action_cancel, (dialogInterface, i) -> dialogInterface.dismiss());
    builder.show();
  }

  /**
   * Keeps the value and marks its option as selected.
   */
  private void setPermission(int permissionType) {
    // Exactly one option is selected when the value matches one of the three constants. Any other
    // value, such as the fallback 0 if no constant equals it, leaves all three unselected.
    permission = permissionType;
    findViewById(R.id.all_my_connections).setSelected(permissionType == JSON.Product.ALL_MY_CONNECTIONS);
    findViewById(R.id.permitted_connections_only).setSelected(permissionType == JSON.Product.PERMITED_CONNECTIONS);
    findViewById(R.id.myself_only).setSelected(permissionType == JSON.Product.PERMISSION_MYSELY_ONLY);
  }

  /**
   * Shows a progress dialog and dismisses it on either success or error. Only success calls
   * setPermission, so a failed request keeps the previous selection and passes the error to
   * onError. Tapping the option that is already selected (all connections or myself only) still
   * sends a request.
   */
  private void commitPermission(int newPermission) {
    final ProgressDialog dialog = M2GProgressDialog.show(this);
    getApiManager().setContentPermission(type, pid, newPermission)
        .compose(bindToLifecycle())
        .compose(RxUtils.mainAsync())
        .doOnNext(response -> dialog.dismiss())
        .doOnError(e -> dialog.dismiss())
        .subscribe(response -> setPermission(newPermission), this::onError);
  }
}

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

/**
 * Lets a logged-in user change who can see one product; the screen closes as soon as the user is
 * logged out.
 */
public class ContentPermissionActivity extends CheckLoginActivity {
  private static final String EXTRA_PERMISSION_TYPE = "permission_type";
  private static final String EXTRA_BUNDLE_ID = "bundle_id";
  private static final String EXTRA_TYPE = "type";

  /**
   * Sends the product's type code, id and current permission as extras; onCreate reads them back
   * under the same keys.
   */
  public static void open(Activity activity, JSON.Product product) {
    Intent intent = new Intent(activity, ContentPermissionActivity.class);
    intent.putExtra(EXTRA_TYPE, product.getType().getCode());
    intent.putExtra(EXTRA_BUNDLE_ID, product.getId());
    intent.putExtra(EXTRA_PERMISSION_TYPE, product.getPermission());
    activity.startActivity(intent);
  }

  private int pid;
  private int permission;
  private ProductType type;
  ImageButton allMyConnectionsButton;
  ImageButton permittedConnectionsButton;
  ImageButton myselfButton;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_content_permission);
    ButterKnife.bind(this);
    Intent intent = getIntent();
    // Any missing extra falls back to 0 for the type code, the id and the permission.
    if (intent != null) {
      type = ProductType.from(intent.getIntExtra(EXTRA_TYPE, 0));
      pid = intent.getIntExtra(EXTRA_BUNDLE_ID, 0);
      setPermission(intent.getIntExtra(EXTRA_PERMISSION_TYPE, 0));
    }
  }

  /**
   * A connectivity change alone never closes the screen; only a logout does.
   */
  @Override protected void onLoginConnectionChanged(@NonNull Change change) {
    if (!change.isLoggedIn) {
      finish();
    }
  }

  @OnClick(R.id.all_my_connections) void onAllMyConnectionClick() {
    commitPermission(2);
  }

  @OnClick(R.id.myself_only) void onMyselfOnlyClick() {
  }

  @OnClick(R.id.permitted_connections_only) void onPermittedConnectionsClick() {
  }

  /**
   * Asks for confirmation before leaving the app for the web editor.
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

  private void setPermission(int permissionType) {
  }

  /**
   * The progress dialog is dismissed on success and on error alike; the permission is set locally
   * only after the server accepts it, and errors go to onError.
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

/*
 * Lets the user choose between the camera and the gallery from a popup menu, then loads the chosen
 * image into a view or hands it to a caller's callback. Each menu choice becomes a command that
 * needs write-external-storage permission and goes through PermissionCompatHelper, which runs it
 * at once or queues it until the permission answer comes back. The hosting activity must forward
 * both onRequestPermissionsResult and onActivityResult here. The second passes the returned data
 * to the matching picker, which then reports to the callback the command set on it.
 */
package com.lanmeto.music2gather.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.lanmeto.music2gather.R;
import com.bumptech.glide.Glide;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

import timber.log.Timber;

public class PickImageHelper {
    @NonNull private final Activity activity;
    /**
     * One helper and one picker of each kind are shared by every request. Each command's exec sets
     * its own callback on the shared picker, so the most recent exec decides who receives the
     * result.
     */
    private PermissionCompatHelper permissionCompatHelper;
    private ImagePicker imagePicker;
    private CameraImagePicker cameraImagePicker;

    public PickImageHelper(@NonNull Activity activity) {
        this.activity = activity;
        permissionCompatHelper = new PermissionCompatHelper(activity);
        imagePicker = new ImagePicker(activity);
        imagePicker.allowMultiple();
        cameraImagePicker = new CameraImagePicker(activity);
    }

    public void openDefaultMenu(Context context, View view, @NonNull ImagePickerCallback callback) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        // Item ids other than the two picker entries are ignored. Returning false leaves the click
        // unconsumed.
        popupMenu.setOnMenuItemClickListener(
            item -> {
                if (item.getItemId() == R.id.take_picture) {
                    takePhotoFromCamera(callback);
                } else if (item.getItemId() == R.id.pick_from_gallery) {
                    pickPhotoFromGallery(callback);
                }
                return false;
            });
        // The menu resource must define take_picture and pick_from_gallery, or no click will
        // match.
        popupMenu.inflate(R.menu.menu_pick_photo);
        popupMenu.show();
    }

    /**
     * Same as the callback overload, but the first chosen image is loaded into imageView through
     * the inner Callback.
     */
    public void openDefaultMenu(
        Context context, View view, @NonNull ImageView imageView) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.setOnMenuItemClickListener(
            item -> {
                if (item.getItemId() == R.id.take_picture) {
                    takePhotoFromCamera(imageView);
                } else if (item.getItemId() == R.id.pick_from_gallery) {
                    pickPhotoFromGallery(imageView);
                }
                return false;
            });
        popupMenu.inflate(R.menu.menu_pick_photo);
        popupMenu.show();
    }

    /**
     * Both the camera and gallery commands declare only WRITE_EXTERNAL_STORAGE. If it is missing,
     * the command is queued and exec runs later, from onRequestPermissionsResult.
     */
    private void takePhotoFromCamera(@NonNull ImagePickerCallback callback) {
        TakePhotoFromCamera takePhotoFromCamera = new TakePhotoFromCamera(callback);
        permissionCompatHelper.executeCommandWithPermissionCheck(takePhotoFromCamera);
    }

    private void takePhotoFromCamera(@NonNull ImageView imageView) {
        TakePhotoFromCamera takePhotoFromCamera = new TakePhotoFromCamera(imageView);
        permissionCompatHelper.executeCommandWithPermissionCheck(takePhotoFromCamera);
    }

    private void pickPhotoFromGallery(ImagePickerCallback callback) {
        PickPhotoFromGallery mPickPhotoFromGallery = new PickPhotoFromGallery(callback);
        permissionCompatHelper.executeCommandWithPermissionCheck(mPickPhotoFromGallery);
    }

    private void pickPhotoFromGallery(ImageView imageView) {
        PickPhotoFromGallery mPickPhotoFromGallery = new PickPhotoFromGallery(imageView);
        permissionCompatHelper.executeCommandWithPermissionCheck(mPickPhotoFromGallery);
    }

    /**
     * Must be called from the activity's onRequestPermissionsResult, or queued commands never run
     * after the user grants permission.
     */
    public void onRequestPermissionsResult(
        int requestCode, String[] permissions, int[] grantResults) {
        permissionCompatHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only RESULT_OK results with a picker request code are submitted. A cancelled or unrelated
     * result is dropped, and the callback is never called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                cameraImagePicker.submit(data);
            }
        }
    }

    /**
     * name() only feeds the log line written while permission is requested.
     */
    private class TakePhotoFromCamera extends PermissionCompatHelper.WriteExternalStorageCommand {
        private final ImagePickerCallback callback;

        TakePhotoFromCamera(ImageView imageView) {
            callback = new Callback(imageView);
        }

        TakePhotoFromCamera(ImagePickerCallback callback) {
            this.callback = callback;
        }

        @NonNull
        @Override
        public String name() {
            return TakePhotoFromCamera.class.getSimpleName();
        }

        @Override
        public void exec() {
            // The callback is set immediately before pickImage so that this command's target
            // receives the later submit.
            cameraImagePicker.setImagePickerCallback(callback);
            cameraImagePicker.pickImage();
        }
    }

    private class PickPhotoFromGallery extends PermissionCompatHelper.WriteExternalStorageCommand {
        private final ImagePickerCallback callback;

        PickPhotoFromGallery(ImageView imageView) {
            callback = new Callback(imageView);
        }

        PickPhotoFromGallery(ImagePickerCallback callback) {
            this.callback = callback;
        }

        @NonNull
        @Override
        public String name() {
            return PickPhotoFromGallery.class.getSimpleName();
        }

        @Override
        public void exec() {
            // Multiple selection is applied again before every gallery pick, on top of the
            // constructor call.
            imagePicker.allowMultiple();
            imagePicker.setImagePickerCallback(callback);
            imagePicker.pickImage();
        }
    }

    /**
     * Adapts an ImageView to ImagePickerCallback so the ImageView overloads can share the command
     * classes.
     */
    private class Callback implements ImagePickerCallback {
        private final ImageView target;

        Callback(ImageView target) {
            this.target = target;
        }

        @Override
        public void onImagesChosen(@NonNull List<ChosenImage> list) {
            // An empty list loads nothing. With multiple selection, only the first image is shown
            // and the rest are ignored.
            if (list.size() > 0) {
                ChosenImage image = list.get(0);
                Timber.d("getQueryUri:%s", image.getQueryUri());
                Timber.d("getOriginalPath:%s", image.getOriginalPath());
                Timber.d("getThumbnailPath:%s", image.getThumbnailPath());
                // Glide is bound to the helper's activity, not to the view's context.
                Glide.with(activity).load(image.getQueryUri()).into(target);
            }
        }

        @Override
        public void onError(String s) {
            // Errors are only logged, so the ImageView keeps whatever it showed before.
            Timber.e(s);
        }
    }
}

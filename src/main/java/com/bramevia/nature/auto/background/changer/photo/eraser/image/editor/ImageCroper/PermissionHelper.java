/*
 * Finishes the runtime permission flow for ImageActivity, which forwards each permission result
 * here. A full grant under request code 0 calls pickImage, and one under code 1 calls saveCrop.
 * Other codes and results containing a denial trigger nothing.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.ImageCroper;

import android.Manifest;
import android.os.Build;

import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {

    private static final String[] writePermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] readPermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    // request code 0 loads an image, request code 1 saves the crop
    static void handlePermissionResult(ImageActivity context, int permsRequestCode, int[] grantResults) {

        switch (permsRequestCode) {

            case 0:
                // For apps targeting below Android M, the held permission is checked directly, and
                // handling stops silently if it is missing, before grantResults is consulted.
                if (PermissionUtils.getTargetSdkVersion(context) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(context, readPermissions)) return;
                if (PermissionUtils.verifyPermissions(grantResults)) context.pickImage();
                break;

            case 1:
                if (PermissionUtils.getTargetSdkVersion(context) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(context, writePermissions)) return;
                if (PermissionUtils.verifyPermissions(grantResults)) context.saveCrop();
                break;
        }


    }
}

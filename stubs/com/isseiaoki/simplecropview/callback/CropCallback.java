// Plain stand-in for the crop view library, which is not served by Maven Central.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/**
 * Told the cropped bitmap, or why cropping failed.
 */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}

// Plain stand-in for the crop view library, which is not served by Maven Central.
package com.isseiaoki.simplecropview.b;

import android.graphics.Bitmap;

/**
 * Told the cropped bitmap, or why cropping failed.
 */
public interface b {
    void a(Bitmap bitmap);

    void a(Throwable e);
}

// Plain stand-in for the crop view library, which is not served by Maven Central.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/**
 * Told the Uri the cropped image was written to, or why writing failed.
 */
public interface SaveCallback {
    void onSuccess(Uri saveUri);

    void onError(Throwable e);
}

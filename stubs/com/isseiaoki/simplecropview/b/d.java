// Plain stand-in for the crop view library, which is not served by Maven Central.
package com.isseiaoki.simplecropview.b;

import android.net.Uri;

/**
 * Told the Uri the cropped image was written to, or why writing failed.
 */
public interface d {
    void a(Uri saveUri);

    void a(Throwable e);
}

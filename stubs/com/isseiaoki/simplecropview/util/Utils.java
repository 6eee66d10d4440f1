// Plain stand-in for the crop view library, which is not served by Maven Central.
package com.isseiaoki.simplecropview.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    /**
     * The image Uri a picker returned in its result Intent; this stand-in asks for no persistable
     * permission.
     */
    public static Uri ensureUriPermission(Context context, Intent intent) {
        // The library itself also takes persistable read permission first.
        return intent.getData();
    }
}

// Plain stand-in for the crop view library, which is not served by Maven Central.
package com.isseiaoki.simplecropview.c;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class b {

    /**
     * The image Uri a picker returned in its result Intent.
     */
    public static Uri a(Context context, Intent intent) {
        return intent.getData();
    }
}

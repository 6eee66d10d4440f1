// Plain stand-in for the crop view library, which is not served by Maven Central.
package com.isseiaoki.simplecropview.callback;

/**
 * Told when an image has loaded into the crop view, or why it failed.
 */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}

// Plain stand-in for the crop view library, which is not served by Maven Central.
package com.isseiaoki.simplecropview.b;

/**
 * Told when an image has loaded into the crop view, or why it failed.
 */
public interface c {
    void a();

    void a(Throwable e);
}

/*
 * Stand-in for GStreamer's Android entry point, which is not rebuilt here. init does nothing:
 * the native stand-in (stubs/native/tutorial-4.c) needs no setup.
 */
package org.freedesktop.gstreamer;

import android.content.Context;

public class GStreamer {

    /**
     * This never throws, while GStreamer's own init throws when its native setup fails.
     */
    public static void init(Context context) throws Exception {
    }
}

/*
 * Stand-in for OpenCV's Android loader (not in the served org.bytedeco:opencv): loads that
 * package's native libraries for this machine.
 */
package org.opencv.android;

public class OpenCVLoader {
    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
                loaded = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }
}

// Stand-in for Flutter's PathUtils.
package io.flutter.util;

import android.content.Context;

public final class PathUtils {
    private PathUtils() {
    }

    /** The app's files folder. */
    public static String getFilesDir(Context context) {
        return context.getFilesDir().getPath();
    }
}

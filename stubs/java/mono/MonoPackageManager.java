// Stand-in for Xamarin's MonoPackageManager, which loads the Mono runtime and the app's managed
// code. Here it loads the stand-in's native library (stubs/native/monodroid.c), which plays the
// managed API.
package mono;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class MonoPackageManager {
    private MonoPackageManager() {
    }

    public static void LoadApplication(Context context, ApplicationInfo runtimePackage, String[] apks) {
        System.loadLibrary("monodroid");
    }
}

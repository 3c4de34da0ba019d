package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for u5104, outside code of unknown origin. Neither its caller nor its names say what
 * 三 does, so it does nothing here; getPackageInfo hands on to the PackageManager.
 */
public final class u5104 {

    public static void 三(Object caller) {
    }

    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }
}

package standins;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's OBB storage: an existing file mounts at once under a mount folder
 * that this names, and the listener hears of it later on the main looper, as the platform calls
 * back.
 */
@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager {

    private static final String MOUNT_ROOT = "/mnt/obb/";

    private static final Map<String, String> mounted = new HashMap<>();

    @Implementation
    protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
        // The key is ignored, so an encrypted OBB mounts with any key or none, where the platform
        // needs the key it was encrypted with.
        if (!new File(rawPath).isFile()) {
            throw new IllegalArgumentException("Failed to resolve path: " + rawPath);
        }
        if (mounted.containsKey(rawPath)) {
            post(listener, rawPath, OnObbStateChangeListener.ERROR_ALREADY_MOUNTED);
        } else {
            mounted.put(rawPath, MOUNT_ROOT + new File(rawPath).getName());
            post(listener, rawPath, OnObbStateChangeListener.MOUNTED);
        }
        return true;
    }

    @Implementation
    protected boolean unmountObb(String rawPath, boolean force, OnObbStateChangeListener listener) {
        // force is ignored: any mounted path unmounts at once.
        post(listener, rawPath, mounted.remove(rawPath) != null
                ? OnObbStateChangeListener.UNMOUNTED : OnObbStateChangeListener.ERROR_NOT_MOUNTED);
        return true;
    }

    @Implementation
    protected boolean isObbMounted(String rawPath) {
        return mounted.containsKey(rawPath);
    }

    @Implementation
    protected String getMountedObbPath(String rawPath) {
        return mounted.get(rawPath);
    }

    @Resetter
    public static void reset() {
        mounted.clear();
        ShadowStorageManager.reset();
    }

    private static void post(OnObbStateChangeListener listener, String path, int state) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onObbStateChange(path, state));
    }
}

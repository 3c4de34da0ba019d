package standins;

import android.util.Log;

import com.telridex.TelriDexUtilitiesWithGamesServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game engine's side of the game activity: the native method that the
 * Java side calls is answered here, and the engine only writes to the log that it heard it.
 */
@Implements(TelriDexUtilitiesWithGamesServices.class)
public class ShadowGameEngine extends ShadowNativeActivity {

    private static final String TAG = "GameEngine";

    @Implementation
    protected static void TeOnGooglePlusSignInSucceeded() {
        Log.i(TAG, "heard TeOnGooglePlusSignInSucceeded");
    }
}

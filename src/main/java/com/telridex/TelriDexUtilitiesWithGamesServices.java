/*
 * Adds Google Play Games sign-in and achievements to the base activity through a GameHelper,
 * created in onCreate after the base setup with automatic sign-in turned off and this class as its
 * listener. onStart, onStop and onActivityResult run the base class first, then forward to the
 * helper. Sign-in, sign-out, the sign-in prompt and achievement unlocks are posted to the UI
 * thread through mActivity, so they do nothing before onCreate ends. A successful sign-in reaches
 * native code only after nativeMethodInitialized has been called.
 */
package com.telridex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.google.gameservices.basegameutils.GameHelper;

import unnamed.u5104;

public class TelriDexUtilitiesWithGamesServices extends TelriDexUtilities implements GameHelper.GameHelperListener {

    protected GameHelper mHelper;

    /**
     * Defaults to the games client; the int constructor replaces it before onCreate reads it.
     */
    protected int mRequestedClients = GameHelper.CLIENT_GAMES;
    private String[] mAdditionalScopes;
    /**
     * Assigned last in onCreate; while null, the UI-posting methods do nothing.
     */
    public Activity mActivity = null;
    /**
     * Set by nativeMethodInitialized; while false, sign-in success is not passed to native code
     * and is not replayed later.
     */
    public boolean mNativeMethodInitialized = false;

    /**
     * Constructs the activity with the default client (games).
     */
    public TelriDexUtilitiesWithGamesServices() {
        super();
    }

    /**
     * Constructs the activity with the requested clients.
     *
     * @param requestedClients The requested clients (a combination of CLIENT_GAMES,
     *     CLIENT_PLUS, and CLIENT_APPSTATE).
     */
    public TelriDexUtilitiesWithGamesServices(int requestedClients) {
        super();
        setRequestedClients(requestedClients);
    }

    /**
     * Sets the requested clients. This must be called before onCreate
     * in order to have any effect.
     *
     * @param requestedClients A combination of the flags CLIENT_GAMES, CLIENT_PLUS
     *     and CLIENT_APPSTATE, or CLIENT_ALL to request all available clients.
     */
    protected void setRequestedClients(int requestedClients, String... additionalScopes) {
        this.mRequestedClients = requestedClients;
        this.mAdditionalScopes = additionalScopes;
    }

    /**
     * Base onCreate runs before the helper is built, so activity and the SDK wrappers already
     * exist when setup happens.
     */
    public void onCreate(Bundle b) {

		u5104.三(this);
        
        super.onCreate(b);
        mHelper = new GameHelper(this, mRequestedClients);
        // With zero automatic attempts the helper does not try signing in by itself;
        // signInGamesServices starts it instead.
        mHelper.setMaxAutoSignInAttempts(0);
        mHelper.setup(this);
        
        mActivity = this;
    }

    public void onStart() {
        super.onStart();
        mHelper.onStart(this);
    }

    public void onStop() {
        super.onStop();
        mHelper.onStop();
    }

    /**
     * Forwarded so the helper can finish sign-in resolution flows that come back through an
     * activity result.
     */
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        mHelper.onActivityResult(request, response, data);
    }
    
    public void nativeMethodInitialized(){mNativeMethodInitialized = true;}
    
    public static native void TeOnGooglePlusSignInSucceeded();

    public static native void TeOnGooglePlusSignInFailed();
    
    /**
     * Failures are not forwarded to native code.
     */
    public void onSignInFailed() {
    }
    
    /**
     * Skipped until the native side has called nativeMethodInitialized.
     */
    public void onSignInSucceeded() {
    	if(mNativeMethodInitialized ) {
    		TeOnGooglePlusSignInSucceeded();
    	}
    }
    

    public boolean isSignedIn() {
        return mHelper.isSignedIn();
    }
    

    /**
     * Posted to the UI thread so callers on any thread can use it, since beginUserInitiatedSignIn
     * may show sign-in UI.
     */
    public void signInGamesServices() {
    	if(mActivity != null) {
    		mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                	 TelriDexUtilitiesWithGamesServices.this.mHelper.beginUserInitiatedSignIn();
                }
            });
    	}
    }
    
    /**
     * Runs on the UI thread; if signOut throws SecurityException, the API client is disconnected
     * directly instead.
     */
    public void signOutGamesServices() {
    	if(mActivity != null) {
    		mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // sign out.
                    try {
		                if(isSignedIn()) {
		                	mHelper.signOut();
		                }
		            } catch (SecurityException e) {
		            	mHelper.getApiClient().disconnect();
                    }
                }
            });
    	}
    }
    
    /**
     * Both buttons have blank labels because their look comes from drawables found by name at
     * runtime; a missing drawable gives id 0, which clears the button background. getButton is
     * called after show() because the dialog creates its buttons when first shown. The builder
     * uses the base class's static activity, which onCreate set to this instance.
     */
    public void askForSignInDialog() {
    	if(mActivity != null) {
    		mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
						AlertDialog.Builder mDialog = new AlertDialog.Builder(activity);
						mDialog.setMessage("Would you like to sign in with Google to earn Achievements?").setTitle("Google Play Games");
						mDialog.setNegativeButton(" ", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int id) { 
					        }
					    });
						mDialog.setPositiveButton(" ", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Posts the sign-in as a further UI-thread task.
								signInGamesServices();
							}
						});
						AlertDialog alertDialog = mDialog.create();
						alertDialog.show();
						
						// Changing Buttons Ok / Cancel with Graphic
					    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					    Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					    positiveButton.setBackgroundResource(getResources().getIdentifier("gplussignin_button", "drawable", getPackageName()));
					    negativeButton.setBackgroundResource(getResources().getIdentifier("gplusno_button", "drawable", getPackageName()));
                }
            });
    	}
    	
    }
    
    /**
     * Runs on the caller's thread. When not signed in, or when the helper throws
     * SecurityException, it starts sign-in instead, disconnecting the client first in the
     * exception case.
     */
    public void displayAchievements() {
    	
    	if(isSignedIn()) {
    		try {
    			mHelper.displayAchievements();
    		} catch(SecurityException e) {
                mHelper.getApiClient().disconnect();
                signInGamesServices();
            }
    	} else {
    		signInGamesServices();
    	}
    }
    
    /**
     * id is final so the Runnable can capture it; the connection is checked when the task runs,
     * and the unlock is dropped if the client isn't connected then.
     */
    public void unlockAchievement(final String id) {
    	if(mActivity != null) {
    		mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	if(mHelper.getApiClient().isConnected()) {
                		mHelper.unlockAchievement(id); 
            		}
                }
    		});
    	}
    }
}

/*
 * Native activity that stores its running instance in static fields so static helpers can act on
 * it: back-button handling, storage paths, an error dialog, OBB mounting and access to four SDK
 * wrappers. onCreate fills those fields and creates the ChartBoost, Facebook, Flurry and AdMob
 * wrapper singletons bound to this instance. The static getters rebind a wrapper to the current
 * activity before returning it. onStart may show ChartBoost's more-apps screen once, and onStop
 * caches an interstitial.
 */
package com.telridex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.WindowManager;

import com.valtalor.ase.ASE_AdMob;
import com.valtalor.ase.ASE_ChartBoost;
import com.valtalor.ase.ASE_Facebook;
import com.valtalor.ase.ASE_Flurry;

import java.io.File;

public class TelriDexUtilities extends NativeActivity {

	/**
	 * Set by onCreate or setActivity; backButton, getPackName and mountObbPackage dereference it,
	 * so one of those must have run first.
	 */
	public static Activity activity = null;
	public static AssetManager am;
	
	private final ASE_ChartBoost.ChartBoostEvent ChartBoostEventValues[] = ASE_ChartBoost.ChartBoostEvent.values();
	private final ASE_AdMob.AdMobEvent AdMobEventValues[] = ASE_AdMob.AdMobEvent.values();
	private final ASE_Facebook.FacebookEvent FacebookEventValues[] = ASE_Facebook.FacebookEvent.values();
	
	
	/**
	 * With closeApp true, finishes the activity and then kills the process so the app fully exits;
	 * with false it only sends the user to the home screen and leaves the app running in the
	 * background.
	 */
	public static void backButton(boolean closeApp){
        if(closeApp) { //close app
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else { //send to Android Home Screen
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(startMain);
        }
    }

    /**
     * If getStorageDir throws, the empty string is returned; if only the directory creation
     * throws, the path is still returned. A false result from mkdirs is ignored.
     */
    public static String backupPath(){
    	String finalPath = "";
		try {
			finalPath = getStorageDir(); /*SDCARD*/
			File folder = new File(finalPath);
			folder.mkdirs();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return finalPath;
	}
	/**
	 * Builds and shows the dialog on the caller's thread without switching threads; pressing OK
	 * finishes the activity.
	 */
	public static void errorDialog(String message, String title) {
		AlertDialog.Builder mDialog = new AlertDialog.Builder(activity);
		mDialog.setMessage(message).setTitle(title);
		mDialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		mDialog.create().show();
	}
	
	/**
	 * Rebinds the shared wrapper to the current static activity, which setActivity may have
	 * changed since initAdMob ran; the other three getters do the same for their wrappers, and
	 * each fails if its init method has not run.
	 */
	public static ASE_AdMob getAdMob(){
		pAdmob.SetActivity(activity);
		return pAdmob;
	}
	
	public static ASE_ChartBoost getChartBoost(){
		pChartBoost.SetActivity(activity);
		return pChartBoost;
	}
	
	public static ASE_Facebook getFacebook(){
		pFacebook.SetActivity(activity);
		return pFacebook;
	}
	
	public static  ASE_Flurry getFlurry(){
		pFlurry.SetActivity(activity);
		return pFlurry;
	}

    public static String getPackName(){
        return activity.getPackageName();
    }
	/* get the root of the storage path */ 
    public  static String getStorageDir(){
		return  Environment.getExternalStorageDirectory().getAbsolutePath();
	}
    /**
     * Blocks the caller, polling every 50 ms, until the listener reports a state or the service
     * shows the file mounted, then returns the mounted directory, or the empty string if queueing
     * fails or anything throws. Example: an empty filename, package p and OBB_VERSIONCODE 2 give
     * <external root>/Android/obb/p/main.2.p.obb; a non-empty filename is taken relative to the
     * external root.
     */
    public static String mountObbPackage(String filename){
        String mountedObb = "";
        try{
            Context mContext = activity;
            ObbStateChangeListener obbChangeListener = new ObbStateChangeListener();
            StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);

            String obbFilePath = "";
            if( filename.length() != 0 ){
                obbFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+filename;
            }else{
                obbFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/obb/"+getPackName()+"/main."+Constants.OBB_VERSIONCODE +"."+getPackName()+".obb";
            }

            System.out.println("[mountObbPackage] obb file location : "+obbFilePath);

            // An already mounted copy is force-unmounted first, and its unmount awaited so that
            // neither it nor its callback ends the mount wait below; a failed unmount is only
            // logged and mounting still proceeds.
            if (sm.isObbMounted(obbFilePath) ) {
                System.out.println("[mountObbPackage] unmounting old obb file");
                if( !sm.unmountObb(obbFilePath, true, obbChangeListener) ){
                    System.out.println("[mountObbPackage] unmounting error : "+obbFilePath);
                }else{
                    // Ends when the unmount callback arrives or once the service no longer reports
                    // the file as mounted, whichever comes first.
                    while( obbChangeListener.getState(obbFilePath) == -1 && sm.isObbMounted(obbFilePath) ){
                        Thread.sleep(50);
                    }
                }
                obbChangeListener = new ObbStateChangeListener();
            }

            System.out.println("[mountObbPackage] mounting new obb file");
            // A null key means the OBB is opened without decryption; true only means the mount
            // request was queued, hence the wait below.
            if( sm.mountObb(obbFilePath, null, obbChangeListener) ){
                int state  = obbChangeListener.getState(obbFilePath);
                while( state == -1 && !sm.isObbMounted(obbFilePath) ){
                    System.out.println("[mountObbPackage] obb not mounted yet");
                    Thread.sleep(50);
                    state = obbChangeListener.getState(obbFilePath);
                }
                // ERROR_ALREADY_MOUNTED also counts as mounted. Both branches only log; the return
                // value comes from getMountedObbPath either way.
                if( state == OnObbStateChangeListener.MOUNTED || state == OnObbStateChangeListener.ERROR_ALREADY_MOUNTED ){
                    System.out.println("[mountObbPackage] (state) obb is mounted : " + sm.getMountedObbPath(obbFilePath));
                }else if (sm.isObbMounted(obbFilePath) ) {
                    System.out.println("[mountObbPackage] (storage) obb is mounted : " + sm.getMountedObbPath(obbFilePath));
                }

                // getMountedObbPath gives null when the file isn't mounted, so callers can receive
                // null as well as the empty string.
                mountedObb = sm.getMountedObbPath(obbFilePath);
            }else{
                System.out.println("[mountObbPackage] error while adding obb file to mounting queue");
            }

        } catch (Exception e) {
            System.out.println("[mountObbPackage] Exception catched ! ");
            e.printStackTrace();
        }

        return mountedObb;
    }
	private static ASE_ChartBoost pChartBoost;
	private static ASE_AdMob pAdmob;
	private static ASE_Facebook pFacebook;
	private static  ASE_Flurry pFlurry;

	
	/**
	 * Makes another activity the static target, turns its window fullscreen and refreshes am; the
	 * wrappers are not rebound here but by the getters on their next call.
	 */
	public static void setActivity(Activity mActivity){
		activity = mActivity;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		am = activity.getAssets();
	}
	
	public void initAdMob(){
		pAdmob = ASE_AdMob.Instance();
		pAdmob.SetActivity(this);
	}
	
	public void initChartboost(){
		pChartBoost = ASE_ChartBoost.Instance();
		pChartBoost.SetActivity(this);
	}
	public void initFacebook(){
		pFacebook = ASE_Facebook.Instance();
		pFacebook.SetActivity(this);
	}
	public void initFlurry(){
		pFlurry =  ASE_Flurry.Instance();
		pFlurry.SetActivity(this);
	}
	
	/**
	 * activity and am are set before the wrappers are created, so static helpers called afterwards
	 * act on this instance.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        am = activity.getAssets();
        
        initChartboost();
        initFacebook();
        initFlurry();
        initAdMob();
    }
	
	/**
	 * More apps is shown only while dismissed is false; setting it true stops later starts from
	 * showing it again unless the wrapper clears the flag. The check runs before super.onStart.
	 */
	@Override
    public void onStart()
    {
        if( pChartBoost != null ) {
        	Log.i("TelriDex","APP_CMD_ONSTART_CHARTBOOST");

        	if( !pChartBoost.dismissed) {
            	Log.i("TelriDex","APP_CMD_ONSTART_CHARTBOOST_NOT_DISMISSED");
	            pChartBoost.showMoreApps();
	        	pChartBoost.dismissed = true;
        	}
        }
        super.onStart();
    }
	
	/**
	 * Unlike onStart there is no null check here, so this relies on initChartboost having run in
	 * onCreate.
	 */
	@Override
    public void onStop()
    {
		pChartBoost.cacheInterstitial("");
        super.onStop();
    }
}

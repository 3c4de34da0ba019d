/*
 * Shows AdMob banners and interstitials for a host activity and reports load results through
 * SendMessage using AdMobEvent codes. init stores the publisher ID and test mode, and it must run
 * before createBanner. createBanner builds the ad unit ID and puts a new AdView into a shared
 * RelativeLayout. That layout is added to a normal activity, or for a NativeActivity it is hosted
 * in a PopupWindow. All view work is posted with runOnUiThread, so pAdView, pLayout and
 * pPopupWindow are shared by those tasks and by destroyBanner, onPause and prepLayout.
 * requestInterstital creates the interstitial once and reuses it for later loads;
 * isInterstitalReady and showInterstital query or show it.
 */
package com.valtalor.ase;

import android.app.NativeActivity;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CountDownLatch;

public class ASE_AdMob extends ASE_PluginBase
{
	final static String TAG = "_AdMob";
	/**
	 * Created lazily by Instance on its first call.
	 */
	private static ASE_AdMob				pInstance;
	
	private String				        	sPublisherId = null;
	private boolean                         bIsTesting = false;
	/**
	 * Written by the task that isInterstitalReady posts to the UI thread, and read back on the
	 * calling thread once its latch is released.
	 */
	private boolean							bIsInterstitialReady;
	private InterstitialAd                  pInterstitial = null;
	private AdView                          pAdView = null;
	private RelativeLayout					pLayout;
	private LinearLayout					pMainLayout;
	private PopupWindow						pPopupWindow;
	
	public ASE_AdMob()
	{
		SetMethodName("AdMobEvent");
	}
	
	public static ASE_AdMob Instance()
	{
		if(pInstance == null) pInstance = new ASE_AdMob();
		return pInstance;
	}
	
	/**
	 * The index values match the switch cases in createBanner(String, int, boolean), so both
	 * overloads pick the same size.
	 */
	public enum AdMobBannerType
	{ 
		phone_320x50(0),
		tablet_300x250(1),
		tablet_468x60(2),
		tablet_728x90(3),
		SmartBanner(4);
		private final int index;
		AdMobBannerType(int index) { this.index = index; }
		public int index() { return this.index; }
	}
	
	/**
	 * The index() values are the event codes passed to SendMessage.
	 */
	public enum AdMobEvent
	{ 
		AD_DID_RECEIVED_AD(0),
		AD_FAILED_TO_RECEIVED_AD(1),
        INTERSTITIAL_DID_RECEIVED_AD(2),
        INTERSTITIAL_FAILED_TO_RECEIVED_AD(3);
		private final int index;
		AdMobEvent(int index) { this.index = index; }
		public int index() { return this.index; }
	}
	
	/**
	 * Hashes ANDROID_ID with MD5 and formats the 16-byte digest as 32 uppercase hex digits.
	 * BigInteger with signum 1 keeps the value positive, and %032X restores leading zeros, so a
	 * digest that starts with byte 0x0A gives "0A..." rather than "A...".
	 */
	public String GetAndroidID() 
	{
        String udid = Settings.Secure.getString(GetActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(udid.getBytes(), 0, udid.length());
            udid = String.format("%032X", new BigInteger(1, digest.digest()));
        }
        catch (NoSuchAlgorithmException e)
        {
            // When MD5 is not available, the first 32 characters of the raw ID are used instead.
            udid = udid.substring(0, 32);
        }

        return udid;
    }
	
	/**
	 * Must be called before createBanner; while the publisher ID is null, createBanner logs and
	 * returns without doing anything.
	 */
	public void init(String sPublisherId, boolean bIsTesting)
	{
		this.sPublisherId = sPublisherId;
		this.bIsTesting = bIsTesting;
	}

    public void createBanner(final String sAdUnitId, final int bannerType, final boolean bannerOnBottom)
    {
    	if(sPublisherId == null) 
    	{
    		Log.i("ASE_AdMob", "You cannot request a banner without first calling init!");
    		return;
    	}
    	
    	// Tack on sAdUnitId to sPublisherId
    	final String finalAdUnitId;
    	// A null or empty unit ID uses the publisher ID alone; otherwise publisher "P" and unit
    	// "U" give "P/U".
    	if(sAdUnitId == null || sAdUnitId.isEmpty()) finalAdUnitId = sPublisherId;
    	else finalAdUnitId = sPublisherId + "/" + sAdUnitId;
    	
    	// Everything below touches views, so it runs on the UI thread, reading the captured final
    	// values there.
    	GetActivity().runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	// First, check if we already have an ad
        		if(pAdView != null) destroyBanner();
        		
        		// Create a new ad view
        		pAdView = new AdView(GetActivity());
        		
        		// Set the ad unit ID. All publishers are required to set the ad unit ID before calling the loadAd() method on an AdView object.
        		pAdView.setAdUnitId(finalAdUnitId);
        		
        		// Size of ad
        	    switch(bannerType)
        	    {
        		    case 0: pAdView.setAdSize(AdSize.BANNER);  			 break; // 320x50   Standard Banner for Phones and Tablets
        		    case 1: pAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);  break; // 300x250  IAB Medium Rectangle for Phones and Tablets

        		    // The following sizes are only suggested for tablets. Check that the parent is large enough to contain these!
        		    case 2: pAdView.setAdSize(AdSize.FULL_BANNER);       break; // 468x60   IAB Full-Size Banner for Tablets
        		    case 3: pAdView.setAdSize(AdSize.LEADERBOARD);       break; // 728x90   IAB Leaderboard for Tablets
        		    // Phones and Tablets
        		    case 4: pAdView.setAdSize(AdSize.SMART_BANNER);      break; // Smart Banner for Phones and Tablets
        	    }
            	
        	    // prepLayout creates pLayout, or detaches the existing one from its old host,
        	    // before it is added again here.
        	    prepLayout(bannerOnBottom);
				pLayout.addView(pAdView);

                // A NativeActivity hosts the banner in a PopupWindow anchored to a new
                // LinearLayout content view; any other activity gets pLayout added on top of its
                // existing content.
                if(GetActivity() instanceof NativeActivity)
                {
					// Smart banners span the full width; fixed sizes take the dp dimensions from
					// the switch below, in pixels for this screen's density.
					if(bannerType == AdMobBannerType.SmartBanner.index())
						pPopupWindow = new PopupWindow(null, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					else
					{
						pPopupWindow = new PopupWindow(null, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						int iWidth = 0;
						int iHeight = 0;
						
						switch(bannerType)
		        	    {
		        		    case 0: iWidth = 320; iHeight = 50;  break;
		        		    case 1: iWidth = 300; iHeight = 250; break; 
		        		    case 2: iWidth = 468; iHeight = 60;  break;
		        		    case 3: iWidth = 728; iHeight = 90;  break;
		        	    }
						// Density converts dp to pixels, so case 0 at density 2.0 gives a popup of
						// 640 by 100 pixels; a bannerType with no case keeps 0 by 0.
						float fDensity = GetActivity().getResources().getDisplayMetrics().density;
						pPopupWindow.setWidth((int) (iWidth * fDensity));
        		        pPopupWindow.setHeight((int) (iHeight * fDensity));
					}
					
					pMainLayout = new LinearLayout(GetActivity());
					pLayout.setPadding(0,0,0,0);
					ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
					params.setMargins(0,0,0,0);
					// Replaces the activity's content with an empty LinearLayout whose only role
					// is to anchor showAtLocation.
					GetActivity().setContentView(pMainLayout, params);
					
                	pPopupWindow.setContentView(pLayout);
					int iGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	                if(bannerOnBottom) iGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					// Places the popup at the top or bottom centre of the window, matching the
					// gravity that prepLayout set on pLayout.
					pPopupWindow.showAtLocation( pMainLayout, iGravity, 0, 0);
                	pPopupWindow.update();
                }
                else
                {
        	        // Normal activity addition
        	        GetActivity().addContentView(pLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                }

                // A previous destroyBanner leaves pLayout GONE, so it is made visible again here.
                pLayout.setVisibility(View.VISIBLE);
        		
        		// Make request
				refreshAd();
				
				// Set the AdListener
				pAdView.setAdListener(new AdListener() 
				{
	                @Override
	                public void onAdFailedToLoad(int errorCode) 
	                {
	                    // The error code is passed through as the message text, for example "3".
	                    SendMessage(AdMobEvent.AD_FAILED_TO_RECEIVED_AD.index(), String.valueOf(errorCode));
	                    Log.d("ASE_AdMob", "onFailedToReceiveAd. errorCode: " + String.valueOf(errorCode));
	                }
	
	                @Override
	                public void onAdLoaded() 
	                {
						// Makes pLayout remeasure and redraw now that the banner has content; the
						// null check covers a layout that has not been created.
						GetActivity().runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								if(pLayout != null)
								{
									pLayout.invalidate();
									pLayout.requestLayout();
								}
							}
						});

	                	SendMessage( AdMobEvent.AD_DID_RECEIVED_AD.index(), "");
	                    Log.d("ASE_AdMob", "adView: onReceiveAd");
	                }
				});
            }
        });
    }
	
    /**
     * Enum overload that forwards the type's index to the int version.
     */
    public void createBanner(final String sAdUnitId, final AdMobBannerType eType, final boolean bannerOnBottom)
    {
    	createBanner(sAdUnitId, eType.index(), bannerOnBottom);
    }
	
	/**
	 * Clears pLayout's children but keeps pLayout and any popup. When called from createBanner's
	 * UI task, runOnUiThread runs this immediately because the caller is already on the UI thread.
	 * As a result, pAdView is nulled before the new AdView is assigned rather than after it.
	 */
	public void destroyBanner() 
	{
		if(pAdView != null) 
		{
			GetActivity().runOnUiThread(new Runnable() 
        	{
				public void run() 
				{
					pLayout.removeAllViews();
    	            pLayout.setVisibility(View.GONE);
                    pAdView = null;
                }
			});
		}
	}
	
	/**
	 * Dismisses only the popup used for a NativeActivity; nothing in this class shows the banner
	 * again until createBanner runs.
	 */
	public void onPause()
	{
        if(pPopupWindow != null)
        {
        	pPopupWindow.dismiss();
			pPopupWindow = null;
        }
	}
	
	/**
	 * Before pLayout is reused, it must leave its old host: the FrameLayout parent in a normal
	 * activity, or the popup for a NativeActivity. Android throws when a view that still has a
	 * parent is added again.
	 */
	protected void prepLayout(boolean bOnBottom)
	{
		if(pLayout == null)
		{
			pLayout = new RelativeLayout(GetActivity());
		}
		else
        {
            if( !(GetActivity() instanceof NativeActivity) )
            {
			    FrameLayout parent = (FrameLayout)pLayout.getParent();
			    if(parent != null) parent.removeView(pLayout);
            }
            else
            {
                if(pPopupWindow != null)
                {
                    pPopupWindow.dismiss();
                	pPopupWindow = null;
                }
            }
		}
		
		int g = Gravity.TOP | Gravity.CENTER_HORIZONTAL; 
		if(bOnBottom) g = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		pLayout.setGravity(g);
	}
	
	/**
	 * Posts a load to the UI thread, and does nothing until a banner exists. In test mode the
	 * hashed device ID is registered as a test device.
	 */
	public void refreshAd()
	{
		if(pAdView != null)
		{
			GetActivity().runOnUiThread(new Runnable() 
            {
				public void run() 
				{
					if(bIsTesting)
					{
						AdRequest adRequest = new AdRequest.Builder().addTestDevice( GetAndroidID() ).build();
						pAdView.loadAd(adRequest);
					} 
					else
					{
						AdRequest adRequest = new AdRequest.Builder().build();
						pAdView.loadAd(adRequest);
					}
	            }
			});
		}
	}
	
	/**
	 * The InterstitialAd and its listener are created only on the first call; later calls reuse
	 * them, keeping the first unit ID, and simply load again.
	 */
	public void requestInterstital(final String interstitialUnitId)
	{
		GetActivity().runOnUiThread(new Runnable() 
        {
        	public void run() 
        	{
        		if(pInterstitial == null)
				{
					pInterstitial = new InterstitialAd(GetActivity());
					pInterstitial.setAdUnitId(interstitialUnitId);
				
					pInterstitial.setAdListener(new AdListener() 
					{
	        		    @Override
	        		    public void onAdFailedToLoad(int errorCode) 
	        		    {
	        		    	SendMessage(AdMobEvent.INTERSTITIAL_FAILED_TO_RECEIVED_AD.index(), String.valueOf(errorCode));
	        		        Log.d("ASE_AdMob", "interstitial onFailedToReceiveAd. errorCode: " + String.valueOf(errorCode));
	        		    }

	        		    @Override
	        		    public void onAdLoaded() 
	        		    {
	        		    	SendMessage( AdMobEvent.INTERSTITIAL_DID_RECEIVED_AD.index(), "");
	        		        Log.d("ASE_AdMob", "interstitial: onReceiveAd");
	        		    }
					});
				}
				
				if(bIsTesting)
				{
					AdRequest adRequest = new AdRequest.Builder().addTestDevice( GetAndroidID() ).build();
					pInterstitial.loadAd(adRequest);
				} 
				else
				{
					AdRequest adRequest = new AdRequest.Builder().build();
					pInterstitial.loadAd(adRequest);
				}
        	}
		});
    }
	
    /**
     * Shows the ad only if a load has completed; otherwise it does nothing and sends no event.
     */
    public void showInterstital()
    {
    	if(pInterstitial != null)
    	{
	    	GetActivity().runOnUiThread(new Runnable() 
	        {
	        	public void run() 
	        	{
	        		if(pInterstitial.isLoaded())
	        		{
	        			pInterstitial.show();
	        		}
	        	}
	    	});
    	}
    }

    /**
     * Blocks the caller until the UI thread has answered. When called on the UI thread,
     * runOnUiThread runs the check inline, so the latch is already released. Returns false when no
     * interstitial has been requested.
     */
    public boolean isInterstitalReady()
    {
    	boolean bInterstitialReady = false;
    	if(pInterstitial != null)
    	{
    		// isLoaded() is queried on the UI thread; the shared flag carries the result back once
    		// the latch shows that it has run.
    		bIsInterstitialReady = false;
    		final CountDownLatch pDone = new CountDownLatch(1);
	    	GetActivity().runOnUiThread(new Runnable() 
	        {
	        	public void run() 
	        	{
	        		bIsInterstitialReady = pInterstitial.isLoaded();
	        		pDone.countDown();
	        	}
	    	});
	    	// On interrupt the thread's interrupt flag is restored, and the method returns
	    	// whatever bIsInterstitialReady holds, which may still be the false set above.
	    	try { pDone.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	    	
	    	bInterstitialReady = bIsInterstitialReady;
    	}
    	
    	return bInterstitialReady;
    }
}

/*
 * Connects the Chartboost SDK to the plugin base. Public methods post SDK calls to the UI thread,
 * and the ChartboostDelegate callbacks report interstitial and More Apps events through
 * SendMessage using ChartBoostEvent codes. init must run first, because every other method either
 * checks pChartboost or dereferences it. init starts the session and then calls onStart. The
 * should* callbacks answer the SDK from flags set by setInterstitialRules and setMoreAppsRules,
 * while dismissed and bInterstitialShowPending track an interstitial started by showInterstitial.
 */
package com.valtalor.ase;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

public class ASE_ChartBoost extends ASE_PluginBase implements ChartboostDelegate 
{
	final static String TAG = "_ChartBoost";
	public boolean dismissed = true; // Cleared while an interstitial is being shown, set again when it is dismissed or fails to load.
	private static ASE_ChartBoost pInstance;
	/**
	 * Defaults to true, so interstitials are requested and displayed until setInterstitialRules
	 * changes the flags.
	 */
	private boolean	bInterstitalShouldRequest = true;
	private boolean bInterstitalShouldDisplay = true;
	private boolean bMoreAppsShouldRequest = true;
	private boolean bMoreAppsShouldDisplay = true;
	private boolean bInterstitialShowPending = false; // Set from showInterstitial until the impression shows or fails to load.
	private Chartboost pChartboost = null;
	
	public ASE_ChartBoost()
	{
		pInstance = null;
		SetMethodName("ChartBoostEvent");
	}
	
	public static ASE_ChartBoost Instance()
	{
		if(pInstance == null) pInstance = new ASE_ChartBoost();
		return pInstance;
	}
	
	public enum ChartBoostEvent
	{ 
        CBEVENT_INTERSTITIAL_DISMISS(0),
        CBEVENT_INTERSTITIAL_CLOSE(1),
        CBEVENT_INTERSTITIAL_CLICK(2),
		CBEVENT_INTERSTITIAL_LOADFAIL(3),
        CBEVENT_MOREAPPS_DISMISS(4),
        CBEVENT_MOREAPPS_CLOSE(5),
        CBEVENT_MOREAPPS_CLICK(6),
		CBEVENT_MOREAPPS_LOADFAIL(7);
		private final int index;
		ChartBoostEvent(int index) { this.index = index; }
		public int index() { return this.index; }
	}
	
	/**
	 * Sets up the SDK on the UI thread. onStart's task is queued after this one, or runs after it
	 * inline when called on the UI thread, so pChartboost is set by the time onStart uses it.
	 */
	public void init(String sAppId, String sAppSignature)
	{
		GetActivity().runOnUiThread(new Runnable() 
        {
        	public void run() 
        	{
				pChartboost = Chartboost.sharedChartboost();
				pChartboost.onCreate( GetActivity(), sAppId, sAppSignature, ASE_ChartBoost.this );
				
				pChartboost.setImpressionsUseActivities(true);
				
				pChartboost.startSession();
        	}
		});
		
		onStart();
	}
	
	/**
	 * A null or empty location uses the SDK's default-location overload; the call is a no-op until
	 * init has set pChartboost.
	 */
	public void cacheInterstitial(final String sLocation)
	{
		if(pChartboost != null)
		{
			GetActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if(sLocation != null && sLocation.length() > 0)
						pChartboost.cacheInterstitial(sLocation);
					else
						pChartboost.cacheInterstitial();
				}
			});
		}
	}
	
	@Override
	public void didCacheInterstitial(String sLocation) 
	{
	}
	
	public void cacheMoreApps()
	{
		if(pChartboost != null)
		{
			GetActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					pChartboost.cacheMoreApps();
				}
			});
		}
	}
	
	@Override
	public void didCacheMoreApps() 
	{
	}
	
	@Override
	public void didClickInterstitial(String sLocation) 
	{
		SendMessage(ChartBoostEvent.CBEVENT_INTERSTITIAL_CLICK.index(), sLocation);
	}
	
	@Override
	public void didClickMoreApps() 
	{
		SendMessage(ChartBoostEvent.CBEVENT_MOREAPPS_CLICK.index(), "");
	}
	
	@Override
	public void didCloseInterstitial(String sLocation) 
	{
		SendMessage(ChartBoostEvent.CBEVENT_INTERSTITIAL_CLOSE.index(), sLocation);
	}
	
	@Override
	public void didCloseMoreApps() 
	{
		SendMessage(ChartBoostEvent.CBEVENT_MOREAPPS_CLOSE.index(), "");
	}
	
	@Override
	public void didDismissInterstitial(String sLocation) 
	{
		dismissed = true;
		SendMessage(ChartBoostEvent.CBEVENT_INTERSTITIAL_DISMISS.index(), sLocation);
	}
	
	@Override
	public void didDismissMoreApps() 
	{
		SendMessage(ChartBoostEvent.CBEVENT_MOREAPPS_DISMISS.index(), "");
	}
	
	@Override
	public void didFailToLoadInterstitial(String sLocation) 
	{
		// A shown interstitial that fails to load is never dismissed, so dismissed is set here.
		if(bInterstitialShowPending)
		{
			bInterstitialShowPending = false;
			dismissed = true;
		}
		// The event is sent for every load failure, including cache-only ones, while the flags
		// change only for a pending show.
		SendMessage(ChartBoostEvent.CBEVENT_INTERSTITIAL_LOADFAIL.index(), sLocation);
	}
	
	@Override
	public void didFailToLoadMoreApps() 
	{
		SendMessage(ChartBoostEvent.CBEVENT_MOREAPPS_LOADFAIL.index(), "");
	}
	
	@Override
	public void didFailToLoadUrl(String sLocation)
	{
	}
	
	@Override
	public void didShowInterstitial(String sLocation)
	{
		// The impression is now on screen, so the pending show is over; dismissed stays false
		// until didDismissInterstitial.
		bInterstitialShowPending = false;
	}
	
	@Override
	public void didShowMoreApps() 
	{
	}
	
	/**
	 * Returns the same flag for every location.
	 */
	@Override
	public boolean shouldDisplayInterstitial(String sLocation) 
	{
		return bInterstitalShouldDisplay;
	}
	
	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() 
	{
		return true;
	}
	
	@Override
	public boolean shouldDisplayMoreApps() 
	{ 
		return bMoreAppsShouldDisplay; 
	}
	
	@Override
	public boolean shouldRequestInterstitial(String sLocation) 
	{ 
		return bInterstitalShouldRequest; 
	}
	
	@Override
	public boolean shouldRequestInterstitialsInFirstSession() 
	{ 
		return true; 
	}
	
	@Override
	public boolean shouldRequestMoreApps() 
	{ 
		return bMoreAppsShouldRequest; 
	}
	
	/**
	 * sLocation does not affect the stored flags, which apply to all locations alike.
	 */
	public void setInterstitialRules(String sLocation, boolean bInterstitalShouldRequest, boolean bInterstitalShouldDisplay)
	{
		this.bInterstitalShouldRequest = bInterstitalShouldRequest;
		this.bInterstitalShouldDisplay = bInterstitalShouldDisplay;
	}
	
	public void setMoreAppsRules(boolean bMoreAppsShouldRequest, boolean bMoreAppsShouldDisplay)
	{
		this.bMoreAppsShouldRequest = bMoreAppsShouldRequest;
		this.bMoreAppsShouldDisplay = bMoreAppsShouldDisplay;
	}
	
	public void showInterstitial(final String sLocation)
	{
		if(pChartboost != null)
		{
			GetActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					// Cleared before showing, so it stays false until didDismissInterstitial, or
					// didFailToLoadInterstitial for this show, sets it again.
					ASE_ChartBoost.this.dismissed = false;
					// Marks that a later load failure belongs to this show.
					bInterstitialShowPending = true;
					if(sLocation != null && sLocation.length() > 0)
						pChartboost.showInterstitial(sLocation);
					else
						pChartboost.showInterstitial();
				}
			});
		}
	}
	
	public void showMoreApps()
	{
		if(pChartboost != null)
		{
			GetActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					pChartboost.showMoreApps();
				}
			});
		}
	}
	
	/**
	 * This method and the lifecycle forwards below dereference pChartboost without a check, so
	 * init must have run first.
	 */
	public void onBackPressed()
	{
		GetActivity().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				pChartboost.onBackPressed();
			}
		});
	}
	
	public void onDestroy()
	{
		GetActivity().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				pChartboost.onDestroy( GetActivity() );
			}
		});
	}
	
	public void onStart()
	{
		GetActivity().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				pChartboost.onStart( GetActivity() );
			}
		});
	}
	
	public void onStop()
	{
		GetActivity().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				pChartboost.onStop( GetActivity() );
			}
		});
	}
}

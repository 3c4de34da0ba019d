/*
 * Runs a Facebook SDK login or permission request for the game from a short-lived activity.
 * onCreate reads the intent extras and either opens a session or asks the active one for more
 * publish or read permissions, and onActivityResult hands the returned result to the active
 * session and closes the proxy.
 */
package com.valtalor.ase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;

import java.util.Arrays;
import java.util.List;

public class ASE_FacebookProxyActivity extends Activity
{
	final static String TAG = "ASE_Facebook-Proxy";

	public static final String REAUTH_KEY 				= "isReauthorization";
	public static final String IS_PUBLISH_PERMISSIONS_KEY 		= "isRequestingPublishPermissions";
	public static final String PERMISSIONS_KEY 			= "permissions";
	public static final String DEFAULT_AUDIENCE_KEY 	= "audience";

	/**
	 * The bundle passed in is the intent extras, not saved state, so the publish flag is read from
	 * the same extras as the permissions. A session is created first only when none is active.
	 */
	private void openSession(final Bundle savedInstanceState) 
	{
		final Session.OpenRequest pRequest = new Session.OpenRequest(this);
		// PERMISSIONS_KEY must hold a String[], since any other type fails this cast.
		pRequest.setPermissions(
			Arrays.asList(
				(String[]) getIntent().getExtras().get(PERMISSIONS_KEY)
				)
			);

		pRequest.setCallback(ASE_Facebook.Instance());
					
		if (Session.getActiveSession() == null) 
		{
			Session.setActiveSession(new Session.Builder(this).build());
		}
		
		if (savedInstanceState.getBoolean(IS_PUBLISH_PERMISSIONS_KEY)) 
		{
			Session.getActiveSession()
				.openForPublish(pRequest);
		}
		else
		{
			Session.getActiveSession()
				.openForRead(pRequest);
		}
	}

	/**
	 * Assumes an active session already exists, because unlike openSession this path creates none.
	 */
	private void reauthorizeWithNewPublishPermissions(
		final Bundle savedInstanceState)
	{
		final String sDefaultAudience = savedInstanceState.getString(DEFAULT_AUDIENCE_KEY);
		final List<String> pPermissions = Arrays.asList(
			(String[]) getIntent().getExtras().get(PERMISSIONS_KEY)
			);

		Session.NewPermissionsRequest pReqNewPermissions = new Session.NewPermissionsRequest(this, pPermissions);
		// The audience string must match a SessionDefaultAudience constant name exactly, or
		// valueOf throws.
		pReqNewPermissions.setDefaultAudience(SessionDefaultAudience.valueOf(sDefaultAudience));

		Session.getActiveSession()
			.requestNewPublishPermissions(pReqNewPermissions);
	}

	private void reauthorizeWithNewReadPermissions(
		final Bundle savedInstanceState) 
	{
		final List<String> pPermissions = Arrays.asList(
			(String[]) getIntent().getExtras().get(PERMISSIONS_KEY)
			);

		Session.NewPermissionsRequest pReqNewPermissions = new Session.NewPermissionsRequest(this, pPermissions);
		
		Session.getActiveSession()
			.requestNewReadPermissions(pReqNewPermissions);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.i(TAG, "proxy onActivityResult intercepted. resultCode: "+resultCode);

		// Passing the result on lets the session complete the pending open or permission request
		// before finish() closes this proxy.
		Session.getActiveSession()
			.onActivityResult(this, requestCode, resultCode, data);

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Log.i(TAG, "launching proxy Activity to intercept SSO login");

		if (getIntent().getExtras().getBoolean(REAUTH_KEY))
		{
			if (getIntent().getExtras().getBoolean(IS_PUBLISH_PERMISSIONS_KEY))
			{
				reauthorizeWithNewPublishPermissions(getIntent().getExtras());
			}
			else
			{
				reauthorizeWithNewReadPermissions(getIntent().getExtras());
			}
		} 
		else
		{
			openSession(getIntent().getExtras());
		}
	}
}

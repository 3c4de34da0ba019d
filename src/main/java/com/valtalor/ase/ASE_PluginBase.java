/*
 * Holds the activity, callback and target names that plugin wrappers share. Subclasses reach the
 * activity through GetActivity and report events through SendMessage.
 */
package com.valtalor.ase;

import android.app.Activity;

public class ASE_PluginBase
{
	protected static final String PRE_TAG = "ASE";

	protected Activity pActivity;

	private String sGameObjectName;
	private String sMethodName;

	private ASE_Callback pCbk;

	public ASE_PluginBase()
	{
		sGameObjectName = "";
		sMethodName = "";
		pActivity = null;
		pCbk = null;
	}

	/**
	 * Unlike the no-argument constructor, this leaves the game object and method names null until
	 * their setters run.
	 */
	public ASE_PluginBase(Activity pActivity)
	{
		this.pActivity = pActivity;
		this.pCbk = null;
	}

	public Activity GetActivity()
	{
		return this.pActivity;
	}

	public void SendMessage(int msgID, String msg)
	{
		// If no callback has been set, messages are dropped without notice.
		if (pCbk != null)
			pCbk.SendMessage(msgID, msg);
	}

	public void SetActivity(Activity pActivity)
	{
		this.pActivity = pActivity;
	}

	public void SetCallback(ASE_Callback pCbk)
	{
		this.pCbk = pCbk;
	}

	public void SetGameObjectName(String gameObjectName)
	{
		this.sGameObjectName = gameObjectName;
	}

	public void SetMethodName(String methodName)
	{
		this.sMethodName = methodName;
	}
}

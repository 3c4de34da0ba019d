/*
 * Exposes FlurryAgent analytics calls through one shared instance, mostly as direct one-line
 * forwards. init and stop start and end the agent session with the activity held by the base
 * class, so SetActivity must be called before either. The overloads that take parallel key and
 * value arrays first turn them into a map. When no map can be built they fall back to the variant
 * without parameters.
 */
package com.valtalor.ase;

import android.location.Criteria;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class ASE_Flurry
	extends ASE_PluginBase
{
	static final String TAG = "_Flurry";

	private static ASE_Flurry pInstance = null;

	/**
	 * Created lazily on the first call and returned on every later one.
	 */
	public static ASE_Flurry Instance()
	{
		if (pInstance == null)
			pInstance = new ASE_Flurry();

		return pInstance;
	}

	/**
	 * Pairs keys and values by index, so {"level","score"} and {"3","120"} give {level=3,
	 * score=120}, and a repeated key keeps its last value. Null arrays or unequal lengths give
	 * null. Two empty arrays give an empty map, which is still passed on as parameters.
	 */
	Map<String, String> arraysToMap(String[] sKeys, String[] sValues)
	{
		if (sKeys == null || sValues == null || sKeys.length != sValues.length)
			return null;

		Map<String, String> pMap = new HashMap<String, String>();

		for (int i=0; i<sKeys.length; i++)
			pMap.put(sKeys[i], sValues[i]);

		return pMap;
	}

	//
	//Flurry Agent
	//

	public void endTimedEvent(String sEventName)
	{
		FlurryAgent.endTimedEvent(sEventName);
	}

	public void endTimedEvent(String sEventName, Map<String, String> pParameters)
	{
		FlurryAgent.endTimedEvent(sEventName, pParameters);
	}

	public void endTimedEvent(String sEventName, String[] sKeys, String[] sValues)
	{
		Map<String, String> pMap = arraysToMap(sKeys, sValues);

		// A null map means the arrays were unusable, so the event ends without parameters instead
		// of failing.
		if (pMap == null)
			FlurryAgent.endTimedEvent(sEventName);
		else
			FlurryAgent.endTimedEvent(sEventName, pMap);
	}

	public int getAgentVersion()
	{
		return FlurryAgent.getAgentVersion();
	}

	public void init(String sApiKey)
	{
		FlurryAgent.onStartSession(GetActivity(), sApiKey);
	}

	public void logEvent(String sEventId)
	{
		FlurryAgent.logEvent(sEventId);
	}

	public void logEvent(String sEventId, Map<String, String> pParameters)
	{
		FlurryAgent.logEvent(sEventId, pParameters);
	}

	public void logEvent(String sEventId, Map<String, String> pParameters, boolean bTimed)
	{
		FlurryAgent.logEvent(sEventId, pParameters, bTimed);
	}

	public void logEvent(String sEventId, boolean bTimed)
	{
		FlurryAgent.logEvent(sEventId, bTimed);
	}

	public void logEvent(String sEventId, String[] sKeys, String[] sValues)
	{
		Map<String, String> pMap = arraysToMap(sKeys, sValues);

		// Goes through the instance overloads, which forward to the matching FlurryAgent method.
		if (pMap == null)
			logEvent(sEventId);
		else
			logEvent(sEventId, pMap);
	}

	public void logEvent(String sEventId, String[] sKeys, String[] sValues, boolean bTimed)
	{
		Map<String, String> pMap = arraysToMap(sKeys, sValues);

		if (pMap == null)
			logEvent(sEventId, bTimed);
		else
			logEvent(sEventId, pMap, bTimed);
	}

	public void onError(String sErrorId, String sMessage, Throwable pThrowable)
	{
		FlurryAgent.onError(sErrorId, sMessage, pThrowable);
	}

	public void onPageView()
	{
		FlurryAgent.onPageView();
	}

	public void setAge(int iAge)
	{
		FlurryAgent.setAge(iAge);
	}

	public void setCaptureUncaughtExceptions(boolean bCaptureExceptions)
	{
		FlurryAgent.setCaptureUncaughtExceptions(bCaptureExceptions);
	}

	public void setContinueSessionMillis(long lMilliseconds)
	{
		FlurryAgent.setContinueSessionMillis(lMilliseconds);
	}

	public void setGender(byte gender)
	{
		FlurryAgent.setGender(gender);
	}

	public void setLocationCriteria(Criteria pCriteria)
	{
		FlurryAgent.setLocationCriteria(pCriteria);
	}

	public void setLogEnabled(boolean bLogEnabled)
	{
		FlurryAgent.setLogEnabled(bLogEnabled);
	}

	public void setLogEvents(boolean bLogEnabled)
	{
		FlurryAgent.setLogEvents(bLogEnabled);
	}

	public void setLogLevel(int iLevel)
	{
		FlurryAgent.setLogLevel(iLevel);
	}

	public void setReportLocation(boolean bReportLocation)
	{
		FlurryAgent.setReportLocation(bReportLocation);
	}

	public void setUseHttps(boolean bUseHttps)
	{
		FlurryAgent.setUseHttps(bUseHttps);
	}

	public void setUserId(String sUserId)
	{
		FlurryAgent.setUserId(sUserId);
	}

	public void setVersionName(String sVersionName)
	{
		FlurryAgent.setVersionName(sVersionName);
	}

	/**
	 * Uses whatever activity is set at call time, so changing it between init and stop ends the
	 * session with a different activity.
	 */
	public void stop()
	{
		FlurryAgent.onEndSession(GetActivity());
	}
}

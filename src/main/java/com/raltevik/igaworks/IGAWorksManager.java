/*
 * Forwards app analytics and push features to the IGAWorks SDK: sessions through IgawCommon, event
 * and purchase tracking through IgawAdbrix, and push setup and targeting through IgawLiveOps. The
 * constructor starts a session and registers for pause/resume, so the session ends on pause and
 * restarts on resume. Push needs setUserId first and initPush refuses otherwise; once push is
 * initialized, each resume also resumes LiveOps.
 */
package com.raltevik.igaworks;

import android.app.Activity;

import com.raltevik.crt.ext.AppGlue;
import com.raltevik.crt.ext.AppPauseResumeHandler;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.liveops.IgawLiveOps;

public class IGAWorksManager implements AppPauseResumeHandler
{
	private AppGlue _activity;
	private boolean _pushInitialized;
	private boolean _userIdSet;

	public IGAWorksManager(Activity activity)
	{
		// The activity must implement AppGlue, or this cast throws ClassCastException.
		_activity = (AppGlue)activity;
		_activity.registerPauseResumeHandler(this);
		IgawCommon.startSession(_activity);
	}
	
	
	// common
	
	public void setUserId(String userId)
	{
		IgawCommon.setUserId(_activity, userId);
		// Recorded so initPush can check that a user id was given before push starts.
		_userIdSet = true;
	}
	
	// Adbrix
	
	public void trackEvent(String eventGroupName, String eventName, boolean firstTimeOnly)
	{
		// True sends a first-time-experience event, false a retention event.
		if(firstTimeOnly)
			IgawAdbrix.firstTimeExperience(eventGroupName, eventName);
		else
			IgawAdbrix.retention(eventGroupName, eventName);
	}
	
	public void trackPurchase(String orderId,
			String productId,
			String productName,
			float productPrice,
			String currencyId,
			String category)
	{
		IgawAdbrix.Currency currency = IgawAdbrix.Currency.getCurrencyByCurrencyCode(currencyId);
		// Quantity is fixed at 1, and the currency code is mapped to the SDK's Currency by that
		// code.
		IgawAdbrix.purchase(_activity, orderId, productId, productName, productPrice, 1, currency, category);
	}
	
	// Live Ops
	
	public boolean initPush()
	{
		boolean result = true;
		// Without a prior setUserId, push is not initialized and false is returned.
		if(!_userIdSet)
			result = false;
		else
		{
			IgawLiveOps.initialize(_activity);
			_pushInitialized = true;
			IgawLiveOps.resume(_activity);
		}
		return result;
	}
	
	public void setPushTargetingData(String key, String string)
	{
		IgawLiveOps.setTargetingData(_activity, key, string);
	}
	
	public void setPushTargetingData(String key, int integer)
	{
		IgawLiveOps.setTargetingData(_activity, key, integer);
	}
	
	public void setPushTargetingData(String key, long longVal)
	{
		IgawLiveOps.setTargetingData(_activity, key, longVal);
	}
	
	public void setPushTargetingData(String key, float floatVal)
	{
		IgawLiveOps.setTargetingData(_activity, key, floatVal);
	}
	
	public void setPushTargetingData(String key, boolean bool)
	{
		IgawLiveOps.setTargetingData(_activity, key, bool);
	}
		
	public void sendClientPush(long delayInSec, String text, int imageResId, boolean showWhileAppRunning)
	{
		IgawLiveOps.setNormalClientPushEvent(_activity, delayInSec, text, imageResId, showWhileAppRunning);
	}
	
	public void sendClientPush(long delayInSec, String runningAppDefaultMessage, int imageResId,
			boolean showWhileAppRunning, String backgroundAppMessage, String subtitle, String contentTitle)
	{
		IgawLiveOps.setBigTextClientPushEvent(_activity, delayInSec, runningAppDefaultMessage, backgroundAppMessage, subtitle, contentTitle, imageResId, showWhileAppRunning);
	}
	
	@Override
	public void onPause()
	{
		IgawCommon.endSession();
	}

	@Override
	public void onResume()
	{
		IgawCommon.startSession(_activity);
		// LiveOps is resumed only after initPush has succeeded.
		if(_pushInitialized)
			IgawLiveOps.resume(_activity);
	}
}

/*
 * Bridges the app to the Facebook Android SDK as a shared plugin object: it opens the active
 * session, starts logins and reauthorizations by launching ASE_FacebookProxyActivity with
 * permission extras, issues Graph requests, and shows feed, app-request and other web dialogs.
 * Outcomes go back through SendMessage with a FacebookEvent index, or through an OnRequestEnded
 * callback for the friends and app-request queries. Session state changes arrive in call, which
 * caches the user's name and id and replays any dialog stashed in pParams and sDialogType while
 * the user was logged out. Most SDK and view work is posted to the activity's UI thread with
 * runOnUiThread.
 */
package com.valtalor.ase;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.Util;
import com.facebook.internal.Utility;
import com.facebook.widget.WebDialog;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.u5104;

/**
 * Suppresses lint's locale warning, which the plain toUpperCase calls in graphRequest and
 * restRequest would raise.
 */
@SuppressLint("DefaultLocale") 
public class ASE_Facebook extends ASE_PluginBase implements Session.StatusCallback,WebDialog.OnCompleteListener
{
	static final String TAG = "_Facebook";
	
	public static final boolean DEBUG = false;
	
    /**
     * Created lazily by Instance(); the static resource helpers reach the activity through it.
     */
    private static ASE_Facebook pInstance = null;
    /**
     * Replaced by createUiHelper on init and on every login, so it is always bound to the current
     * activity with this object as the status callback.
     */
    private UiLifecycleHelper uiHelper;   
    /**
     * Holds the parameters of a dialog that is waiting for login; a non-empty bundle means a
     * dialog is pending, and call copies it and then clears it.
     */
    private Bundle pParams = null;   
	/**
	 * Filled by the /me request in call and reset to "" by logout; inviteFriends and showDialog
	 * test this value to decide whether they must log in first.
	 */
	private String sUserId = "";
	private String sUserName = "";
	/**
	 * Set only by printKeyHash, so it stays "" unless init was called with isDebug true.
	 */
	private String sKeyHash = "";
	/**
	 * Becomes true only after the whole UI-thread block in init succeeds; nothing in this class
	 * sets it back to false.
	 */
	private boolean bIsInit = false;
	/**
	 * Names the dialog to replay once the session opens, "apprequests" or "feeds", and is set to
	 * "" when a dialog is shown directly.
	 */
	private String sDialogType;
	
    /**
     * Event codes passed as the first argument of SendMessage; each constant carries an explicit
     * number from 0 to 7, so the receiving side sees fixed values.
     */
    public enum FacebookEvent 
    {
    	 FBEVENT_PUBLICATION_DID_SHARED (0), 
    	 FBEVENT_PUBLICATION_DID_CANCELED(1),
    	 FBEVENT_REQUEST_DID_SENT(2),
    	 FBEVENT_REQUEST_DID_CANCELED(3),
    	 FBEVENT_REQUEST_DID_DELETED(4),
    	 FBEVENT_REQUEST_DID_FAILED_DELETED(5),
    	 FBEVENT_DID_POST_ACTION(6),
    	 FBEVENT_DID_FAILED_POST_ACTION(7);   

      private final int index;   

      FacebookEvent(int index) 
      {
         this.index = index;
      }

      public int index() { return index; }
    } 
    
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static ASE_Facebook Instance() 
	{
	    if(pInstance == null) 
	    {
	      pInstance = new ASE_Facebook();
	    }
	    return pInstance;
	}    
	
	/**
	 * Binds a new helper to the current activity with this object as the Session.StatusCallback,
	 * so session changes are routed to call.
	 */
	private void createUiHelper()
	{
		uiHelper = new UiLifecycleHelper(GetActivity(), this);
	}

    /**
     * Registers "FacebookEvent" with the plugin base and starts with an empty pending-dialog
     * bundle and no pending dialog type.
     */
    public ASE_Facebook()
    {
        super();
        SetMethodName("FacebookEvent");
        pParams = new Bundle();
        sDialogType = "";
    }
    
    // Looks up an int-array resource by name and type
    public static int[] idArrayForResource(String identifier, String type) 
    {
    	// Never returns null: a lookup that yields 0 or throws gives an empty array, so callers
    	// can iterate the result without checking it.
    	int[] nIDs;
    	try 
    	{
    		int id = idForResource(identifier, type);
    		if (id == 0) 
    		{
        		Log.e("ASE_Facebook", "Could not find an id for the resource [" + identifier + "] with type [" + type + "]");
        		nIDs = new int[0];
    		}
    		else
    		{
    			nIDs = Instance().GetActivity().getResources().getIntArray(id);
    		}
		} 
    	catch (Exception e) 
		{
    		Log.e("ASE_Facebook", "Exception trying to get intArray: " + e);
    		nIDs = new int[0];
		}
	    return nIDs;
	}    

    /**
     * getIdentifier returns 0 when no resource matches, and an exception also leaves 0, so callers
     * treat 0 as "not found".
     */
    public static int idForResource(String identifier, String type) 
    {
        int id = 0;
        try 
        {
        	id = Instance().GetActivity().getResources().getIdentifier(identifier, type, Instance().GetActivity().getPackageName());
		} 
        catch (Exception e) 
		{
    		Log.e("ASE_Facebook", "Exception trying to getIdentifier: " + e);
		}
        return id;
    }	
    
	/**
	 * Hashes each signing certificate with SHA-1 and Base64-encodes the digest; if the package has
	 * several signatures, only the last one's hash remains in sKeyHash. Base64.DEFAULT appends a
	 * newline to the encoded text, and any failure leaves sKeyHash unchanged.
	 */
	private void printKeyHash() 
	{
		try 
		{
			String packageName = GetActivity().getApplicationContext().getPackageName();
			PackageInfo info = u5104.getPackageInfo(GetActivity().getPackageManager(), packageName, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) 
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				sKeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("ASE_Facebook", "your keyhash for this specific apk is: " + sKeyHash);
			}
		}
		catch (PackageManager.NameNotFoundException e) {} 
		catch (NoSuchAlgorithmException e) {} 
		catch (Exception e) {}
	}    
    
	/**
	 * Each value is sent as the type query parameter of the profile picture URL.
	 */
	public enum FacebookTypePicture 
	{
		
		SQUARE("square"),
		SMALL("small"),
		NORMAL("normal"),
		LARGE("large");
		
		private final String value;       
		private FacebookTypePicture(String v) {
			            value = v;
		}
		
		public String value() {
		
			return value;
		}
		
	}    
	
	/**
	 * Downloads the first URL on a background thread and decodes it into a Bitmap, then sets it on
	 * the ImageView in onPostExecute, which runs on the UI thread; if the download or decode
	 * fails, the view receives null.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> 
	{
	    ImageView bmImage;
	
	    public DownloadImageTask(ImageView bmImage) 
	    {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) 
	    {
	        String urldisplay = urls[0];
	        Bitmap picture = null;
	        try {
	            InputStream in = new java.net.URL(urldisplay).openStream();
	            picture = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return picture;
	    }
    
	    @Override
    protected void onPostExecute(Bitmap result) 
	    {
		        bmImage.setImageBitmap(result);
		}
	}   
	
	public void LoadProfilePicture(ImageView imgProfile, String sUserId)
	{
		new DownloadImageTask(imgProfile).execute("https://graph.facebook.com/"+ sUserId +"/picture");
	}	

	public void LoadProfilePicture(ImageView imgProfile, String sUserId, FacebookTypePicture Type)
	{
		new DownloadImageTask(imgProfile).execute("https://graph.facebook.com/"+ sUserId +"/picture?type="+ Type.value());
	}	
	
	/**
	 * The SDK calls this on every session state change, but only an opened session is acted on.
	 * The /me request is asynchronous, so sUserName and sUserId may still hold their old values
	 * when the pending dialog below is shown.
	 */
	public void call(Session session, SessionState state, Exception exception) 
    {
        Log.i("ASE_Facebook", "FacebookPlugin: openActiveSession.call with state: "+state+", exception: "+exception);
        if (session.isOpened()) 
        {
			graphRequest("/me","GET", null, new Request.Callback() {

                @Override
                public void onCompleted(Response response) 
                {
                    if (response.getError() != null) 
                    {
						Log.d("ASE_Facebook", response.getError().getErrorMessage());
					} 
                    else 
                    {
						try 
						{
							sUserName = response.getGraphObject().getInnerJSONObject().getString("name"); 
							sUserId =response.getGraphObject().getInnerJSONObject().getString("id"); 
						} 
						catch (Exception e) 
						{
							Log.e("ASE_Facebook", "Exception trying to get user: " + e);
						}
					}
				}
			});
            // A read-only login from inviteFriends or showDialog stashes its dialog here, so once
            // the session opens the pending dialog is shown once. Only a non-empty bundle triggers it.
            if(!pParams.isEmpty())
            {
            	// The bundle is copied because showDialog reads it later on the UI thread;
            	// clearing pParams before that would otherwise empty the dialog's parameters.
            	showDialog(sDialogType, new Bundle(pParams));
            	pParams.clear();
            }
        }
    } 
   	
	/**
	 * Sends a DELETE for the request id with the current access token, which requires an active
	 * session. On success the id itself is reported with REQUEST_DID_DELETED; on failure the error
	 * message is reported with FAILED_DELETED.
	 */
	public void deleteRequest(final String requestId) 
	{
		Bundle params = new Bundle();
		params.putString("access_token", Session.getActiveSession().getAccessToken());
		graphRequest(requestId,"DELETE", params, new Request.Callback() 
        {
            public void onCompleted(Response response) 
            {
                if (response.getError() != null) 
                {
					Log.d("ASE_Facebook", response.getError().getErrorMessage());
					SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_FAILED_DELETED.index(),response.getError().getErrorMessage());	
				}
		        else
		        {
		        	SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_DELETED.index(),requestId);
		        }
			}
		});        
	}	
	
	/**
	 * Returns "" when no active session exists, instead of null.
	 */
	public String getAccessToken()
	{
		String sData = "";
		if(Session.getActiveSession() != null)
		{
			sData = Session.getActiveSession().getAccessToken();
		}		
		return sData;
	}

	// Fetches the app requests (such as invitations) sent to the user.
    public void getAppRequests() 
    {
    	getAppRequests(null);
    }	
    
	// Fetches the app requests (such as invitations) sent to the user.
    public void getAppRequests(final OnRequestEnded cbk) 
    {
		// The callback receives the response's inner JSON object, or null when the request failed.
		graphRequest("/me/apprequests", "GET", null, new Request.Callback() 
        {
            public void onCompleted(Response response) 
            {
                JSONObject graphResponse = null;
                if (response.getError() != null) 
                {
					Log.d("ASE_Facebook", response.getError().getErrorMessage());
				}
		        else
		        {
					graphResponse = response.getGraphObject().getInnerJSONObject();
	        	    graphResponse.toString();
		        }
		        
	        	if (cbk != null) 
	        	{
	        		cbk.onComplete(graphResponse);
	        	}
			}
		});        
	}

    
    public void getFriends() 
    {
    	getFriends(null);
    }
    
    /**
     * Queries /me/friends; the callback receives the inner JSON object, or null when the request
     * failed.
     */
    public void getFriends(final OnRequestEnded cbk) 
    {
		graphRequest("/me/friends", "GET", null, new Request.Callback() 
        {
            public void onCompleted(Response response) 
            {
                JSONObject graphResponse = null;
                if (response.getError() != null) 
                {
					Log.d("ASE_Facebook", response.getError().getErrorMessage());
				}
		        else
		        {
					graphResponse = response.getGraphObject().getInnerJSONObject();
	        	    graphResponse.toString();
		        }
	        	if (cbk != null) 
	        	{
	        		cbk.onComplete(graphResponse);
	        	}
			}
		});    
     }    
    
    public String getKeyHash()
    {
    	return sKeyHash;
    }
    
    /**
     * Returns the granted permissions as a JSON array string, for example a list of public_profile
     * and email gives ["public_profile","email"]; it returns "[]" when there is no session or when
     * building the array throws.
     */
    public String getSessionPermissions()
    {
    	String sData = "[]";
        if( Session.getActiveSession() == null ) 
        {
        	return sData;
        }
        else
        {
        	try
        	{    		
				JSONArray jsArray = new JSONArray();
				Session session = Session.getActiveSession();
				List<String> list = session.getPermissions();
				for (String str : list) 
				{ 
					jsArray.put(str);
				}
				sData = jsArray.toString();
        	}
        	catch (Exception e) 
        	{
				Log.i("ASE_Facebook", "error creating JSON from permissions: " + e.getMessage());
			}
        }
    	return sData;
	}    
	
	public String getUserId()
	{
		return sUserId;
	}

	public String getUserName()
	{
		return sUserName;
	}
	
    /**
     * The method name is case-insensitive because it is upper-cased before HttpMethod.valueOf, for
     * example "delete" gives DELETE. Building and sending the request both happen on the UI
     * thread, and parameters may be null.
     */
    public void graphRequest(final String graphPath, final String httpMethod, final Bundle parameters, final Request.Callback cbk) 
    {
    	GetActivity().runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                Request request = new Request(Session.getActiveSession(), graphPath, parameters, HttpMethod.valueOf(httpMethod.toUpperCase()));
                request.setCallback(cbk);
                request.executeAsync();        
        }});    	
    }	
    
    /**
     * Created once by showLikeButton; while they are null, hideLikeButton does nothing.
     */
    private RelativeLayout likeRelativeLayout = null;
	private WebView likeButton = null;
    
	/**
	 * Only hides the views and keeps them, so the next showLikeButton reuses the same WebView
	 * without reloading it.
	 */
	public void hideLikeButton() 
    {
    	GetActivity().runOnUiThread(new Runnable() {
    		public void run() 
    		{
    			if (likeRelativeLayout !=null)
    			{
    				likeRelativeLayout.setVisibility(View.GONE);
    		   	}
    		}
    	});
    }
	
    /**
     * printKeyHash runs on the calling thread; the rest runs on the UI thread. That part restores
     * the helper from the launch intent extras, logs app activation, and calls openActiveSession
     * with login UI disabled, so no login screen is shown from init.
     */
    public void init(final boolean isDebug) 
    {
        if (isDebug) { printKeyHash(); }
        
        GetActivity().runOnUiThread(new Runnable() {
            public void run() 
            {        
				try 
				{
					createUiHelper();
					uiHelper.onCreate(GetActivity().getIntent().getExtras());
					AppEventsLogger.activateApp(GetActivity(), Utility.getMetadataApplicationId(GetActivity()));
					Session.openActiveSession(GetActivity(), false, ASE_Facebook.this);
					bIsInit = true;
				} 
				catch (Exception e) 
				{
					Log.i("ASE_Facebook", "failed to open session with error: " + e.getMessage());
				}
            }
        });		
	}  

	
	/**
	 * When there is no session or no cached user id, the invite is stashed and login starts; call
	 * shows it after the session opens. Otherwise pParams is cleared so that a later session-open
	 * does not replay an older dialog.
	 */
	public void inviteFriends(String title, String message, String text) 
	{
        if( Session.getActiveSession() == null || sUserId == "") 
        {
        	sDialogType = "apprequests";
            pParams.clear();
            pParams.putString("title", title);
            pParams.putString("message",message);         
            pParams.putString("data", text);       
        	login();
        	Log.i("ASE_Facebook", "You can't invite friends if you're not logged in");
        }
        else
        {
            sDialogType = "";
            pParams.clear();
            Bundle pParam = new Bundle();
            pParam.putString("title", title);
            pParam.putString("message",message);         
            pParam.putString("data", text);       
        	showDialog("apprequests",pParam);
        }
	}
	

	/**
	 * Reports only whether init completed, not whether a user is logged in; isSessionValid checks
	 * the session state.
	 */
	public boolean isConnected()
	{
		return bIsInit;
	}
	
	/**
	 * True only for the OPENED and OPENED_TOKEN_UPDATED states; a missing session or any other
	 * state gives false.
	 */
	public boolean isSessionValid()
	{
		boolean bIsValid = false;
	    if( Session.getActiveSession() != null ) 
	    {
			Log.i("ASE_Facebook", "session state: "+Session.getActiveSession().getState());
	    }
	    else
	    {
			Log.i("ASE_Facebook", "session is null so it has not yet been started");
	    }
		if (Session.getActiveSession() != null && (Session.getActiveSession().getState() == SessionState.OPENED || Session.getActiveSession().getState() == SessionState.OPENED_TOKEN_UPDATED)) 
		{
			bIsValid = true;
		}
		return bIsValid;
	}	

	/**
	 * Starts a read login that asks for no extra permissions.
	 */
	public void login()
	{
		String[] permissions = new String[0];
		loginWithReadPermissions(permissions);
	}
	/**
	 * Logs out first, which drops the token and the cached user fields, then recreates the helper
	 * and launches the proxy activity with the copied permissions, marked as a first login that
	 * asks for publish permissions.
	 */
	public void loginWithPublishPermissions(final String[] permissions)
	{
		logout();
		createUiHelper();
	    GetActivity().runOnUiThread(new Runnable() {
            public void run() 
            {
                String[] procPermissions = new String[permissions.length];
                for(short i=0;i<permissions.length;i++)
                {
                    procPermissions[i] = permissions[i].toString();
                }
				Intent facebookProxy = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
                facebookProxy.putExtra("permissions", procPermissions);
                facebookProxy.putExtra("isReauthorization", false);
                facebookProxy.putExtra("isRequestingPublishPermissions", true);
				GetActivity().startActivity(facebookProxy);
            }
        });
	}

	/**
	 * Same flow as the publish login, but it leaves out the isRequestingPublishPermissions extra
	 * instead of setting it.
	 */
	public void loginWithReadPermissions(final String[] permissions)
	{
		logout();
		createUiHelper();		
	    GetActivity().runOnUiThread(new Runnable() {
            public void run() 
            {
                String[] procPermissions = new String[permissions.length];
                for(short i=0;i<permissions.length;i++)
                {
                    procPermissions[i] = permissions[i].toString();
                }
				Intent facebookProxy = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
                facebookProxy.putExtra("permissions", procPermissions);
                facebookProxy.putExtra("isReauthorization", false);
				GetActivity().startActivity(facebookProxy);
            }
        });
	}
	
	/**
	 * closeAndClearTokenInformation also removes the cached token, so a later init cannot reopen
	 * this session silently. pParams is left intact, which lets a dialog stashed just before login
	 * survive the logout that login performs.
	 */
	public void logout()
	{
        Session session = Session.getActiveSession();
		if( session != null ) 
		{
	        session.closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}
		sUserName = "";
		sUserId   = "";
	}	
	
	/**
	 * Listener for the generic WebDialog from showDialog's last branch. The result bundle is
	 * URL-encoded, for example {post_id=1_2} gives "post_id=1_2", and a post_id key means the
	 * publication was shared; no post_id, or an error, is reported as canceled.
	 */
	public void onComplete(Bundle values, FacebookException error) 
	{
		if (error == null) 
		{
			String sData = Util.encodeUrl(values);
			if (sData.contains("post_id"))
			{
				SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_SHARED.index(),sData);
			}
			else
			{
				SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(),"");
			}
		}
		else
		{
			SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(),error.getMessage());		
		}
	}
	
	

	/**
	 * Posts to a path joined from action and objectUrl, for example action "app" and objectUrl
	 * "cook" give /me/app:cook, with one parameter named by parameterName. Success is reported
	 * with empty data, failure with the error message.
	 */
	public void postAction(final String objectUrl, final String parameterName, final String parameter, final String action) 
	{
		Bundle params = new Bundle();
		params.putString(parameterName, parameter);
		graphRequest("/me/" + action+":"+objectUrl, "POST", params, new Request.Callback() 
        {
            public void onCompleted(Response response) 
            {
                if (response.getError() != null) 
                {
					Log.d("ASE_Facebook", response.getError().getErrorMessage());
					SendMessage(FacebookEvent.FBEVENT_DID_FAILED_POST_ACTION.index(),response.getError().getErrorMessage());	
				} 
				else 
				{
					Log.d("ASE_Facebook", response.getGraphObject().getInnerJSONObject().toString());
					SendMessage(FacebookEvent.FBEVENT_DID_POST_ACTION.index(),"");
				}
			}
		});        
	}

	/**
	 * Expects a JSON array string such as ["publish_actions"]; if it cannot be parsed, nothing is
	 * launched. Unlike the login methods, this keeps the current session and passes the default
	 * audience to the proxy activity.
	 */
	public void reauthorizeWithPublishPermissions(String permissions, final String defaultAudience)
	{
		final List<String> listPermissions = new ArrayList<String>();
		try
		{
			JSONArray jarray = new JSONArray(permissions);
			for(int i=0; i<jarray.length(); i++) 
			{
				listPermissions.add(jarray.getString(i));
			}
		}
		catch (Exception e) 
		{
			Log.i("ASE_Facebook", "Bailing due to error sending permissions: " + e.getMessage());
			return;
		}
	    GetActivity().runOnUiThread(new Runnable() {
            public void run() 
            {
				Intent facebookProxy = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
                facebookProxy.putExtra("permissions", listPermissions.toArray(new String[0]));
                facebookProxy.putExtra("isReauthorization", true);
                facebookProxy.putExtra("audience", defaultAudience);
                facebookProxy.putExtra("isRequestingPublishPermissions", true);
				GetActivity().startActivity(facebookProxy);
            }
        });
	}
	
	/**
	 * Same parsing and bail-out as the publish reauthorization, but it flags the request as read
	 * permissions and sends no audience.
	 */
	public void reauthorizeWithReadPermissions(String permissions) 
	{
		final List<String> listPermissions = new ArrayList<String>();
		try
		{
			JSONArray jarray = new JSONArray(permissions);
			for(int i=0; i<jarray.length(); i++) 
			{
				listPermissions.add(jarray.getString(i));
			}
		}
		catch (Exception e) 
		{
			Log.i("ASE_Facebook", "Bailing due to error sending permissions: " + e.getMessage());
			return;
		}
	    GetActivity().runOnUiThread(new Runnable() {
            public void run() 
            {
				Intent facebookProxy = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
                facebookProxy.putExtra("permissions", listPermissions.toArray(new String[0]));
                facebookProxy.putExtra("isReauthorization", true);
                facebookProxy.putExtra("isRequestingPublishPermissions", false);
				GetActivity().startActivity(facebookProxy);
            }
        });
	}	
	
	/**
	 * Unlike graphRequest, this builds and sends the request on the calling thread, with a null
	 * graph path and the REST method set, and the response goes to an empty callback.
	 */
	public void restRequest(String httpMethod, String restMethod, Bundle parameters) 
	{
		Request request = new Request(Session.getActiveSession(), null, parameters, HttpMethod.valueOf(httpMethod.toUpperCase()));
		request.setRestMethod(restMethod);
		request.setCallback(new Request.Callback() 
        {
            public void onCompleted(Response response) 
            {
			}
		});
		request.executeAsync();        
	}    	
	 
	
    /**
     * The dialog type is matched without regard to case: "feeds" uses the feed builder,
     * "apprequests" uses the requests builder, and any other name opens a raw WebDialog with this
     * object as the listener. A null bundle is replaced by an empty one.
     */
    public void showDialog(final String dialogType, final Bundle params) 
    {
        GetActivity().runOnUiThread(new Runnable() {
            public void run() 
            {
                Bundle dialogParams = params;
                if(dialogParams == null)
                {
                    dialogParams = new Bundle();
                }
		        if (dialogType.equalsIgnoreCase("feeds")) 
		        {
	            	new WebDialog.FeedDialogBuilder(GetActivity(), Session.getActiveSession(), dialogParams).setOnCompleteListener(new WebDialog.OnCompleteListener() {
						
						public void onComplete(Bundle values, FacebookException error) 
						{
							if (error == null) 
							{
								String sData = Util.encodeUrl(values);
								if (sData.contains("post_id"))
								{
									SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_SHARED.index(),sData);
								}
								else
								{
									SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(),"");
								}
							}
							else
							{
								SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(),error.getMessage());		
							}
						}
					}).build().show();
		        }
		        else if (dialogType.equalsIgnoreCase("apprequests")) 
		        {
		        	new WebDialog.RequestsDialogBuilder(GetActivity(), Session.getActiveSession(), dialogParams).setOnCompleteListener(new WebDialog.OnCompleteListener() {
						
						public void onComplete(Bundle values, FacebookException error) 
						{
							if (error == null) 
							{
								String sData = Util.encodeUrl(values);
								// The invite counts as sent only when the encoded result contains
								// "request", for example "request=789&to=1"; otherwise it is
								// reported as canceled.
								if (sData.contains("request"))
								{
									SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_SENT.index(),sData);
								}
								else
								{
									SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_CANCELED.index(),"");
								}
							}
							else
							{
								SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_CANCELED.index(),error.getMessage());		
							}
						}
					}).build().show();	                	            
		        }
		        else 
		        {
		            // When a bundle was passed in, dialogParams is that same object, so these keys
		            // are added to the caller's bundle too; this branch needs an active session.
		            dialogParams.putString("app_id", Session.getActiveSession().getApplicationId());
		            dialogParams.putString("access_token", Session.getActiveSession().getAccessToken());         
		            dialogParams.putString("redirect_uri", "fbconnect://success");
		            new WebDialog(GetActivity(), dialogType, dialogParams, android.R.style.Theme_Translucent_NoTitleBar, ASE_Facebook.this).show();
		        }
			}
		});
    }    

    /**
     * Uses the same stash-then-login path as inviteFriends, with the dialog type "feeds" and the
     * share fields as parameters.
     */
    public void showDialog(String name, String caption, String description, String link,   String picture) 
    {
        if( Session.getActiveSession() == null || sUserId == "") 
        {
        	sDialogType = "feeds";
            pParams.clear();
            pParams.putString("link", link);
            pParams.putString("name", name);         
            pParams.putString("picture", picture);
            pParams.putString("caption", caption);
            pParams.putString("description", description);
        	login();
        	Log.i("ASE_Facebook", "You can't share a status if you're not logged in");
        }
        else
        {
            sDialogType = "";
            pParams.clear();
            Bundle pParam = new Bundle();
            pParam.putString("link", link);
            pParam.putString("name", name);         
            pParam.putString("picture", picture);
            pParam.putString("caption", caption);
            pParam.putString("description", description);
        	showDialog("feeds",pParam);
        }
	}

    /**
     * Used only by showLikeButton; the popup window and anchor layout exist only when the activity
     * is a NativeActivity.
     */
    LayoutParams layoutLike;
	private PopupWindow pPopupWindow; 
    private LinearLayout pMainLayout;
	/**
	 * The views are built only on the first call, so x and y, and appLink, take effect only then.
	 * The like plugin loads in a 1280x360 WebView. For a NativeActivity, an empty LinearLayout
	 * replaces the content view to act as the popup's anchor, and the popup is offset by x and y
	 * from the top center; other activities get the layout added on top of their content.
	 */
	public void showLikeButton(String appLink, final int x, final int y) 
    {
	    GetActivity().runOnUiThread(new Runnable() {
	        public void run() 
	        {
	        	if (likeRelativeLayout == null)
	        	{
	                likeRelativeLayout = new RelativeLayout(GetActivity());
	                likeButton         = new WebView(GetActivity());
	                likeButton.getSettings().setJavaScriptEnabled(true);
	                likeButton.loadUrl("https://www.facebook.com/plugins/like.php?href=" + Uri.encode(appLink) + "&layout=standard&show_faces=false&width=450&action=like&colorscheme=light");
	                layoutLike = new LayoutParams(1280, 360);
	                likeRelativeLayout.addView(likeButton,layoutLike);
		            likeRelativeLayout.setBackgroundResource(android.R.color.holo_green_light);
		            likeButton.setBackgroundResource(android.R.color.white);		            
		            LayoutParams layoutWindow = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		            if (GetActivity() instanceof NativeActivity)
		            {
						pPopupWindow = new PopupWindow(null, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						pPopupWindow.setWidth(1280);
						pPopupWindow.setHeight(360);

						pMainLayout = new LinearLayout(GetActivity());
						likeRelativeLayout.setPadding(0, 0, 0, 0);
						android.view.ViewGroup.MarginLayoutParams margin = new android.view.ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						margin.setMargins(0, 0, 0, 0);
						GetActivity().setContentView(pMainLayout, margin);
						pPopupWindow.setContentView(likeRelativeLayout);
						pPopupWindow.showAtLocation(pMainLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
						pPopupWindow.update();		            	            	
		            }
		            else
		            {
		            	GetActivity().addContentView(likeRelativeLayout, layoutWindow);
		            }
	        	}
	        	// Runs on every call, so it makes the button visible again after hideLikeButton.
	        	likeButton.setBackgroundColor(Color.TRANSPARENT);
	        	likeRelativeLayout.setVisibility(View.VISIBLE);
	        }
	    });	
	}
    
	/**
	 * Receives the response's inner JSON object, or null when the Graph request returned an error.
	 */
	public interface OnRequestEnded 
	{
		public void onComplete(JSONObject response);
	}	
}

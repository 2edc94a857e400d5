/*
 * Keeps one shared instance that, when the app launches, gets a JSON configuration and then starts
 * ad and analytics sessions and may show a cross promotion. appDidLaunch stores the launch view
 * and its context, which the later steps all read, so it must be called before anything that needs
 * the context. The config is fetched by a background HTTP GET whose query string comes from
 * deviceInformation, or the stored config is reused; failed downloads or parses fall back to
 * built-in defaults in processRawConfig. finishSetup then starts Mobclix and Flurry, logs launch
 * events, and decides on the offer wall from config values and registered listeners, retrying the
 * cross promotion through CrossPromoRetryHandler while a shared attempt counter lasts. Separate
 * listener lists are told when config loading ends and when offer walls are dismissed.
 */
package com.garritix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.Mobclix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class PromoWrapper {
	
	private static final String TAG = "PromoWrapper";
	
	/**
	 * Created lazily by getInstance; every static entry point goes through it, so they all share
	 * one context, view and set of listener lists.
	 */
	private static PromoWrapper sharedInstance = null;
	
	/**
	 * Set from the launch view in internalAppDidLaunch; deviceInformation, getUUID and finishSetup
	 * dereference it, so they fail with a NullPointerException if used before appDidLaunch.
	 */
	public Context context = null;
	/**
	 * The launch view, used as the anchor for the first CrossPromotion attempt in finishSetup and
	 * passed on to retries.
	 */
	private View tmpview = null;
	
	
	/**
	 * Shared by finishSetup and every CrossPromoRetryHandler run; finishSetup resets it to 30 and
	 * each try, first or retry, takes one off.
	 */
	private int ShowCrossPromoAttempts = 30; //Try for up to 3 seconds (100ms per)
	/**
	 * Null until the first processRawConfig; refreshConfig checks it to decide whether to download
	 * again.
	 */
	public JSONObject currentConfig = null;
	
	public boolean didStartMobclix = false;
	List<PromoWrapperListener> wrapperDelegate = new ArrayList<PromoWrapperListener>();
	List<PromoWrapperConfigListener> thePromoConfigListener = new ArrayList<PromoWrapperConfigListener>();
	List<CrossPromoListener> theCrossPromos = new ArrayList<CrossPromoListener>();
	
	/** Defeats instantiation. */
	private PromoWrapper() { 
	}
	
	
	/**
	 * Returns "" for null, so the query never contains the word null; if UTF-8 encoding throws,
	 * the string is returned unencoded. Example: "My App" becomes "My+App".
	 */
	private String doEncode(String toEnc)
	{
		if(toEnc == null)
		{
			toEnc = "";
		}
		else
		{
			try {
				toEnc = URLEncoder.encode(toEnc, "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return  toEnc;
	}
	
	//dealing with config 
	public String deviceInformation()
	{
		String deviceInfo = "";
		
		// If the package lookup throws, the three app fields are skipped and the result begins
		// with "&platform=android".
		try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            
            // The application name field can be null, which doEncode turns into an empty value.
            deviceInfo += "kDisplayName="+doEncode(pInfo.applicationInfo.name);
            deviceInfo += "&KBundleID="+doEncode(context.getPackageName());
            deviceInfo += "&bundleVersion="+doEncode(pInfo.versionName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        

        deviceInfo += "&platform=android";
        // Spaces are replaced before encoding so they become underscores rather than plus signs.
        deviceInfo += "&localeIdentifier="+doEncode(Locale.getDefault()
        		                            .toString()
        		                            .replace(" ", "_"));
        // The stored ID is jumbled first and encoded afterwards, because shifted characters can
        // need escaping.
        deviceInfo += "&identifier="+doEncode(jumbleString(getUUID()));
        if(Defines.BPDebugMode)
		{
			Log.i(TAG,"Device Info: "+deviceInfo);
		}
		return deviceInfo;
	}
	
	

	
	
	/**
	 * Reads an ID kept in its own preferences file; when none is stored it takes the Android ID,
	 * falls back to the telephony device ID, and then to a random UUID, and saves the result so
	 * later calls return the same value.
	 */
	private String getUUID()
	{
		  // Find the unique ID
	    final String PREFS_FILE = "device_id.xml";
	    final String PREFS_DEVICE_ID = "device_id";
	    
		String uuid = null;
	    if (uuid == null) {
	        SharedPreferences prefs = context.getSharedPreferences( PREFS_FILE, 0);
	        String id = prefs.getString(PREFS_DEVICE_ID, null );

	        if (id != null) {
	            // Use the ids previously computed and stored in the prefs file
	            uuid = id;

	        } else {

	            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	            // Use the Android ID unless it's broken or missing, in which case use the
	            // device IMEI unless IMEI is also broken or missing, in which case generate
	            // a random UUID
	            if ( "9774d56d682e549c".equals(androidId) || androidId == null) 
	            {
	                final TelephonyManager telephonyManager  = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
	                final String deviceId = telephonyManager.getDeviceId();
	                uuid = "000000000000000".equals(deviceId) ?  null : deviceId;
	            } 
	            else 
	            {
	                uuid = androidId;
	            }

	            // if uuid is STILL not available then generate a random one
	            if (uuid == null) 
	            {
	            	// A random ID is stable across launches only because it is saved below.
	            	uuid = UUID.randomUUID().toString();
	            }
	            
	            // Write the unique ID to a file for next time
	            if (uuid != null)
	            {
	            	// commit writes to disk synchronously before the ID is returned.
	            	prefs.edit().putString(PREFS_DEVICE_ID, uuid ).commit();
	            }
	        }
	    }
		
		return uuid;
	}
	
    /**
     * Upper-cases the text, then adds each character's 1-based position to its code. Example: "AB"
     * gives 'A'+1 = 'B' and 'B'+2 = 'D', so "BD". Null gives "".
     */
    private String jumbleString(String str)
    {
    	if(str == null)
    	{
    		return "";
    	}
    	str = str.toUpperCase();
    	String newStr = "";
    	if(Defines.BPDebugMode)
    	Log.i(TAG,"Before jumble: "+ str);
    	// Shift each character by its 1-based position
    	for(int i=0;i<str.length();i++)
    	{
    		newStr += (char)(str.charAt(i)+(i+1));
    	}
    	
    	if(Defines.BPDebugMode)
    	Log.i(TAG,"Post Jumble: "+newStr);
    	return newStr;
    }
	
	public void readRawConfigFile()
	{
		 BPDownloader downloadFile = new BPDownloader();
		 // Returns at once; the result reaches processRawConfig later through onPostExecute. Each
		 // call needs a new task because an AsyncTask runs only once.
		 downloadFile.execute(Defines.getConfigAddress(deviceInformation()));
		
	}
	
	
	/**
	 * Downloads the config text off the UI thread and returns it as one string, or null for a
	 * non-200 status or a request failure.
	 */
	private class BPDownloader extends AsyncTask<String, Integer, String> 
	{
	     @Override
	     protected String doInBackground(String... url) {
	         if (Defines.BPDebugMode) {
	        	 Log.i(TAG,"Starting to download ("+url[0]+")...");	
	         }
	         StringBuilder builder = new StringBuilder();
	         
	         HttpClient client = new DefaultHttpClient();
	         String URL = url[0];
	         HttpGet httpGet = new HttpGet(URL);
	 		 try 
	 		 {
	 			HttpResponse response = client.execute(httpGet);
				
	 	  		StatusLine statusLine = response.getStatusLine();
	 	  		if(statusLine.getStatusCode() == 200)
	 	  		{
	 	  			HttpEntity entity = response.getEntity();
	 	  			InputStream content = entity.getContent();
	 	  			
	 	  			// No charset is given, so the platform default is used to decode the body.
	 	  			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	 	  			String line;
	 	  			// readLine drops line breaks, so the lines are joined with no separator.
	 	  			while((line = reader.readLine()) != null)
	 	  			{
	 	  				builder.append(line);
	 	  			}
	 	  			reader.close();
	 	  		}
	 	  		else
	 	  		{
	 	  			if(Defines.BPDebugMode)
	 	  			{
	 	  				Log.e(TAG,"Failed to download file-1");
	 	  			}
	 	  			return null;
	 	  		}
	 		 } 
	 		 catch (ClientProtocolException e)
			 {
	 			e.printStackTrace();
	 			if(Defines.BPDebugMode)
	 			{
 					Log.e(TAG,"Failed to download file-2");
 				}
	 			return null;
			 } 
	 		 catch (IOException e)
			 {
	 			e.printStackTrace();
	 			if(Defines.BPDebugMode)
	 			{
 					Log.e(TAG,"Failed to download file-3");
 				}
	 			return null;
			 }
	 		 finally
			 {
	 			// Runs on every path, including the early null returns, so each request's
	 			// connections are released.
	 			client.getConnectionManager().shutdown();
			 }
	         
	         
	         return builder.toString();
	     }

	     @Override
	     protected void onPostExecute(String result) {
	         // Runs on the UI thread; a null result still goes through, and processRawConfig then
	         // uses the defaults.
	         processRawConfig(result);
	     }
	 }
	
	/**
	 * Wraps the text in brackets, parses it as a JSON array and returns the first element.
	 * Example: {"a":1} becomes [{"a":1}], giving that object; "" becomes [] and gives null. Null
	 * input, a parse error or a first element that is not an object also gives null.
	 */
	public JSONObject doParseJSON(String rawJSON)
	{
		JSONObject retVal = null;
		
		JSONArray jsonArray;
		
		if(rawJSON != null)
		{
			rawJSON =  "["+rawJSON+"]";
			 
			
	        try {
				jsonArray = new JSONArray(rawJSON);
				
				if(Defines.BPDebugMode)
				{
					Log.i(TAG,"Number of entries " + jsonArray.length());
				}
				if (jsonArray.length() > 0)
				{
					retVal = jsonArray.getJSONObject(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		return retVal;
	}
	
	private void refreshConfig()
	{
		// Downloads when there is no config yet, or when the stored ConfigSourceIsInternet flag is
		// anything other than 1; otherwise the stored config is set up again for this launch.
		if(currentConfig == null || Defines.getCurrentConfigBool("ConfigSourceIsInternet") != 1)
		{
			readRawConfigFile();
		}
		else
		{
			finishSetup();
		}
	}
	
	private void processRawConfig(String rawJSON)
	{
		// Replaces any earlier config, even a good one, with this parse result.
		currentConfig = doParseJSON(rawJSON);
		
		if(currentConfig == null)
		{
			//Fall back to the built-in defaults
			currentConfig = new JSONObject();
			// A failing put stops the ones after it, leaving a partial default config.
			try {
				currentConfig.put("showOfferWall", Defines.Default_ShowOfferWall);
				currentConfig.put("flurryAnalyticID_Android", "YOUR_FLURRY_API_KEY");
				currentConfig.put("adwhirlID", "YOUR_ADWHIRL_ID");
				currentConfig.put("mobclixID", "YOUR_MOBCLIX_APP_ID");
				currentConfig.put("admobID_Android", "YOUR_ADMOB_ID");
				currentConfig.put("ConfigSourceIsInternet", Defines.Default_DefaultSource);
				currentConfig.put("shouldAutoRotateAds", Defines.Default_ShouldAutoRotateAds);
				currentConfig.put("ShouldDisplayAds", Defines.Default_ShouldDisplayAds);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		// Setup runs before the config listeners are told, so they are notified after the sessions
		// have started.
		finishSetup();
		
		if (thePromoConfigListener != null)
		{
			for (PromoWrapperConfigListener curList : thePromoConfigListener)
			{
			// Fired even when the download failed and the defaults were used.
			curList.PromoWrapperDidFinishDownloadingConfig();
			}
		}
		
	}
	
	
	/** Returns the instance of this singleton. */
    public static PromoWrapper getInstance() 
    {
        if (sharedInstance == null) 
        {
        	sharedInstance = new PromoWrapper();
        }
        return sharedInstance;
    }
    
	private void internalAppDidLaunch(View v)
	{
		tmpview = v;
		// The view is stored before its context because finishSetup needs both.
		context = tmpview.getContext();

		refreshConfig();
	}
	
	private void finishSetup()
	{
		//Start Mobclix 
		String mobID = Defines.getCurrentConfigValue("mobclixID");
		// A null or empty ID falls back to the literal ID string in the else branch.
		if(mobID != null && !"".equals(mobID))
		{
			// The context must be an Activity, or this cast throws ClassCastException.
			Mobclix.onCreateWithApplicationId( (Activity) context, mobID );
		}
		else{
			Mobclix.onCreateWithApplicationId( (Activity) context, "YOUR_MOBCLIX_APP_ID" );
		}
		didStartMobclix = true;
		
		
		//Log that they started the app
		String flurID = Defines.getCurrentConfigValue("flurryAnalyticID_Android");
		// Only null is checked here; an empty ID is passed through.
		if(flurID != null)
		{
			FlurryAgent.onStartSession(context, flurID);
		}
		else
		{
			FlurryAgent.onStartSession(context, "flurryAnalyticID_Android");
		}
		
		String bundleID = context.getPackageName();
		if(Defines.BPDebugMode)
		{
			Log.i(TAG,"bundleID: "+bundleID);
		}
		
		
		SharedPreferences settings = context.getSharedPreferences("GarritixWrapperPref", 0);
		// Only false means this is the first launch.
		boolean firstInstallRecorded = settings.getBoolean("GarritixWrapperPref_ApplicationFirstInstall", false);
		
		if(!firstInstallRecorded)
		{
			SharedPreferences.Editor editor = settings.edit();
			// The flag is set so the FirstInstall event is logged once per install; later launches
			// read true.
			editor.putBoolean("GarritixWrapperPref_ApplicationFirstInstall", true);	
			FlurryAgent.logEvent(bundleID +":FirstInstall");
			editor.commit();
		}
		
		
		// Logged each time finishSetup runs, whether the config was downloaded or reused.
		FlurryAgent.logEvent(bundleID +":ApplicationLaunch");
		
		//Show cross promo if needed
		int showOffer = Defines.getCurrentConfigBool("showOfferWall");
		
		// Example: a config value of 3 with a true default gives 1, so the wall is shown.
		if(showOffer == 3)//The default will be 3
		{
			showOffer = Defines.Default_ShowOfferWall ? 1 : 0; 
		}
		
		
		int useLocalOfferWallDel = Defines.getCurrentConfigBool("UseLocalShouldShow");
		
		if(useLocalOfferWallDel == 3) //Will be 3 if not set 
		{
			useLocalOfferWallDel = Defines.Default_UseLocalShouldShow ? 1 : 0;
		}
		
		//Change by using delegate
		boolean alteredByUser = false;
		// With no listeners registered, the config value is kept and alteredByUser stays false.
		if(useLocalOfferWallDel == 1)
		{
			//The last listener's answer wins
			boolean shouldShowLocal = (showOffer == 1);
			
			if (wrapperDelegate != null)
			{
				for (PromoWrapperListener curList : wrapperDelegate)
				{
					shouldShowLocal = curList.promoWrapperShouldShowOfferWall(this);
					alteredByUser = true;
				}
			}
			
			showOffer = (shouldShowLocal ? 1 : 0);
		}
		
		
		// Only exactly 1 shows the promotion; any other value goes to the log branch.
		if(showOffer == 1)
		{
			// Each launch gets its own 30 attempts.
			ShowCrossPromoAttempts = 30;
			// The loop always breaks on the first pass. Retries go through CrossPromoRetryHandler
			// rather than by looping here.
			for(;;)
			{
				try
				{
					// The attempt counter is shared with CrossPromoRetryHandler across all retries
					// of this launch, and every try decrements it, including this first one.
					ShowCrossPromoAttempts--;
					// Building or showing the promotion throws while it is not ready, which sends
					// control to the retry below.
					CrossPromotion promo = new CrossPromotion(tmpview);
					promo.showLikeQuickAction();
					if (Defines.BPDebugMode) {
						Log.d(TAG, "#### Showing Cross Promo ####");
					}
					break;
				}
				catch (Exception e) 
				{
					//It's not ready to go, so retry later
					Handler myHandler = new CrossPromoRetryHandler();
					Message m = new Message();
					m.obj = tmpview;
					// The first retry waits 250 ms and later ones 100 ms; the handler binds to the
					// calling thread's Looper, so retries run on that thread.
					myHandler.sendMessageDelayed(m, 250);
					Log.e(TAG, "Cross promo not ready");
					break;
				}
			}
		}
		else
		{
			if(Defines.BPDebugMode)
			{
				Log.d(TAG, "Offer Wall Disabled! - by "+(alteredByUser ? "User" : "Config"));
			}
		}
			
	}
	
	public static void appDidLaunch(View v)
	{
		if(Defines.BPDebugMode)
		Log.d(TAG,"####################");
		
		
		if(Defines.BPDebugMode)
		Log.d(TAG,"### appDidLaunch ###");
		
		// Public static entry point; the view must belong to an Activity, since finishSetup casts
		// its context.
		getInstance().internalAppDidLaunch(v);
		
	}
	
	
	// App did stop using promo
	private void internalAppDidStop(Activity activity)
	{
		// Ends the Flurry session that finishSetup started.
		FlurryAgent.onEndSession(activity);
	}
	
	public static void appDidStop(Activity activity)
	{
		getInstance().internalAppDidStop(activity);
	}
	
	/**
	 * A null view is logged and null returned; otherwise a new banner is inserted at index 0,
	 * making it the first child.
	 */
	public static BPAdView showAdAtTopOfView(ViewGroup view)
	{
		BPAdView adBanner = null;
		if (view == null) {
			Log.e(TAG, "view is null!! :(");
		} else {
			Context c = view.getContext();
			adBanner = getBPAD(c);
			view.addView(adBanner, 0);
		}
		return adBanner;
	}
	
	public static BPAdView showAdAtBottomOfView(ViewGroup view)
	{
		BPAdView adBanner = null;
		if (view == null) {
			Log.e(TAG, "view is null!! :(");
		} else {
			Context c = view.getContext();
			adBanner = getBPAD(c);
			// Appended after the existing children, so it sits last.
			view.addView(adBanner);
		}
		return adBanner;
	}
	
	/**
	 * Returns a new, unattached banner on each call.
	 */
	public static BPAdView getBPAD(Context c)
	{
		BPAdView adBanner = new BPAdView(c);
		return adBanner;
	}
	
    /**
     * Inner class, so every run shares the outer counter. Tries come to 30 in all: one in
     * finishSetup and up to 29 here, where the last run leaves the counter at 0 and stops, about 3
     * seconds after the first.
     */
    class CrossPromoRetryHandler extends Handler 
    {
    	@Override
        public void handleMessage(Message msg) 
    	{
    		// The message carries the launch view, so each retry anchors to the same view.
    		View v = (View) msg.obj;
			for(;;)
			{
				try
				{
					ShowCrossPromoAttempts--;
					CrossPromotion promo = new CrossPromotion(v);
					promo.showLikeQuickAction();
					if(Defines.BPDebugMode)
					Log.d(TAG, "#### Showing Cross Promo ####");
					break;
				}
				catch (Exception e) 
				{
					//It's not ready to go, so retry later
					if(ShowCrossPromoAttempts > 0)
					{
						Handler myHandler = new CrossPromoRetryHandler();
						Message m = new Message();
						m.obj = v;
						myHandler.sendMessageDelayed(m, 100);
						if(Defines.BPDebugMode)
						Log.e(TAG, "Cross promo not ready");
					}
					else
					{
						if(Defines.BPDebugMode)
						Log.e(TAG, "Cross Promo Failed Permanently");
					}
					break;
				}
			}
        }
    }
    
    //Interface for a delegate
    public interface PromoWrapperListener 
    {
    	/* Implement to decide whether the offer wall should be shown */
        public boolean promoWrapperShouldShowOfferWall (PromoWrapper wrapper);
    }
    
    /**
     * Duplicates are kept, so a listener added twice is asked twice and the later answer counts.
     */
    public void addPromoWrapperListenerInternal(PromoWrapperListener listener)
	{
		wrapperDelegate.add(listener);
	}
    
    public static void addPromoWrapperListener(PromoWrapperListener listener)
    {
    	getInstance().addPromoWrapperListenerInternal(listener);
    }
    
    public static void removePromoWrapperListener(PromoWrapperListener listener)
    {
    	// Removes only the first matching entry.
    	getInstance().wrapperDelegate.remove(listener);
    }
    
    public static interface PromoWrapperConfigListener
	{
    	public void PromoWrapperDidFinishDownloadingConfig();
	}
    
    /**
     * Listeners are told after each processRawConfig, whether it came from a download or the
     * defaults.
     */
    public void addPromoWrapperConfigListener(PromoWrapperConfigListener listener)
	{
    	thePromoConfigListener.add(listener);
	}
    
    //Cross promos are dismissed all at once
    public static interface CrossPromoListener
	{
    	public void CrossPromoToldToDismiss();
	}
    
    public void addOfferWallDismissListener(CrossPromoListener listener)
	{
    	theCrossPromos.add(listener);
	}
    
    /**
     * Each registered listener is told once; the list is then emptied, so a listener must be added
     * again to hear the next dismissal.
     */
    public void DismissAllOfferWalls()
	{
    	for (CrossPromoListener curList : theCrossPromos)
		{
			curList.CrossPromoToldToDismiss();
		}
    	theCrossPromos.clear();
	}
}

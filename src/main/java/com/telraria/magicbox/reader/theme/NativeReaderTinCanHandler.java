/*
 * Connects the reader to an analytics page running in a MagicBoxWebView. Java pushes page and
 * resource events into the page through javascript: URLs that call AnalyticsManager. The page
 * calls back insertTinCanStatement through the JS_INTERFACE object to store statements in the
 * offline database. Time spent is measured from start timestamps in mapTimeSpendTracker: one
 * shared key for page turns, and one key per resource path from its attempt call until its
 * time-spent call. setProductLaunchTime must run before the first page-time call.
 */
package com.telraria.magicbox.reader.theme;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeReaderTinCanHandler{
	
	public MagicBoxWebView webView;
	private ReaderLaunchActivity activity;
	/**
	 * Key holding the start of the current page; resource timers use their cleaned paths as keys.
	 */
	private final String PAGE_TIME_SPEND = "PAGE_TIME_SPEND";
	
	/**
	 * Start times in milliseconds since the epoch.
	 */
	private Map<String, Long> mapTimeSpendTracker = new HashMap<String, Long>();
	

	/**
	 * Loads the bundled index.html with device, user, tenant and app details as query parameters,
	 * then registers this object for callbacks. A failure such as the package lookup lands in the
	 * catch before the page loads or the interface is registered. activity stays null in this
	 * constructor.
	 */
	public NativeReaderTinCanHandler(Activity activity, String userType, String ipAddress, String deviceId, String actionType,
			String appName, String deviceType) {

		webView = new MagicBoxWebView(activity,null);

		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		try {
			deviceId = deviceId.replace(":", "COLON");
			ipAddress = ipAddress.replace(".", "DOT");

			String url = "file:///android_asset/tincan/index.html" + "?userType="
					+ userType + "&ipAddress=" + ipAddress + "&deviceID="
					+ deviceId + "&actionType=" + actionType + "&appName="
					+ appName + "&deviceType=" + deviceType + "&userName="
					+ PersistenceManager.getLoginDetails().get("userName") + "&isNative="
					+ "true" + "&url=" + webConstant.URL_ACTIVATE_PRODUCT + "&tenant="
					+ PersistenceManager.getTenantDetails("tenantName") + "&deviceName=" + AppConstants.DEVICE_NAME
					+ "&OsVersion=" + AppConstants.OS_VERSION
					+ "&appVersion=" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			
			webView.loadUrl(url);
			
			webView.addJavascriptInterface(this, "JS_INTERFACE");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * A web view is created and loaded only when isTinCanEnable reports false; otherwise webView
	 * stays null until setTimeSpendOnpage creates one.
	 */
	public NativeReaderTinCanHandler(ReaderLaunchActivity activity) {
		this.activity = activity;
		
		if(!TenantSettingsManager.getInstance().isTinCanEnable())
		{
			webView=new MagicBoxWebView(activity,null);
			String url;
			try 
			{
				BookData bookData = AppConstants.bookDataDictionary.get(activity.productID);  
				String bookType = bookData!=null ? bookData.bookType : "";
				// Book types ebook, Books and ePub (any case) are sent as "epub", and other types
				// pass through. With no BookData, reading bookName throws and the catch leaves url
				// empty.
				url = AppUtil.getTinCanHTMLURL(bookType.equalsIgnoreCase("ebook")||  bookType.equalsIgnoreCase("Books") 
						|| bookType.equalsIgnoreCase("ePub") ? "epub" : bookType, activity.productID, 
												bookData.bookName, AppUtil.wifiIpAddress(activity));
					
			} catch (Exception e) {
				e.printStackTrace();
				url = "";
			}
			
			System.out.println("---tincan--- loading tincan url "+url);
			
			webView.loadUrl(url);
			
			webView.addJavascriptInterface(this,"JS_INTERFACE");
		}
	}

	/**
	 * Called from the page with a URL-encoded JSON statement. The id field, with its single quotes
	 * doubled, becomes Transaction_ID, TinCanType is left empty, and the whole decoded statement
	 * is stored via getDBOptimizedString. Malformed JSON is printed and nothing is inserted.
	 */
	@JavascriptInterface
	public void insertTinCanStatement(String jsonObj) {
		try {
			String statement = URLDecoder.decode(jsonObj,"UTF-8");
			System.out.println("-----TINCAN statementTINCAN statement--------" + statement);
			JSONObject jsonObjForTincan = new JSONObject(statement);
			
			/**
			 * Inserting data in database
			 */
			ReadOfflineDatabaseHandler.getInstance(activity).
			insertInTincan("insert into ProductTincanInformation ('TinCanType','Transaction_ID','TinCanObject')"
					+ " values ('','" + jsonObjForTincan.optString("id").replace("'", "''")+"','"+AppUtil.getDBOptimizedString(statement)+"')" );

			System.out.println("jsonObjForTincan" + jsonObjForTincan);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Must run before the first setTimeSpendOnpage, because that call unboxes the previous start
	 * time.
	 */
	public void setProductLaunchTime() {
		mapTimeSpendTracker.put(PAGE_TIME_SPEND, System.currentTimeMillis());
	}

	/**
	 * Stays under 5 seconds are not reported, but the timer is still reset, so they are not
	 * counted toward the next page either.
	 */
	public void setTimeSpendOnpage(String pageName, Activity activity) {

		int timeSpentonpage = getAndResetPageTurnTimeSpendInSecs();

		if(timeSpentonpage < 5)
			return;
		
		String descriptionData=" "+pageName+","+pageName+","+timeSpentonpage;
		AppLogs.e(descriptionData);
		
		if(webView==null)
			webView=new MagicBoxWebView(activity,null);
		
		// The same escaped pageName fills both of the first two arguments.
		webView.loadUrl("javascript:AnalyticsManager.setPageData('"+toJsStringContent(pageName)+"','"+toJsStringContent(pageName)+"'," + "'"+timeSpentonpage+"')");
		
		webView.addJavascriptInterface(this,"JS_INTERFACE");
	}

	/**
	 * Map.put returns the previous start, so the read and the reset happen in one step. Example: a
	 * start 12,400 ms ago gives 12, because the division truncates.
	 */
	private int getAndResetPageTurnTimeSpendInSecs() {
		long currentTimeStamp = System.currentTimeMillis();
		long timeSpentOnPage = currentTimeStamp - mapTimeSpendTracker.put(PAGE_TIME_SPEND, currentTimeStamp);
		return (int) (timeSpentOnPage / 1000);
	}
	
	/**
	 * Document paths (.pdf, .doc, .docx, .xls, .xlsx, .ppt, .pptx) get no timer; any other path
	 * starts one keyed by its backslash-free form. The attempt is sent to the page unless the path
	 * starts with http: or https:.
	 */
	public void setProductResourceAttempt(String productID, String resourcePath){

		String resourcePathToSave = AppUtil.getPathAfterOPS(activity.isOPSFolder,resourcePath);
		/*time spent is tracked only for resources that are not documents*/
		if (!(resourcePathToSave.endsWith(".pdf")|| resourcePathToSave.endsWith(".doc")|| resourcePathToSave.endsWith(".docx")
				|| resourcePathToSave.endsWith(".xls")|| resourcePathToSave.endsWith(".xlsx")|| resourcePathToSave.endsWith(".ppt")
				|| resourcePathToSave.endsWith(".pptx")))
		{
			// The regex \\\\ matches one literal backslash, so every backslash is removed; the
			// time-spent methods strip paths the same way so that their keys match.
			resourcePathToSave = resourcePathToSave.replaceAll("\\\\", "");
			mapTimeSpendTracker.put(resourcePathToSave, System.currentTimeMillis());
		}
		
		if(!(resourcePathToSave.startsWith("http:") || resourcePathToSave.startsWith("https:")))
		{
			try 
			{
				webView.loadUrl("javascript:AnalyticsManager.setProductResourceAttemptData('','"+toJsStringContent(productID)+"'," + "'"+toJsStringContent(resourcePathToSave)+"')");
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Under 5 seconds the method returns before the remove, so the timer keeps its original start
	 * and a later call measures from there.
	 */
	public void setProductResourceTimeSpend(String productID,String resourcePath) {
		
		String resourcePathToSave = AppUtil.getPathAfterOPS(activity.isOPSFolder,resourcePath);
		resourcePathToSave = resourcePathToSave.replaceAll("\\\\", "");
		/*mapTimeSpendTracker will contain key of resourcePathToSave only if attempt is logged on that resourcePathToSave*/
		if(!mapTimeSpendTracker.containsKey(resourcePathToSave))
			return;
		
		int resourceTimeSpend = getProductResourceTimeSpendInSecs(resourcePathToSave);

		if(resourceTimeSpend < 5)
			return;
		
		webView.loadUrl("javascript:AnalyticsManager.setProductResourceTimeSpentData('"+toJsStringContent(productID)+"'," + "'"+resourceTimeSpend+"','"+ toJsStringContent(resourcePathToSave)+"')");

		mapTimeSpendTracker.remove(resourcePathToSave);
	}
	
	/**
	 * Works like setProductResourceTimeSpend with a 2-second threshold; shorter stays keep their
	 * timer.
	 */
	public void setSMILTimeSpend(String productID, String resourcePath) {
		
		String resourcePathToSave = AppUtil.getPathAfterOPS(activity.isOPSFolder,resourcePath);
		resourcePathToSave = resourcePathToSave.replaceAll("\\\\", "");
		

		if(!mapTimeSpendTracker.containsKey(resourcePathToSave))
			return;
		
		int resourceTimeSpend = getProductResourceTimeSpendInSecs(resourcePathToSave);

		if(resourceTimeSpend < 2){
			Log.e("SMIL Time spent tincan","SMIL Time is less then 2 seconds");
			return;
		}
		
		Log.e("SMIL event","SMIL Time Spend logging :: Timespent "+resourceTimeSpend+"  ::  Page  ::  "+resourcePathToSave);
		
		webView.loadUrl("javascript:AnalyticsManager.setProductResourceTimeSpentData('"+toJsStringContent(productID)+"'," + "'"+resourceTimeSpend+"','"+ toJsStringContent(resourcePathToSave)+"')");

		mapTimeSpendTracker.remove(resourcePathToSave);
	}

	private static String toJsStringContent(String value) {
		String text = String.valueOf(value);
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '/' || c == '_' || c == '-' || c == ' ') {
				builder.append(c);
			} else {
				builder.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
			}
		}
		return builder.toString();
	}

	/**
	 * Callers check containsKey first, since a missing key would unbox null; the result is
	 * truncated to whole seconds.
	 */
	private int getProductResourceTimeSpendInSecs(String resourcePathToSave) {
		
		long currentTimeStamp = System.currentTimeMillis();
		long timeSpentOnPage = currentTimeStamp - mapTimeSpendTracker.get(resourcePathToSave);
		return (int) (timeSpentOnPage /1000);
	}
	
}

/*
 * Keeps one product's annotations in step between the local offline database and the server,
 * running as a TimerTask. Each run does nothing while offline; otherwise it posts any pending
 * local annotations through Volley and, once that succeeds, fetches the server's annotations
 * through WebManager with this object as listener. If nothing is pending, it fetches directly.
 * onServiceSuccess passes the fetch result to parseGetAnnotationsResponse, which replaces the
 * stored rows and, in reader context, restores bookmarks and the last page. updateCurrentPage
 * redraws the open page from the database, and syncToServerAfterBookClosing posts pending data and
 * applies the server's reply to the dirty flags.
 */
package com.telraria.magicbox.reader.utils;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.model.GetAnnotationsRequest;
import com.telraria.magicbox.reader.model.GetAnnotationsResponse;
import com.telraria.magicbox.reader.model.SyncAnnotationsRequest;

import java.io.UnsupportedEncodingException;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderWorkerTimer extends TimerTask implements WebServiceListener
{

	/**
	 * Singleton handler taken with whichever activity built this object; every read and write of
	 * annotations goes through it.
	 */
	private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
	/**
	 * Set only by the reader constructor and null when built from HomeActivity, which is why the
	 * progress callbacks test it before use.
	 */
	private ReaderLaunchActivity readerActivity;
	private HomeActivity homeActivity;
	/**
	 * Latest snapshot of pending annotation rows read from the database; its JSON text becomes the
	 * POST body.
	 */
	public JSONArray productDataArray;
	private SyncAnnotationsRequest syncAnnotationsRequest;
	private GetAnnotationsRequest getAnnotationsRequest;
	/**
	 * Content id sent in every request and used as the product key in every database query.
	 */
	String productID;
	/**
	 * False for the reader constructor, true for the home one; the fetch parser and the post-close
	 * sync reply check it before touching reader UI or syncing again.
	 */
	public Boolean isBookClosed;

	public ReaderWorkerTimer(ReaderLaunchActivity activity, String docId)
	{
		this.readerActivity = activity;
		mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(readerActivity);
		this.productID = docId;
		isBookClosed = false;
	}

	public ReaderWorkerTimer(HomeActivity homeActivity, String docId)
	{
		this.homeActivity = homeActivity;
		mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(homeActivity);
		this.productID = docId;
		isBookClosed = true;
	}

	public void run()
	{
		System.out.println("============== ==============");
		syncToServerBeforeOpeningBook();
	}

	/**
	 * With any pending rows at all, it syncs first so the fetch sees the uploaded changes; an
	 * empty array goes straight to getAnnotations.
	 */
	public void syncToServerBeforeOpeningBook()
	{

		if (!AppUtil.isInternetAvailableOnDevice())
		{
			return;
		}
		if (mreadOfflineDBHandler.getAnnotationsData().length() > 0)
		{
			syncAndGet(productID);
		}
		else
		{
			getAnnotations(productID);
		}

	}

	/**
	 * WS_CODE_GET_ANNOTATIONS is the service id onServiceSuccess and onServiceError match on.
	 * parseGetAnnotationsResponse reads content_id from the request stored here, so this must run
	 * before it.
	 */
	private void getAnnotations(String productId)
	{
		getAnnotationsRequest = new GetAnnotationsRequest();
		getAnnotationsRequest.content_id = productId;
		WebManager.getService(StaticWebConstants.WS_CODE_GET_ANNOTATIONS, this).getData(getAnnotationsRequest);
	}

	/**
	 * Connectivity and pending data are read again here because the earlier check may be stale by
	 * the time this runs.
	 */
	private void syncAndGet(String productId)
	{

		if (!AppUtil.isInternetAvailableOnDevice())
		{
			return;
		}
		productDataArray = mreadOfflineDBHandler.getAnnotationsData();
		AppLogs.e(">>>>>>", productDataArray.toString());
		if (productDataArray.length() > 0)
		{

			syncAnnotationsRequest = new SyncAnnotationsRequest();
			syncAnnotationsRequest.content_id = productId;
			WebConstant localWebConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
			// The logged URL carries the raw user and tenant names, while the request below
			// Uri-encodes them.
			AppLogs.e("url : ", localWebConstant.URL_SYNC_ANNOTATIONS + "?content_id=" + syncAnnotationsRequest.content_id + "&userName="
					+ PersistenceManager.getLoginDetails().get("userName") + "&tenant=" + PersistenceManager.getLoginDetails().get("tenantName"));
			RequestQueue requestQueue = NetworkHandler.getInstance(MagicBoxApp.appContext).getRequestQueue();
			// Captured as a final string so the anonymous getBody override can send it.
			final String requestBody = productDataArray.toString();

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					localWebConstant.URL_SYNC_ANNOTATIONS + "?content_id=" + syncAnnotationsRequest.content_id + "&userName="
							+ Uri.encode(String.valueOf(PersistenceManager.getLoginDetails().get("userName"))) + "&tenant=" + Uri.encode(String.valueOf(PersistenceManager.getLoginDetails().get("tenantName"))),
					null, new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject response)
						{
							AppLogs.d("ReaderWorker", response.toString());
							// The fetch is chained only on success, so a failed sync leaves the
							// local rows and skips the fetch for this run.
							getAnnotations(productID);
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							try
							{
								// When built from HomeActivity, readerActivity is null; the catch
								// absorbs the resulting exception and prints its stack trace.
								readerActivity.hideProgress();
								AppLogs.e(error.toString());
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					})
			{
				// The pending annotations are sent as the raw request body.
				@Override
				public byte[] getBody()
				{
					try
					{
						return requestBody.getBytes("utf-8");
					}
					catch (UnsupportedEncodingException uee)
					{
						VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
						return null;
					}
				}
			};
			// 20000 ms initial timeout with Volley's default retry count and backoff multiplier.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			requestQueue.add(jsonObjectRequest);

		}
	}

	private void syncAndGet(String productId, String userName)
	{
	}

	@Override
	public void onValidationError(ValidationError[] validationErrors, int taskCode)
	{

	}

	/**
	 * Progress is shown only in reader context; the home context runs without UI.
	 */
	@Override
	public void onServiceBegin(int taskCode)
	{
		if (readerActivity != null)
		{
			readerActivity.showProgress();

		}
	}

	@Override
	public void onServiceSuccess(MasterResponse masterResponse, int taskCode)
	{
		// Only the annotation fetch is handled; other service ids are ignored.
		if (taskCode == StaticWebConstants.WS_CODE_GET_ANNOTATIONS)
		{
			if (readerActivity != null)
			{
				readerActivity.hideProgress();

			}

			parseGetAnnotationsResponse((GetAnnotationsResponse) masterResponse);

		}

	}

	@Override
	public void onServiceError(String message, int taskCode, int errorCode)
	{

		// A failed fetch only clears the progress indicator; the database is left as it was and no
		// retry is made.
		if (taskCode == StaticWebConstants.WS_CODE_GET_ANNOTATIONS && readerActivity != null)
		{
			readerActivity.hideProgress();

		}

	}

	public void parseGetAnnotationsResponse(GetAnnotationsResponse response)
	{
		// Old rows for the current user and this content id are deleted before the server's array
		// is inserted as one JSON string, so the server copy replaces rather than merges.
		mreadOfflineDBHandler.deleteAnnotations(MagicBoxApp.loginDetails.getUserName(), getAnnotationsRequest.content_id);
		mreadOfflineDBHandler.insertAnnotations(response.annotations.toString());

		if (!isBookClosed)
		{
			readerActivity.bookmarksDict = mreadOfflineDBHandler.getBookMarksDataForProduct(productID, MagicBoxApp.loginDetails.getUserName(), 0);
			readerActivity.rootPageAnno = mreadOfflineDBHandler.getAutoBookMarkForProductAndUser(this.productID, MagicBoxApp.loginDetails.getUserName());
			int pageIndex = 0;
			// object_id holds a 1-based page number: "5" gives index 4. Empty or missing keeps
			// index 0; a non-numeric value is swallowed, leaving index 0 and autoBookmarkIndex
			// unchanged.
			if (readerActivity.rootPageAnno != null && !readerActivity.rootPageAnno.optString("object_id", "").equals(""))
			{
				try
				{
					pageIndex = Integer.parseInt(readerActivity.rootPageAnno.optString("object_id")) - 1;
					readerActivity.autoBookmarkIndex = pageIndex;
				}
				catch (Exception ex)
				{

				}
			}
			// In a collaboration launch the page is not moved, though bookmarks are still
			// reloaded.
			if (!readerActivity.isCollaborationLaunch)
				readerActivity.moveToRecentPage(pageIndex);
		}

	}

	/**
	 * Reconciles the open page's web view with database rows fetched with the true flag, matching
	 * by transactionId. Afterwards it reloads the fragment's own arrays with the false flag and
	 * refreshes the bookmark state. Any exception, such as no current fragment or a null
	 * readerActivity, only prints "Book Closed" and stops partway.
	 */
	public void updateCurrentPage()
	{
		try
		{
			ReaderFragment currentFragment = readerActivity.getCurrentFragment();
			JSONArray storedHighlights = mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(productID, MagicBoxApp.loginDetails.getUserName(),
					currentFragment.pageIndex, true);
			JSONArray highlightsArray = new JSONArray();
			// A stored highlight with no displayed match is queued once unless it is a delete.
			for (int i = 0; i < storedHighlights.length(); i++)
			{
				JSONObject storedAnnotation = storedHighlights.getJSONObject(i);
				boolean matched = false;
				for (int j = 0; j < currentFragment.highlightsArray.length(); j++)
				{
					JSONObject shownAnnotation = currentFragment.highlightsArray.getJSONObject(j);

					// Both objects need a transactionId string, or getString throws and the catch
					// ends the whole update.
					if (storedAnnotation.getString("transactionId").equals(shownAnnotation.getString("transactionId")))
					{
						matched = true;
						if (storedAnnotation.optString("action").equals("delete"))
						{
							currentFragment.readerWebView.removeHighlightFor(shownAnnotation);
						}
						else
						{
							// A matched non-delete highlight is removed and queued again so the
							// stored version replaces the drawn one. For example, stored A updated
							// and shown A removes and queues A; stored B deleted and not shown
							// does nothing; stored C not shown queues C.
							currentFragment.readerWebView.removeHighlightFor(shownAnnotation);
							highlightsArray.put(storedAnnotation);
						}

					}
				}
				if (!matched && !storedAnnotation.optString("action").equals("delete"))
				{
					highlightsArray.put(storedAnnotation);
				}

			}

			if (highlightsArray.length() > 0)
			{
				// The array's JSON text is spliced directly into the JavaScript call as its
				// argument.
				currentFragment.readerWebView.loadUrl("javascript:loadAnnotations(" + highlightsArray + ");");
			}

			JSONArray storedNotes = mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(productID, MagicBoxApp.loginDetails.getUserName(), currentFragment.pageIndex,
					true);
			JSONArray notesToLoad = new JSONArray();
			for (int i = 0; i < storedNotes.length(); i++)
			{
				JSONObject storedAnnotation = storedNotes.getJSONObject(i);
				boolean matched = false;
				for (int j = 0; j < currentFragment.notesArray.length(); j++)
				{
					JSONObject shownAnnotation = currentFragment.notesArray.getJSONObject(j);

					if (storedAnnotation.getString("transactionId").equals(shownAnnotation.getString("transactionId")))
					{
						matched = true;
						// Unlike highlights, a matched note that is not a delete stays drawn and
						// is not queued again.
						if (storedAnnotation.optString("action").equals("delete"))
						{
							currentFragment.readerWebView.removeHighlightFor(shownAnnotation);
						}
					}

				}
				if (!matched && !storedAnnotation.optString("action").equals("delete"))
				{
					notesToLoad.put(storedAnnotation);
				}

			}

			if (notesToLoad.length() > 0)
			{
				currentFragment.readerWebView.loadUrl("javascript:loadAnnotations(" + notesToLoad + ");");

			}
			// The fragment's arrays are replaced so the next reconcile compares against what this
			// pass drew.
			currentFragment.highlightsArray = mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(productID, MagicBoxApp.loginDetails.getUserName(),
					currentFragment.pageIndex, false);
			currentFragment.notesArray = mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(productID, MagicBoxApp.loginDetails.getUserName(),
					currentFragment.pageIndex, false);
			currentFragment.setBookMarkStatusForPage();

		}
		catch (Exception e)
		{
			System.out.print("Book Closed");
		}

	}

	/**
	 * Sends the same POST as syncAndGet but sets no retry policy, so Volley's default timeout
	 * applies.
	 */
	public void syncToServerAfterBookClosing()
	{
		if (!AppUtil.isInternetAvailableOnDevice())
		{
			return;
		}
		productDataArray = mreadOfflineDBHandler.getAnnotationsData();
		AppLogs.e(">>>>>>", productDataArray.toString());
		if (productDataArray.length() > 0)
		{

			syncAnnotationsRequest = new SyncAnnotationsRequest();
			syncAnnotationsRequest.content_id = productID;
			WebConstant localWebConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
			RequestQueue requestQueue = NetworkHandler.getInstance(MagicBoxApp.appContext).getRequestQueue();
			final String requestBody = productDataArray.toString();

			JsonObjectRequest jsonObjectRequest = null;
			try
			{
				jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
						localWebConstant.URL_SYNC_ANNOTATIONS + "?content_id=" + syncAnnotationsRequest.content_id + "&userName="
								+ Uri.encode(String.valueOf(PersistenceManager.getLoginDetails().get("userName"))) + "&tenant=" + Uri.encode(String.valueOf(PersistenceManager.getLoginDetails().get("tenantName"))),
						null, new Response.Listener<JSONObject>()
						{
							@Override
							public void onResponse(JSONObject response)
							{
								AppLogs.d("ReaderWorker", response.toString());
								// The whole server reply is handed to the database to update each
								// row's dirty state.
								mreadOfflineDBHandler.updateDirtyStatus(response.toString());
								if (!isBookClosed)
								{
									// While the reader is still open, a full sync-then-fetch
									// follows so the page data reflects the server.
									syncToServerBeforeOpeningBook();
								}
							}
						}, new Response.ErrorListener()
						{
							@Override
							public void onErrorResponse(VolleyError error)
							{
								AppLogs.e(error.toString());
							}
						})
				{
					@Override
					public byte[] getBody()
					{
						try
						{
							return requestBody.getBytes("utf-8");
						}
						catch (UnsupportedEncodingException uee)
						{
							VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
							return null;
						}
					}
				};
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			requestQueue.add(jsonObjectRequest);
		}
	}

	public void refreshNucleiDatabase()
	{
	}

	private String getNucleiRefreshObject()
	{
		JSONObject returnedObject = new JSONObject();
		return returnedObject.toString();
	}
}

/*
 * Base for each networked task. It holds the task code and listener and acts as both the Volley
 * success and error listener, turning each reply into one call on WebServiceListener. The
 * constructor announces the start, a success forwards the response, and a failure is sorted by
 * HTTP status and Volley error type into onValidationError or onServiceError, with a message and a
 * numeric kind. Subclasses supply getData.
 */
package com.telraria.magicbox.common.network;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.util.AppLogs;

import java.net.HttpURLConnection;

/***
 *
 * Class to handle web service request/callbacks.
 *
 */
public abstract class WebService implements Response.Listener, Response.ErrorListener {
    /**
     * Null is allowed: every callback checks it first and, when it is null, does nothing.
     */
    protected WebServiceListener serviceListener = null;
    protected int taskCode;
    protected String tag;

    public WebService(final int taskCode, final WebServiceListener serviceListener) {
        this.taskCode = taskCode;
        this.serviceListener = serviceListener;
        // The same string WebManager.cancelService builds from a task code, so the two match for
        // any given code.
        this.tag = String.valueOf(taskCode);
        if (serviceListener != null) {
            // Fires during construction, before any request can have been made.
            serviceListener.onServiceBegin(taskCode);
        }
    }

    @Override
    public void onResponse(Object response) {
        if (serviceListener != null) {
            // The response is cast to MasterResponse, so the request behind this listener must
            // deliver that type.
            serviceListener.onServiceSuccess((MasterResponse) response, taskCode);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            AppLogs.d(AppLogs.TAG, error.toString());
            if (serviceListener == null) {
                return;
            }
            // 400: the body carries validation errors
            if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                try {
                    String response = null;
                    ValidationError[] validationErrors = null;
                    try {
                        // If decoding or JSON parsing throws, the empty catch leaves
                        // validationErrors null, and the listener still receives
                        // onValidationError, but with null.
                        response = new String(error.networkResponse.data,
                                "utf-8");
                        validationErrors = getValidationError(response);
                    } catch (Exception e) {
                    }
                    if (serviceListener != null) {
                        serviceListener.onValidationError(
                                validationErrors, taskCode);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                // The third argument tells the error cases apart: 10 for a 302, 1 for a timeout, 2
                // for a NetworkError, and 1 for anything else. A 302 and a timeout share the
                // error_time_out text.
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_time_out), taskCode, 10);
            } else if (error instanceof TimeoutError) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_time_out), taskCode, 1);
            } else if (error instanceof NetworkError) {
                serviceListener.onServiceError(
                        MagicBoxApp.appContext.getString(R.string.error_network), taskCode, 2);
            } else {
                serviceListener.onServiceError(
                        MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void getData(Object... objects);

    /**
     * Parses a JSON array into ValidationError[]. Null input gives null, and a malformed body
     * makes Gson throw, which the caller's catch absorbs.
     */
    private ValidationError[] getValidationError(String json) {
        Gson gson = new Gson();
        ValidationError[] validationErrors = null;
        if (json != null) {
            validationErrors = gson.fromJson(json,
                    ValidationError[].class);
        }
        return validationErrors;

    }
}

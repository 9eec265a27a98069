/*
 * Fetches annotation analysis data for one book from the web service and hands the parsed result
 * to the listener given at construction. getData builds a GET request whose URL joins the user's
 * name, the book id and the stored consumer key. It registers this object as both the response and
 * the error handler, so the reply returns through onResponse, which reports success or a generic
 * technical error tagged with the task code.
 */
package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.model.AnalyseAnnotationRequest;
import com.telraria.magicbox.library.model.AnalyseAnnotationResponse;

/**
 * Class to get Analyse Annotation Details
 */
public class AnalyseAnnotationService extends WebService {



    public AnalyseAnnotationService(int taskcode, WebServiceListener serviceListener) {
        super(taskcode, serviceListener);
    }

    @Override
    public void getData(Object... params) {
        // The first parameter must be an AnalyseAnnotationRequest; any other type throws
        // ClassCastException, and an empty array throws ArrayIndexOutOfBoundsException.
        AnalyseAnnotationRequest request = (AnalyseAnnotationRequest) params[0];
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // When no web constants are available, nothing is sent and the listener is never called.
        if (webConstant != null) {
            AppHttpClient client = new AppHttpClient(MagicBoxApp.appContext);
            client.sendGSONRequest(Request.Method.GET,
                    (webConstant.URL_ANALYSE_ANNOTATION + MagicBoxApp.loginDetails.getUserName() + ".json?"
                            + "productId" + "=" + request.bookID + "&"
                            + "consumerKey" + "=" + PersistenceManager.getUserLoginDetails("consumerKey"))
                    , null, AnalyseAnnotationResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object resultObj) {
        AnalyseAnnotationResponse response = (AnalyseAnnotationResponse) resultObj;
        Gson gson = new Gson();
        // The whole response is turned back into JSON only so it can be written to the log.
        String json = gson.toJson(resultObj);
        AppLogs.e("json " + json);
        if (!AppUtil.isObjectEmpty(response) && response != null) {
            // With no listener set, the result is dropped silently.
            if (serviceListener != null)
                serviceListener.onServiceSuccess(response, taskCode);
        } else {
            if (serviceListener != null)
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech),
                        taskCode, 1);
        }
    }

}

/*
 * Downloads hotspot assessment data for one book over GET and passes the parsed
 * AssessmentHotspotDownloadResponse to the listener. The request shape matches the questions
 * service, except that it uses the URL_ASSESSMENT_HOTSPOT_DOWNLOAD base address. getData sends the
 * request, and onResponse later reports success or the technical error under the task code given
 * at construction.
 */
package com.telraria.magicbox.products.services;

import android.net.Uri;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.AssessmentHotspotDownloadResponse;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.model.AssessmentHotspotDownloadRequest;

public class AssessmentHotspotDownloadService extends WebService {
    public AssessmentHotspotDownloadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {
        // The first argument has to be an AssessmentHotspotDownloadRequest, otherwise a
        // ClassCastException is thrown.
        AssessmentHotspotDownloadRequest downloadHotspotRequest = (AssessmentHotspotDownloadRequest) params[0];

        WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // A missing WebConstant instance silently skips the request, so no callback follows.
        if (webConstantInstance != null) {
            AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
            // The URL is made of the base address, the book id, and then the encoded tenant and
            // userName from the persisted login. The body is null, and the response is parsed into
            // the given class.
            appHttpClient.sendGSONRequest(
                    Request.Method.GET,
                    webConstantInstance.URL_ASSESSMENT_HOTSPOT_DOWNLOAD + downloadHotspotRequest.bookID + "&tenant=" +
                    Uri.encode(PersistenceManager.getLoginDetails("tenantName")) +
                    "&userName=" +Uri.encode(PersistenceManager.getLoginDetails("userName")) ,
                    null,
                    AssessmentHotspotDownloadResponse.class,
                    WebManager.getHeaders(),
                    this,
                    this,
                    tag);
        }
    }

    @Override
    public void onResponse(Object response) {
        AssessmentHotspotDownloadResponse assessmentHotspotDownloadResponse = (AssessmentHotspotDownloadResponse) response;

        // The error callback fires only when the listener exists and the parsed response is null.
        if (serviceListener != null && assessmentHotspotDownloadResponse != null) {
            serviceListener.onServiceSuccess(assessmentHotspotDownloadResponse, taskCode);
        } else if (serviceListener != null) {
            serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
        }
    }
}

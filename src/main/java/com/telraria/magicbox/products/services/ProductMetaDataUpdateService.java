/*
 * Requests catalogue metadata for one product and reports the parsed ProductCatalogueResponse to
 * the listener. getData reads the product id from the request object and builds a GET URL. That
 * URL carries the tenant, product id, user name and app version code as query parameters.
 * onResponse forwards a non-empty response as success and anything else as a technical error with
 * code 1.
 */
package com.telraria.magicbox.products.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.model.ProductMetaDataUpdateRequest;

public class ProductMetaDataUpdateService extends WebService {
    public ProductMetaDataUpdateService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {
        // params[0] is cast to ProductMetaDataUpdateRequest, so callers must pass that type first.
        ProductMetaDataUpdateRequest productMetaDataUpdateRequest = (ProductMetaDataUpdateRequest) params[0];

        WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // Without web constants no request goes out and the listener hears nothing.
        if (webConstantInstance != null) {
            AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
            // Values are appended as given, for example
            // "?tenant=t1&productids=17&username=u1&version=5". Both listener roles go to this
            // object.
            appHttpClient.sendGSONRequest(
                    Request.Method.GET,
                    webConstantInstance.URL_PRODUCT_CATALOGUE  +
                            "?tenant=" + PersistenceManager.getLoginDetails("tenantName") +
                            "&productids=" + productMetaDataUpdateRequest.productId +
                            "&username=" + PersistenceManager.getLoginDetails("userName") +
                            "&version=" + AppUtil.getAppVersionCode(),
                    null,
                    ProductCatalogueResponse.class,
                    WebManager.getHeaders(),
                    this,
                    this,
                    tag);
        }
    }

    @Override
    public void onResponse(Object response) {
        ProductCatalogueResponse productCatalogueResponse = (ProductCatalogueResponse) response;
        // Success requires the response to pass AppUtil.isObjectEmpty as not empty and to be
        // non-null. Every other case goes to the error branch.
        if (!AppUtil.isObjectEmpty(productCatalogueResponse) && productCatalogueResponse != null) {
            if (serviceListener != null) {
                serviceListener.onServiceSuccess(productCatalogueResponse, taskCode);
            }
        } else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
            }
        }

    }
}

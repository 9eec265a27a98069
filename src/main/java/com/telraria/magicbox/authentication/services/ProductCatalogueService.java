/*
 * Fetches catalogue details for the stored assigned book ids in chunks and merges the replies.
 * getData splits the ids into comma-joined groups, sends one GET per group and counts the requests
 * sent. Each onResponse appends its entries to the static totalResponses and counts the reply.
 * When the reply count matches the sent count, the listener is notified and the merged list is
 * written to a JSON file.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductCatalogueService extends WebService {

    public ProductCatalogueService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    private String[] idsArray;
    /**
     * The index only moves forward and is never reset, so one instance sends its chunks a single
     * time.
     */
    int index = 0;
    private boolean isDone = false;
    /**
     * Chunk requests sent, and chunk answers received so far.
     */
    private int chunksSent = 0, chunksAnswered = 0;

    /*
        Requests the catalogue details of the assigned book ids in chunks
    * */

    @Override
    public void getData(Object... params) {

        // totalResponses is static and shared by every instance, so each new run starts it empty
        // again.
        totalResponses.productDetail = new ArrayList<>();
        List<String> assignedBookIds = null;
        try {
            assignedBookIds = PersistenceManager.getAssignedBookIds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        idsArray = assignedBookIds.toArray(new String[assignedBookIds.size()]);
        // With no ids the listener gets success at once with the empty list and nothing is sent,
        // so onResponse never runs.
        if (idsArray.length == 0 && serviceListener != null) {
            serviceListener.onServiceSuccess(totalResponses, taskCode);
        }

        while (index < idsArray.length) {
            // The chunk size comes from an integer resource: with 25 ids and a size of 10, the
            // chunks are [0,10), [10,20) and [20,25).
            int endIndex = index + MagicBoxApp.appContext.getResources().getInteger(R.integer.PRODUCT_CATALOGUE_SERVICE_CHUNK_SIZE);
            if (endIndex > idsArray.length) {
                endIndex = idsArray.length;
            }
            String[] productChunksArray = Arrays.copyOfRange(idsArray, index, endIndex);

            // Arrays.toString gives "[a, b, c]"; removing the spaces and then the outer brackets
            // leaves "a,b,c".
            String ids = Arrays.toString(productChunksArray).replace(" ", "");
            ids = ids.substring(1, ids.length() - 1);

            WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
            if (webConstant != null) {
                new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(
                        Request.Method.GET,
                        webConstant.URL_PRODUCT_CATALOGUE + "?tenant=" + PersistenceManager.getLoginDetails("tenantName") + "&productids=" + ids +  "&username=" + PersistenceManager.getLoginDetails("userName") + "&version=" + AppUtil.getAppVersionCode(),
                        null, ProductCatalogueResponse.class,WebManager.getHeaders() , this, this, tag);
                // A chunk is counted only when its request really went out, so chunksSent matches
                // the replies that can arrive; with no WebConstant nothing is counted and no
                // callback follows.
                chunksSent++;
            }

            index = endIndex;
        }
    }

    public static ProductCatalogueResponse totalResponses = new ProductCatalogueResponse();

    @Override
    public void onResponse(Object response) {

        ProductCatalogueResponse studentProducts = (ProductCatalogueResponse) response;
        // An empty reply adds nothing but still counts as answered below.
        if (AppUtil.isObjectEmpty(studentProducts)) {
            AppLogs.e("empty hu");
        } else {
            concatArray(studentProducts);
        }
        // Complete once every chunk has been answered, also when the server leaves out ids it no
        // longer holds.
        if (++chunksAnswered == chunksSent) {
            AppLogs.e("total responses " + totalResponses.productDetail.size());
            // Only the last reply decides between success and error, and the listener gets that
            // reply rather than the merged list, which lives in totalResponses and the file.
            if (AppUtil.isObjectEmpty(studentProducts) || studentProducts == null) {
                if (serviceListener != null) {
                    serviceListener.onServiceError(
                            MagicBoxApp.appContext
                                    .getString(R.string.error_tech), taskCode,
                            1);
                }
            } else {
                if (serviceListener != null) {
                    serviceListener.onServiceSuccess(studentProducts, taskCode);
                }
            }

            // Writes the merged list as JSON to productCatelogResponse.json under basePackagePath,
            // replacing any earlier file. Write failures are ignored.
            try {

                Gson gson = new Gson();
                String json = gson.toJson(totalResponses);
                File file = new File(AppConstants.basePackagePath + "/productCatelogResponse.json");
                Writer output = null;
                output = new BufferedWriter(new FileWriter(file));
                output.write(json.toString());
                output.close();
                AppLogs.e("Composition saved");

            } catch (Exception e) {
            }
        }
    }

    private ProductCatalogueResponse concatArray(ProductCatalogueResponse responseFromServer) {
        // Appends in arrival order, so the merged list follows the order of the replies, not the
        // order of the ids.
        for (int i = 0; i < responseFromServer.productDetail.size(); i++) {
            totalResponses.productDetail.add(responseFromServer.productDetail.get(i));
        }
        return totalResponses;
    }
}

/*
 * Receives a URL-encoded TinCan statement from page JavaScript through the WebView bridge, decodes
 * it as UTF-8 and parses it as JSON. It then stores one row in ProductTincanInformation holding
 * the statement's id and its full decoded text.
 */
package com.telraria.magicbox.products.managers;

import android.webkit.JavascriptInterface;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.DBUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface1 {

    @JavascriptInterface
    public void insertTinCanStatement(String tincanString) {
        try {
            // Decoding must run before parsing, because the caller sends the statement
            // percent-encoded.
            String decodedTinCan = URLDecoder.decode(tincanString, "UTF-8");
            System.out.println("-----TINCAN statement--------"+decodedTinCan);

            // The parsed object is used only to read its id. Input that is not JSON ends in the
            // JSONException branch, and no row is written.
            JSONObject tinCanObj = new JSONObject(decodedTinCan);

            ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext)
                    .insertInTincan("insert into ProductTincanInformation " +
                            "(" + "'TinCanType','Transaction_ID','TinCanObject'" + ")" +
                            " values (" +
                            "'"+""+"',"+
                            "'"+DBUtils.getDBOptimizedString(tinCanObj.optString("id"))+"',"+
                            "'"+DBUtils.getDBOptimizedString(decodedTinCan)+"'"+
                            ")");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

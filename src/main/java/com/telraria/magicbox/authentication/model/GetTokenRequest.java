/*
 * Gson request body for getting a token: the user name, password, tenant, device and key sit
 * inside a JSON "object" wrapper under the annotated key names.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

public class GetTokenRequest {

    @SerializedName("object")
    public InnerObjects object = new InnerObjects();

    public class InnerObjects {

        @SerializedName("userName")
        public String email;

        @SerializedName("password")
        public String password;

        @SerializedName("tenant")
        public String tenantID;

        @SerializedName("device")
        public String deviceType;

        @SerializedName("key")
        public String key;

    }
}

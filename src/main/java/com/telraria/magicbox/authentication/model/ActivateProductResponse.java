package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * Licence server answer (WS 6): {"licensingSrvRes":{"code":n,"productsIds":{"listProductId":[ids]}}}.
 * 200 grants the listed products; 778, 779 (logout) and 781 (no licence) are the other codes the
 * app acts on.
 */
public class ActivateProductResponse extends MasterResponse {

	@SerializedName("licensingSrvRes")
	public LicensingSrvRes licensingSrvRes;

	public static class LicensingSrvRes {

		@SerializedName("code")
		public int code;

		@SerializedName("productsIds")
		public ProductsIds productsIds;
	}

	public static class ProductsIds {

		@SerializedName("listProductId")
		public ArrayList<String> listProductId;
	}
}

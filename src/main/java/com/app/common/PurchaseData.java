package com.app.common;

/**
 * A purchase of the billing service's INAPP_PURCHASE_DATA_LIST, parsed by Gson.
 */
public class PurchaseData {
   private String developerPayload;

   public String getDeveloperPayload() {
      return developerPayload;
   }
}

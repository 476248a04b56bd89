package com.app.common;

/**
 * The upgrade notice of the app config, parsed by Gson: the field names are the JSON keys.
 * version is a number in text, compared with the manifest's versionName.
 */
public class ForceUpdate {
   private String version;
   private boolean forceUpgrade;
   private String title;
   private String detail;
   private String actionText;
   private String actionUrl;

   public String getVersion() {
      return version;
   }

   public boolean isForceUpgrade() {
      return forceUpgrade;
   }

   public String getTitle() {
      return title;
   }

   public String getDetail() {
      return detail;
   }

   public String getActionText() {
      return actionText;
   }

   public String getActionUrl() {
      return actionUrl;
   }
}

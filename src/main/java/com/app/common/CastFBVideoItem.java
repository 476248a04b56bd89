/*
 * Cast item variant that also carries a bucket, a duration and an icon URL.
 */
package com.app.common;

public class CastFBVideoItem extends CastItem {
   /**
    * These fields hide the base class's bucket and duration; the getters and setters here override
    * the base ones, so the base copies stay unset.
    */
   private String bucket;
   private String duration;
   public CastFBVideoItem() {

   }

   private String iconURL;


   public CastFBVideoItem(String fileName, String bucket, String oauth, String duration, int id) {
       // The oauth argument is stored as the base item's file path.
       super(fileName,oauth,id);
       this.bucket = bucket;
       this.duration = duration;
   }

   public void setDuration(String duration) {
      this.duration = duration;
   }
   public void setBucket(String bucket) {
      this.bucket = bucket;
   }
   public String getBucket() {
      return bucket;
   }
   public String getDuration() {
      return duration;
   }

   public String getIconURL() {
      return iconURL;
   }

   public void setIconURL(String iconURL) {
      this.iconURL = iconURL;
   }
}

/*
 * Mutable holder for one gallery item row, with a getter and a setter for every field except
 * category, which only has a setter. Nothing checks or copies what it stores: each object field
 * stays null and each number stays 0 until its setter runs. Field names such as content_type and
 * images_480x270 appear as they stand in the accessor names, so code that maps columns to
 * properties by name sees them that way.
 */
package com.app.common;

/**
 * An item of the old database (the gallery_item table of OldDBHelper); category 2 marks a favourite.
 */
public class GalleryItem {
   private int id;
   private String fileName;
   private String filePath;
   private String source;
   private String content_type;
   /**
    * Stored as a long, unlike the int counters below, and accepted by its setter without any range
    * check.
    */
   private long time;
   private String json;
   /**
    * The two image fields are independent strings; setting one leaves the other untouched.
    */
   private String images_480x270;
   private String images_780x1200;
   private String subtitle;
   /**
    * filterType, count and sequence are plain ints with no bounds kept here, so negative values
    * pass through unchanged.
    */
   private int filterType;
   private String top;
   private String title;
   private int count;
   private int sequence;
   /**
    * Any int is accepted; the meaning of particular values lies with the code that reads the
    * table.
    */
   private int category;

   public int getId() {
      return id;
   }

   public void setId(int id) {
      this.id = id;
   }

   public String getFileName() {
      return fileName;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public String getFilePath() {
      return filePath;
   }

   public void setFilePath(String filePath) {
      this.filePath = filePath;
   }

   public String getSource() {
      return source;
   }

   public void setSource(String source) {
      this.source = source;
   }

   public String getContent_type() {
      return content_type;
   }

   public void setContent_type(String content_type) {
      this.content_type = content_type;
   }

   public long getTime() {
      return time;
   }

   public void setTime(long time) {
      this.time = time;
   }

   public String getJson() {
      return json;
   }

   public void setJson(String json) {
      this.json = json;
   }

   public String getImages_480x270() {
      return images_480x270;
   }

   public void setImages_480x270(String images_480x270) {
      this.images_480x270 = images_480x270;
   }

   public String getImages_780x1200() {
      return images_780x1200;
   }

   public void setImages_780x1200(String images_780x1200) {
      this.images_780x1200 = images_780x1200;
   }

   public String getSubtitle() {
      return subtitle;
   }

   public void setSubtitle(String subtitle) {
      this.subtitle = subtitle;
   }

   public int getFilterType() {
      return filterType;
   }

   public void setFilterType(int filterType) {
      this.filterType = filterType;
   }

   public String getTop() {
      return top;
   }

   public void setTop(String top) {
      this.top = top;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public int getCount() {
      return count;
   }

   public void setCount(int count) {
      this.count = count;
   }

   public int getSequence() {
      return sequence;
   }

   public void setSequence(int sequence) {
      this.sequence = sequence;
   }

   public void setCategory(int category) {
      this.category = category;
   }
}

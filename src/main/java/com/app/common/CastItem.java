/*
 * Mutable data holder for one castable media entry, with defaults on most fields so fresh items
 * carry predictable values. DataHandler reads its source id, type, since, thumbnail path and json
 * when writing provider rows.
 */
package com.app.common;

public class CastItem {
   public CastItem() {

   }
   private String fileName = "";
   /**
    * Defaults to -1 until set by a constructor or setId.
    */
   private int id = -1;
   private String filePath = "";
   private String json = "";
   private boolean favorite = false;
   private int type = 0;
   private int source = 1;
   private String filterType = "";
   /**
    * The literal text "description" is returned until setDescription is called.
    */
   private String description = "description";
   private String primaryThumbnailImagePath = "";
   /**
    * Defaults to -1, like id.
    */
   private int label = -1;
   /**
    * No default, so getSourceId returns null until set; DataHandler writes it as both src_id and
    * _id.
    */
   private String sourceId;
   private String secondaryThumbnailImagePath = "";
   /**
    * Stored by DataHandler as created_time.
    */
   private long since = 0;
   /**
    * A null file name or path becomes an empty string, so both getters return non-null right after
    * construction.
    */
   public CastItem(String fileName, String filePath, int id) {
      if (filePath == null) filePath = "";
      if (fileName == null) fileName = "";
      this.fileName = fileName;
      this.filePath = filePath;
      this.id = id;
   }

   /**
    * Unlike most other fields, bucket and duration start as null.
    */
   private String bucket;
   private String duration;
   /**
    * Chains to the three-argument constructor for the null handling, then sets bucket and
    * duration, which may stay null.
    */
   public CastItem(String fileName, String bucket, String filePath, String duration, int id) {
      this(fileName, filePath, id);
      this.bucket = bucket;
      this.duration = duration;
   }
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
      // Unlike the constructor, this setter stores null as given.
      this.filePath = filePath;
   }

   public String getJson() {
      return json;
   }

   public void setJson(String json) {
      this.json = json;
   }

   public boolean isFavorite() {
      return favorite;
   }

   public void setFavorite(boolean favorite) {
      this.favorite = favorite;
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

   public int getType() {
      return type;
   }

   public void setType(int type) {
      this.type = type;
   }

   public int getSource() {
      return source;
   }

   public void setSource(int source) {
      this.source = source;
   }

   public String getFilterType() {
      return filterType;
   }

   public void setFilterType(String filterType) {
      this.filterType = filterType;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getPrimaryThumbnailImagePath() {
      return primaryThumbnailImagePath;
   }

   public void setPrimaryThumbnailImagePath(String primaryThumbnailImagePath) {
      this.primaryThumbnailImagePath = primaryThumbnailImagePath;
   }

   public int getLabel() {
      return label;
   }

   public void setLabel(int label) {
      this.label = label;
   }

   public String getSecondaryThumbnailImagePath() {
      return secondaryThumbnailImagePath;
   }

   public void setSecondaryThumbnailImagePath(String secondaryThumbnailImagePath) {
      this.secondaryThumbnailImagePath = secondaryThumbnailImagePath;
   }

   public long getSince() {
      return since;
   }

   public void setSince(long since) {
      this.since = since;
   }

   public String getSourceId() {
      return sourceId;
   }

   public void setSourceId(String sourceId) {
      this.sourceId = sourceId;
   }
}

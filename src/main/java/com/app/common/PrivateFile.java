/*
 * Mutable holder for one private-file row: an int key plus six strings for the source, current,
 * parent and thumbnail paths, the content type and the extension. Every string starts null and the
 * key 0 until its setter runs. Nothing here checks that the paths exist or agree with each other.
 */
package com.app.common;

/**
 * A row of TABLE_PRIVATE_FILE in WindDatabase.
 */
public class PrivateFile {
   /**
    * key has a setter but no getter in this class.
    */
   private int key;
   private String srcPath;
   private String currentPath;
   private String parentPath;
   private String thumbnailPath;
   private String contentType;
   private String extension;

   public void setKey(int key) {
      this.key = key;
   }

   public String getSrcPath() {
      return srcPath;
   }

   public void setSrcPath(String srcPath) {
      this.srcPath = srcPath;
   }

   public String getCurrentPath() {
      return currentPath;
   }

   public void setCurrentPath(String currentPath) {
      this.currentPath = currentPath;
   }

   public String getParentPath() {
      return parentPath;
   }

   public void setParentPath(String parentPath) {
      this.parentPath = parentPath;
   }

   public String getThumbnailPath() {
      return thumbnailPath;
   }

   public void setThumbnailPath(String thumbnailPath) {
      this.thumbnailPath = thumbnailPath;
   }

   public String getContentType() {
      return contentType;
   }

   public void setContentType(String contentType) {
      this.contentType = contentType;
   }

   public String getExtension() {
      return extension;
   }

   public void setExtension(String extension) {
      this.extension = extension;
   }
}

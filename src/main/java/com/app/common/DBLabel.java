package com.app.common;

/**
 * A collection (row of the Label table). Reserved 1 means it can't be edited or deleted; the
 * description is shown on Home band headers and is not stored.
 */
public class DBLabel {
   private int id = -1;
   private String name = "";
   private String json = "";
   private int parentLabelId = -1;
   private int reserved = 0;
   private String description = "";

   public DBLabel() {

   }

   public DBLabel(String name, int parentLabelId) {
      this.name = name;
      this.parentLabelId = parentLabelId;
   }

   public int getId() {
      return id;
   }

   public void setId(int id) {
      this.id = id;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getJson() {
      return json;
   }

   public void setJson(String json) {
      this.json = json;
   }

   public int getParentLabelId() {
      return parentLabelId;
   }

   public void setParentLabelId(int parentLabelId) {
      this.parentLabelId = parentLabelId;
   }

   public int getReserved() {
      return reserved;
   }

   public void setReserved(int reserved) {
      this.reserved = reserved;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   @Override
   public String toString() {
      return name;
   }
}

/*
 * Orders files by name case-insensitively by lowercasing both names, so A.txt and a.txt compare
 * equal (0).
 */
package com.app.common;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File>
{
   @Override
   public int compare(File f1, File f2)
   {
      int result = 0;
      try {
         result = f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
      } catch (ClassCastException exception) {

      }
      return result;
   }
}

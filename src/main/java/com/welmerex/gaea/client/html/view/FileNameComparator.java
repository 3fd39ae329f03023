/*
 * Orders image files by the integer value of their names without the extension, so "9.png" sorts
 * before "10.png". compare casts both arguments to File and delegates to compareFiles.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;
import java.util.Comparator;

/**
 * 手写图片排序时帮助类
 *
 */
class FileNameComparator implements Comparator
{
   final HandImage image;

   FileNameComparator(HandImage image)
   {
      this.image = image;
   }

   /**
    * Compare path files, providing ordering
    */
   public int compareFiles(File f1, File f2)
   {
      String f1Name = f1.getName();
      String f2Name = f2.getName();
      // Each name must contain a dot, otherwise substring is called with -1 and throws.
      String f1NameNaked = f1Name.substring(0, f1Name.lastIndexOf("."));
      String f2NameNaked = f2Name.substring(0, f2Name.lastIndexOf("."));
      // Only the sign of the difference is returned, as -1, 0 or 1.
      int r = AppUtil.parseInt(f1NameNaked, 0)
            - AppUtil.parseInt(f2NameNaked, 0);
      if (r < 0)
      {
         return -1;
      }
      else if (r > 0)
      {
         return 1;
      }
      return 0;
   }

   @Override
   public int compare(Object o1, Object o2)
   {
      return compareFiles((File) o1, (File) o2);
   }

}

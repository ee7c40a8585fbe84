/*
 * Pairs a raw data string with one optional photo file; it does not extend BaseParam, so it
 * carries no version fields.
 */
package com.pridavio.rrhl.http.data;

import java.io.File;

public class BaseRequst { 
     
     private String data;
     private File photo; // 上传的单张图片 
     public String getData() {
          return data;
     }
     public void setData(String data) {
          this.data = data;
     }
     public File getPhoto() {
          return photo;
     }
     public void setPhoto(File photo) {
          this.photo = photo;
     }

}

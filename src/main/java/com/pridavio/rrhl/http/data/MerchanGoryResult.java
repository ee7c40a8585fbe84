/*
 * Carries a MerchanData holding two string tables; its data field is public, so it can be reached
 * directly as well as through getData.
 */
package com.pridavio.rrhl.http.data;

public class MerchanGoryResult extends BaseResult {
    
     public MerchanData data;

     public MerchanData getData() {
          return data;
     }

     public void setData(MerchanData data) {
          this.data = data;
     }

     /**
      * A non-static inner class, so each instance is tied to an enclosing MerchanGoryResult; cx
      * and sq are two-dimensional tables where each row is a String array.
      */
     public class MerchanData {
          private String[][] cx;
          private String[][] sq;

          public String[][] getCx() {
               return cx;
          }

          public void setCx(String[][] cx) {
               this.cx = cx;
          }

          public String[][] getSq() {
               return sq;
          }

          public void setSq(String[][] sq) {
               this.sq = sq;
          }
          
     }
     
}

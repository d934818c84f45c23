/*
 * Serializable holder for banner image references in five sizes plus a customer site Action,
 * mapped from XML by Simple XML. Every element is optional, so any field may be null after
 * parsing.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Banner implements Serializable {

   private static final long serialVersionUID = -6852436778757166799L;
   /**
    * required = false lets parsing succeed when this element is missing.
    */
   @Element(required = false)
   private String small;
   @Element(required = false)
   private String medium;
   @Element(required = false)
   private String large;
   @Element(required = false)
   private String iphone;
   @Element(required = false)
   private String xlarge;

   public Action getCustomerSite() {
      return customerSite;
   }

   public void setCustomerSite(Action customerSite) {
      this.customerSite = customerSite;
   }

   /**
    * Declared after its accessors but mapped as an optional element like the others.
    */
   @Element(required = false)
   private Action customerSite;
   
   public String getSmall() {
      return small;
   }

   public void setSmall(String small) {
      this.small = small;
   }

   public String getMedium() {
      return medium;
   }

   public void setMedium(String medium) {
      this.medium = medium;
   }

   public String getLarge() {
      return large;
   }

   public void setLarge(String large) {
      this.large = large;
   }

   public String getIphone() {
      return iphone;
   }

   public void setIphone(String iphone) {
      this.iphone = iphone;
   }

   public String getXlarge() {
      return xlarge;
   }

   public void setXlarge(String xlarge) {
      this.xlarge = xlarge;
   }
   
}

/*
 * Serializable set of three optional string parameters read through Simple XML from elements with
 * the same names. Elements that are missing leave their fields null.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class BannerParam implements Serializable {

   private static final long serialVersionUID = 7203718110519937960L;
   
   @Element(required = false)
   private String categoria;
   @Element(required = false)
   private String catgeo;
   @Element(required = false)
   private String catgeo2;

   public String getCategoria() {
      return categoria;
   }

   public void setCategoria(String categoria) {
      this.categoria = categoria;
   }

   public String getCatgeo() {
      return catgeo;
   }

   public void setCatgeo(String catgeo) {
      this.catgeo = catgeo;
   }

   public String getCatgeo2() {
      return catgeo2;
   }

   public void setCatgeo2(String catgeo2) {
      this.catgeo2 = catgeo2;
   }
   
}

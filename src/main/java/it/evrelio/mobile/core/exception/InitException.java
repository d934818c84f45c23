/*
 * Checked exception that carries only an underlying cause.
 */
package it.evrelio.mobile.core.exception;

public class InitException extends Exception{

   private static final long serialVersionUID = 8783356566628058404L;
   public InitException(Throwable e){
      super(e);
   }
}

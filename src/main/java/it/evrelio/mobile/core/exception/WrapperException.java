/*
 * Wraps a failure together with the Request that caused it, so that the request can be printed
 * with the error.
 */
package it.evrelio.mobile.core.exception;

import it.evrelio.mobile.core.model.Request;

public class WrapperException extends Exception{

   private static final long serialVersionUID = 1101723005785716051L;
   private Request request;
   
   public WrapperException(Throwable e){
      super(e);
   }
   
   public WrapperException(Request request,Throwable e){
      this(e);
      this.request = request;
   }

   @Override
   public String toString() {
      // The request follows the usual description on its own line. After the one-argument
      // constructor, that line prints "null".
      String exception = super.toString();
      return exception + "\n" + request;
   }
   
   /**
    * Builds the stack trace of the cause, not of this exception, one frame per line. Returns an
    * empty string when there is no cause.
    */
   public String toStackTraceString() {
      String stackTraceString = "";
      Throwable cause = getCause();
      if (cause != null) {
         StackTraceElement[] stackTrace = cause.getStackTrace();
         for (int i = 0; i < stackTrace.length; i++) {
            stackTraceString += stackTrace[i] + "\n";
         }
      }
      return stackTraceString;
   }

}

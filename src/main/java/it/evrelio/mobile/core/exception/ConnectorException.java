/*
 * Checked exception that wraps the cause of a failed connector call.
 */
package it.evrelio.mobile.core.exception;

public class ConnectorException extends Exception {

   private static final long serialVersionUID = -6218525228126246396L;

   public ConnectorException(Throwable e) {
      super(e);
   }

}

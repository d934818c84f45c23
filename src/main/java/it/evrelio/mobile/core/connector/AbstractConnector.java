/*
 * Base for connectors that turn a Request into a response string. It holds the configuration and
 * the service name that subclasses use to look up their settings.
 */
package it.evrelio.mobile.core.connector;

import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.AbstractConfig;

public abstract class AbstractConnector {

protected String service;
   
   
   protected AbstractConfig config;

   
   protected AbstractConnector(AbstractConfig config,String service){
      this.config = config;
      this.service = service;
   }

   /**
    * Subclasses report every failure as a ConnectorException.
    */
   protected abstract String process(Request request) throws ConnectorException;

}

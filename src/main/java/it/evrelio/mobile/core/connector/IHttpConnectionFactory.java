/*
 * Describes an HTTP client that HttpConnector creates from a class name. HttpConnector calls
 * createConnection first, then the setters, and connect last to get the response as a string.
 */
package it.evrelio.mobile.core.connector;

import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Request;

public interface IHttpConnectionFactory {
   
   public void setProxy(String host , int port , String username , String password , boolean auth) throws ConnectorException;
   public void unsetProxy() throws ConnectorException;
   public void setCredentials(String username , String password) throws ConnectorException;
   public void setRetries(int retries) throws ConnectorException;
   public void setTimeout(int timeout) throws ConnectorException;
   public String connect() throws ConnectorException;
   public void createConnection(String method,Request request) throws ConnectorException;
}

/*
 * Sends a Request over HTTP using settings read from config for the current environment. process
 * starts from the base request configured for the service, then merges in the caller's parameters
 * and action. It creates the connection factory named by the http.factory key by reflection. It
 * sets the factory's method, timeout, retries, proxy and credentials before connecting. Any
 * exception on the way is wrapped in a ConnectorException.
 */
package it.evrelio.mobile.core.connector;

import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.AbstractConfig;
import it.evrelio.mobile.core.service.Utils;

public class HttpConnector extends AbstractConnector{

   public HttpConnector(AbstractConfig config,String service) {
      super(config,service);
   }

   @Override
   public String process(Request requestParam) throws ConnectorException {
      String output;
      AbstractConfig.Env env = config.getEnvironment();


      //WS Request
      Request request = config.getRequest(service,env);

      // These two values are removed before the merge and used as control values: action goes to
      // mergeAction, and a non-empty authenticated value turns on the service credentials.
      String action = requestParam.removeParam("action"); 
      String authenticated = requestParam.removeParam("authenticated");
      request.merge(requestParam).mergeAction(action);

      try {
         //JAVA VERSION CREATE CLASS
         IHttpConnectionFactory htcf = (IHttpConnectionFactory) Class.forName(config.get("http.factory")).newInstance();
         // The method comes from the service's .method key for this environment and defaults to
         // GET.
         htcf.createConnection(config.get(service,env, ".method","GET"),request);
         
         
         htcf.setTimeout(config.getInt("http.timeout"));
         htcf.setRetries(config.getInt("http.retries"));



         // A seconda del tipo di environment decidere se utilizzare o meno il proxy
         if (config.get(service,env, ".useproxy",false)) {
            String host = config.get("http.proxy.host");
            int port = config.getInt("http.proxy.port");
            String username = config.get("http.proxy.username");
            String password = config.get("http.proxy.password");
            htcf.setProxy(host,port,username,password,Utils.isNotEmpty(username) && Utils.isNotEmpty(password));
         } else {
            htcf.unsetProxy();
         }

         //serve l'autenticazione per i servizi dove si fa il login 
         if (Utils.isNotEmpty(authenticated)) {
            String username = config.get(service,env,".username", "");
            String password = config.get(service,env,".password","");
            htcf.setCredentials(username,password);
         }
         // The response is trimmed; a null response is returned as null.
         output = htcf.connect();
         
         if(output != null)
            output = output.trim();
      } catch (Exception e) {
         throw new ConnectorException(e);
      }
      return output;
   }


}

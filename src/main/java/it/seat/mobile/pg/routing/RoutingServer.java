/*
 * Server task on GenericServer under the "http.routing" name. Each response is parsed into a
 * RouteRoot with Gson, and its coordinates are converted to UTM in place before it is returned.
 */
package it.seat.mobile.pg.routing;

import it.evrelio.core.model.routing.RouteRoot;
import it.evrelio.core.task.GenericServer;

public class RoutingServer extends GenericServer<RouteRoot> {

  public RoutingServer() {
    super("http.routing", RouteRoot.class);
  }

  @Override
  protected RouteRoot parseResponse(String dataString) {
    RouteRoot routRoot = gson.fromJson(dataString, RouteRoot.class);
    return RouteRootCoordConverter.llToWebMercator(routRoot);
  }
}

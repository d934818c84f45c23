/*
 * Builds tracking requests and sends them in the background. A process-wide singleton holds three
 * mode strings: search mode, app mode and detail action. RequestBuilder reads them at call time to
 * choose PAG and ACTION values, so the mode setters must run before listing or detail is called.
 * Each builder fills one AndroidShinystatRequest through chained setters, and trace hands a built
 * request to a new background task that posts it through an HttpConnector configured under
 * "http.shinystat". getFonte separately derives a source label from an Intent or a Request.
 */
package it.evrelio.core.shiny;

import android.content.Intent;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.model.Position;
import it.evrelio.core.service.Config;
import it.evrelio.mobile.core.connector.HttpConnector;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.ShinystatRequest;
import it.evrelio.mobile.core.service.ParallelAsyncTask;
import it.evrelio.mobile.core.service.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ShinyStat {

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private ShinyStat() { }

    /**
     * Created on the first getInstance call and reused afterwards, so mode changes are seen by
     * every later builder call.
     */
    private static ShinyStat sInstance;
    /**
     * listing compares this against RICERCA_I, RICERCA_N, BROWSE_0 and BROWSE_S; any other value,
     * including this default, gives PAG LISTING_Q.
     */
    private String searchMode = "RICERCA_Q";
    /**
     * Only the value "EVENTI" changes behaviour, and only in detail.
     */
    private String appMode = "RICERCA_Q";
    /**
     * Used as ACTION by detail when the search mode is not RICERCA_N and the app mode is not
     * EVENTI.
     */
    private String detailAction = "SCHEDA_LISTATO";


    public String getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(String searchMode) {
        this.searchMode = searchMode;
    }

    public String getAppMode() {
        return appMode;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }

    public String getDetailAction() {
        return detailAction;
    }

    public void setDetailAction(String detailAction) {
        this.detailAction = detailAction;
    }


	/**
	 * Each call creates a fresh task for the request; failures are only printed and are not
	 * reported back to the caller.
	 */
	public void trace(ShinystatRequest request) {
		new ShinyStatAsyncTask().process(request);
	}

	public static ShinyStat getInstance(){
        if(sInstance == null){
            sInstance = new ShinyStat();
        }
        return sInstance;
	}

	/**
	 * Precedence: the "fonte" extra, then the "source" extra, then fromPB giving APP_PB, then
	 * fromPG giving APP_PG, then a non-empty "source" param of req, and finally "LANCIO". Example:
	 * an intent with no string extras, fromPB false and fromPG true returns "APP_PG". With a null
	 * intent and a null request the result is "LANCIO", so the method never returns null.
	 */
	public static String getFonte(Intent i, Request req) {
        String fonte = null;

        if (i != null) {
            if (i.getStringExtra("fonte") != null) {
                fonte = i.getStringExtra("fonte");
            } else if (i.getStringExtra("source") != null) {
                fonte = i.getStringExtra("source");
            } else {
                if (i.getBooleanExtra("fromPB", false)) {
                    fonte = "APP_PB";
                } else if (i.getBooleanExtra("fromPG", false)) {
                    fonte = "APP_PG";
                }
            }
        }
        // The request and the default are consulted only when the intent yielded nothing.
        if (fonte == null) {

            if (req != null && !Utils.isEmpty(req.getParam("source"))) {
                fonte = req.getParam("source");
            } else {
                fonte = "LANCIO";
            }

        }

        return fonte;
    }

    /**
     * Same as the static RequestBuilder.builder(); each call yields an independent request.
     */
    public RequestBuilder builder() {
        return new RequestBuilder();
    }

    /**
     * Each setter writes a parameter by key, so calling the same setter twice keeps only the last
     * value.
     */
    public static class RequestBuilder {

    	private ShinystatRequest request;

        /**
         * Seeds LISTING with "0" so that requests which never call a listing method still carry
         * it.
         */
        private RequestBuilder() {
            this.request = new AndroidShinystatRequest();
            request.setParam("LISTING", "0");
        }

        /**
         * Shorthand that sends SA as "0".
         */
        public RequestBuilder start(String url) {
            return start(url, "0");
        }

        /**
         * COSA becomes the device's default language code, for example "it". ACTION is written
         * only for a non-empty url, so an action set earlier survives an empty or null one.
         */
        public RequestBuilder start(String url, String se) {
        	request.setParam("PAG", "START");
        	request.setParam("COSA", java.util.Locale.getDefault().getLanguage());
        	request.setParam("SA", se);
            if (url != null && !url.isEmpty()) {
            	request.setParam("ACTION", url);
            }
            return this;
        }

        public RequestBuilder pag(String pag) {
        	request.setParam("PAG", pag);
            return this;
        }

        public RequestBuilder action(String action) {
        	request.setParam("ACTION", action);
            return this;
        }

        /**
         * IOL and ecommerce both map to SITOIOL_MT. Any other constant returns the builder with
         * ACTION left unchanged.
         */
        public RequestBuilder action(FullResult.MobileTopUrlType mobileTopUrlType) {
            switch (mobileTopUrlType) {
                case IOL:
                    return action("SITOIOL_MT");
                case www:
                    return action("SITO_MT");
                case fb_fanpage:
                    return action("FACEBOOK_MT");
                case virtual_tour:
                    return action("VIRTUALTOUR_MT");
                case ecommerce:
                    return action("SITOIOL_MT");
                case estimates:
                    return action("PREVENTIVO_MT");
                default:
                    return this;
            }
        }

        public RequestBuilder cosa(String cosa) {
        	request.setParam("COSA", cosa);
            return this;
        }

        public RequestBuilder user(String user) {
        	request.setParam("USER", user);
            return this;
        }

        public RequestBuilder fonte(String fonte) {
        	request.setParam("FONTE", fonte);
            return this;
        }

        public RequestBuilder dove(String dove) {
        	request.setParam("DOVE", dove);
            return this;
        }

        public RequestBuilder x(String x) {
        	request.setParam("X", x);
            return this;
        }

        public RequestBuilder y(String y) {
        	request.setParam("Y", y);
            return this;
        }

        /**
         * Sets LISTING to "1", PAG from the current search mode, and SE from the Config key
         * "http.shinystat.SE". USER becomes the result ids, each prefixed with "mweb-". Example:
         * ids 12 and 34 give "mweb-12,mweb-34". A null list leaves USER untouched, and an empty
         * list sets it to "".
         */
        public RequestBuilder listing(List<FullResult> results) {
        	request.setParam("LISTING", "1");
            if ("RICERCA_I".equals(ShinyStat.getInstance()
                    .getSearchMode())) {
                pag("LISTING_I");
            } else if ("RICERCA_N".equals(ShinyStat.getInstance()
                    .getSearchMode())) {
                pag("LISTING_N");
            } else if ("BROWSE_0".equals(ShinyStat.getInstance()
                    .getSearchMode())) {
                pag("LISTING_B");
            } else if ("BROWSE_S".equals(ShinyStat.getInstance()
                    .getSearchMode())) {
                pag("LISTING_B");
            } else {
                pag("LISTING_Q");
            }
        	request.setParam("SE", Config.getInstance().get(
                    "http.shinystat.SE"));

            if (results != null) {
                StringBuilder builder = new StringBuilder("");
                Iterator<FullResult> it = results.iterator();
                while (it.hasNext()) {
                    FullResult res = it.next();
                    builder.append("mweb-").append(res.getId());
                    // The comma is added only when another element follows, so there is no
                    // trailing separator.
                    if (it.hasNext()) {
                        builder.append(",");
                    }
                }
            	request.setParam("USER", builder.toString());
            }
            return this;
        }

        /**
         * response must be non-null, since isPriority is called on it unguarded. ACTION precedence
         * is: RICERCA_NUMERO in search mode RICERCA_N, then LISTING_EXP in app mode EVENTI, else
         * the stored detail action. PAG comes from ShinyConstants: DETAIL_C for an insertionist,
         * DETAIL_F otherwise.
         */
        public RequestBuilder detail(FullResult response) {
            if ("RICERCA_N".equals(ShinyStat.getInstance().getSearchMode())) {
                action("RICERCA_NUMERO");
            } else if ("EVENTI".equals(ShinyStat.getInstance().getAppMode())) {
                action("LISTING_EXP");
            } else {
            	request.setParam("ACTION", ShinyStat.getInstance().getDetailAction());
            }
            // PGR is only ever set to "1"; a non-priority result leaves whatever value was already
            // there.
            if (response.isPriority()) {
            	request.setParam("PGR", "1");
            }
            pag(ShinyConstants.pagForResult(response));
            request.renameParam("QTA", "NR");
        	request.setParam("LISTING", "1");
        	request.setParam("USER", "mweb-" + response.getUserDetail());
            request.setParam("LISTING", "0");
            return this;
        }

        /**
         * Fills a listing request from the search request r and its reply. It sets TR to filters,
         * SE from config and PAG by search mode as the other listing overload does. It then copies
         * the query parameters and sets ACTION, the result counts and the id lists from the reply.
         */
        public RequestBuilder listing(Request r, Response response, String filters) {
        	request.setParam("LISTING", "1");
            request.setParam("TR", filters);
        	request.setParam("SE", Config.getInstance().get(
                    "http.shinystat.SE"));

            if ("RICERCA_I".equals(ShinyStat.getInstance()
                    .getSearchMode())) {
                pag("LISTING_I");
            } else if ("RICERCA_N".equals(ShinyStat.getInstance()
                    .getSearchMode())) {
                pag("LISTING_N");
            } else if ("BROWSE_0".equals(ShinyStat.getInstance()
                    .getSearchMode())) {
                pag("LISTING_B");
            } else if ("BROWSE_S".equals(ShinyStat.getInstance()
                    .getSearchMode())) {
                pag("LISTING_B");
            } else {
                pag("LISTING_Q");
            }
            // COSA takes the first non-empty of what, categories, tel and address, or stays "".
            // Example: what empty and categories "pizza" gives COSA "pizza".
            String cosa = "";
            if (r != null) {
                if (!r.getParam("what", "").isEmpty()) {
                    cosa = r.getParam("what");
                } else if (!r.getParam("categories", "").isEmpty()) {
                    cosa = r.getParam("categories", "");
                } else if (!r.getParam("tel", "").isEmpty()) {
                    cosa = r.getParam("tel", "");
                } else if (!r.getParam("address", "").isEmpty()) {
                    cosa = r.getParam("address", "");
                }

                // PAGINA defaults to "1" when the request has no page.
                String page = r.getParam("page", "1");
                String sort = r.getParam("sortby");
            	request.setParam("PAGINA", page);

            	request.setParam("SORT", sort);
                if (sort.equals("relevance")
                        || sort.equals("distance")) {
                } else if (!sort.equals("polularity")) {
                }
                // Note the crossing: X receives lat and Y receives lon.
                dove(r.getParam("where"))
                        .y(r.getParam("lon"))
                        .x(r.getParam("lat"));
            }
        	request.setParam("COSA", cosa);
            // Example: currentPage 1 with no results gives ERRORE_7. currentPage 2 with no results
            // goes to the else branch and sends NAVIGA_LS with both counts at 0. A first page that
            // has results sends an empty ACTION.
            if (response == null
                    || (response.getCurrentPage().intValue() <= 1 && (response.getResults() == null || response.getResults().size() == 0))) {
                action("ERRORE_7");
            } else {
                if (response.getCurrentPage().intValue() > 1) {
                    action("NAVIGA_LS");
                } else {
                    action("");
                }
                // Each result counts once, as either an insertionist (NADV) or free (NFREE).
                int insrzionisti = 0;
                int free = 0;
                if (response.getResults() != null) {
                    StringBuilder builder = new StringBuilder("");
                    StringBuilder builderPr = new StringBuilder("");
                    Iterator<FullResult> it = response.getResults().iterator();
                    while (it.hasNext()) {
                        FullResult res = it.next();
                        if (res.isInsertionist()) {
                            insrzionisti++;
                        } else {
                            free++;
                        }
                        builder.append("mweb-").append(res.getId());
                        if (it.hasNext()) {
                            builder.append(",");
                        }

                        // The priority list holds only some of the ids, so its comma goes before
                        // each new entry once the list is non-empty rather than depending on
                        // hasNext.
                        if (res.isPriority()) {
                            if (builderPr.length() > 0) {
                                builderPr.append(",");
                            }
                            builderPr.append("mweb-").append(res.getId());
                        }
                    }
                	request.setParam("PRIORITY", builderPr.toString());
                	request.setParam("USER", builder.toString());

                }

            	// Written even when the results list is null, giving "0" for both counts.
            	request.setParam("NADV", "" + insrzionisti);
            	request.setParam("NFREE", "" + free);
            	// NR is taken from the reply's own results number, not from the entries iterated
            	// above.
            	request.setParam("NR", "" + response.getResultsNumber());
            }
            return this;
        }

        // geo mode: 1 = GPS position, 2 = typed address, 3 = map area
        public RequestBuilder dove(int travelMode, Object value) {
            switch (travelMode) {

                case 1:
                    request.setParam("AUTOD", "GPS");
                    // COMUNE and PROV are added only in GPS mode and only when value is a
                    // Position. Other modes ignore value, and an unknown mode leaves AUTOD unset.
                    if (value instanceof Position) {
                        Position p = (Position) value;
                        request.setParam("COMUNE", p.getCity());
                        request.setParam("PROV", p.getProv());
                    }
                    break;
                case 2:
                    request.setParam("AUTOD", "INSERITO");
                    break;

                case 3:
                    request.setParam("AUTOD", "AREA");
                    break;
                default:
                    break;
            }
            return this;
        }

        /**
         * Returns the builder's own request object, so calling more setters after build still
         * changes it.
         */
        public ShinystatRequest build() {
            return request;
        }

        public static RequestBuilder builder() {
            return new RequestBuilder();
        }


    }

    /**
     * Non-static inner task: it sends only the first param through a connector configured under
     * "http.shinystat", discards the reply and prints any exception.
     */
    private class ShinyStatAsyncTask extends ParallelAsyncTask<Request, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Request... params) {
            try {
                if (!isCancelled()) {
                    HttpConnector connector =new HttpConnector(Config.getInstance(), "http.shinystat");
                    connector.process(params[0]);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

}

package it.seat.mobile.pg.estimates.task;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.lorrinor.paginegialle.dream.PagineGialle;
import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.pg.estimates.OptionConverter;
import it.seat.mobile.pg.estimates.OptionVm;
import it.evrelio.core.task.BackgroundParseMwrapper;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.ParallelAsyncTask;
import it.evrelio.mobile.core.service.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;
import java.util.List;

/**
 * Loads the estimate option list, serving the disk cache (or the copy packaged with the app) first
 * and refreshing from the network at most once per calendar day. The listener may therefore be
 * called twice: once with the local list, once with the final one.
 */
public class RequestEstimateCategoriesTask extends ParallelAsyncTask<Void, List<OptionVm>, List<OptionVm>> {

    protected static final Gson gson;
    static {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }

    private GenericTaskListener<List<OptionVm>> mTaskListener;

    @Override
    protected List<OptionVm> doInBackground(Void... voids) {
        Ln.d("RequestEstimateCategori", "doInBackground() called with: voids = [" + voids + "]");
        // Returns null when cancelled before starting; onPostExecute then forwards null, but
        // onProgressUpdate drops it because isCancelled() is true.
        if(isCancelled()) return null;

        Context context = PagineGialle.getContext();
        File cacheResponseFile = new File(PagineGialle.getContext().getCacheDir(), "request_estimates_options.json");
        Response localResponse = getLocalResponse(cacheResponseFile);
        // The local response is never null here unless the packaged raw resource fails to parse,
        // so getOptions() is called without a check.
        List<OptionVm> options = OptionConverter.optionsToOptionVm(context, localResponse.getOptions());

        // Only when the stored data is not from today is the local list published early and the
        // network asked; otherwise the local list is the single result.
        if(isResponseOld(localResponse)){
            publishProgress(options);
            //request net response, overwriting the one saved in cache
            Response netResponse = getNetResponse(localResponse);

            if(netResponse != null){
                // A network response with no options keeps the local list and leaves the cache
                // file untouched, so a bad reply never wipes the cached options.
                if( !Utils.isEmpty(netResponse.getOptions()) ){
                    options = OptionConverter.optionsToOptionVm(context,netResponse.getOptions());
                    cacheNetResponse(netResponse, cacheResponseFile);
                }
            }
        }
        return options;
    }


    /**
     * there are two cases where we get here:
     * - when the local options are published before the network request, progress[0] is that list
     * - when task is finished, and progress[0] is the final list of options
     * @param progress a List of options
     */
    @Override
    protected void onProgressUpdate(List<OptionVm>... progress) {
        // Both the early local list and the final result go through onTaskCompleted, so listeners
        // must accept being called more than once.
        if(!isCancelled() && mTaskListener != null){
            mTaskListener.onTaskCompleted(null, progress[0]);
        }
    }

    @Override
    protected void onPostExecute(List<OptionVm> results) {
        onProgressUpdate(results);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    // listeners
    public void addListener(GenericTaskListener<List<OptionVm>> listener){mTaskListener = listener;}
    /**
     * The argument is ignored: any call clears the single listener slot.
     */
    public void removeListener(GenericTaskListener<List<OptionVm>> listener){mTaskListener = null;}

    // ================================================================================
    // UTILS AREA
    // ================================================================================

    /**
     * look on disk, if there is no cached file, the response packaged with the app is used
     * @return the response object
     */
    private Response getLocalResponse(File cacheResponseFile) {
        Ln.d("RequestEstimateCategori", "getLocalResponse() called");
        // A cache file that is missing, empty or fails to parse falls back to the packaged
        // response.
        Response cachedResponse = getCachedResponse(cacheResponseFile);
        if(cachedResponse == null){
            cachedResponse = getAppPackagedResponse();
        }

        return cachedResponse;
    }

    /**
     * the response file, containing the options packaged with the app.
     * @return the packaged response
     */
    private Response getAppPackagedResponse() {
        Ln.d("RequestEstimateCategori", "getAppPackagedResponse() called");
        InputStream is = PagineGialle.getContext().getResources().openRawResource(R.raw.request_estimates_options);
        Reader reader = new BufferedReader(new InputStreamReader(is));
        return gson.fromJson(reader, Response.class);
    }

    /**
     * if returns null, there is no cahced response yet
     * @param cacheResponseFile
     * @return null, or a Response object
     */
    private Response getCachedResponse(File cacheResponseFile) {
        Ln.d("RequestEstimateCategori", "getCachedResponse() called");
        PagineGialle.getContext().getCacheDir();
        // A zero-length file counts as absent, so a half-written cache does not hide the packaged
        // data.
        if(cacheResponseFile.exists() && cacheResponseFile.length() > 0){
            try {
                FileReader fr = new FileReader(cacheResponseFile);
                return gson.fromJson(fr, Response.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * store the winner response in disk
     * @param netResponse
     */
    private void cacheNetResponse(Response netResponse, File responseFile) {
        Ln.d("RequestEstimateCategori", "cacheNetResponse() called with: " + "netResponse = [" + netResponse + "]");
        FileWriter fw;
        try {
            // if there is no file, fileWriter creates it
            if(responseFile.exists())
                responseFile.delete();
            // The stored JSON includes the request with its "fromwhen" stamp, which isResponseOld
            // reads back on the next run.
            fw = new FileWriter(responseFile);
            fw.write(netResponse.toJson());
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * this is a blocking request for response from network.
     * @return the parsed Response, or null if the request failed
     */
    private Response getNetResponse(Response localResponse) {
        Ln.d("RequestEstimateCategori", "getNetResponse() called with: " + "localResponse = [" + localResponse + "]");
        Response netResponse = null;
        BackgroundParseMwrapper<Response> wr = new BackgroundParseMwrapper<>(Response.class);
        Request request = new Request("estimate/options");
        // "fromwhen" is the current time in epoch milliseconds; it is what marks the cached
        // response as fresh for the rest of the day.
        request.setParam("fromwhen", ""+ (new Date()).getTime());
        try {
            netResponse = wr.getResponseBlocking(request);
        } catch (ConnectorException e) {
            e.printStackTrace();
        }
        return netResponse;
    }

    /**
     * check if the response was not requested today
     * @return true/false
     */
    private boolean isResponseOld(Response response) {
        Ln.d("RequestEstimateCategori", "isResponseOld() called with: " + "response = [" + response + "]");
        // Defaults to old, so a missing request, a missing or non-numeric "fromwhen" all force a
        // network refresh.
        boolean old = true;
        if(response.getRequest() != null){
            if(Utils.isNotEmpty(response.getRequest().getParam("fromwhen"))){
                String lastUpdateTimeString = response.getRequest().getParam("fromwhen");
                try {
                    long lastUpdateTime = Long.parseLong(lastUpdateTimeString);
                    // isToday compares against the device's local calendar day, so data fetched at
                    // 23:59 is old one minute later.
                    if(DateUtils.isToday(lastUpdateTime)){
                        old = false;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return old;
    }
}

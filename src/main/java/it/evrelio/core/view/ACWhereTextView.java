/*
 * Place-name suggestions as the user types. Each qualifying text change sends an "lbs" request
 * with the text as "dv" and, when MyLocation reports both coordinates, the device longitude and
 * latitude. This view listens for the result. The JSON array keyed by the exact typed text is
 * mapped to its "loc" strings and shown through a new ArrayAdapter. Starting a new request, losing
 * focus or detaching cancels the tracked request and removes this view as its listener.
 */
package it.evrelio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evrelio.R;
import it.evrelio.core.service.MyLocation;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.Server;
import it.evrelio.core.task.TaskListener;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACWhereTextView extends ClearableAutocompleteTextView implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, TaskListener {

    /**
     * The last request started. It is replaced by each new request and kept after completion or
     * failure.
     */
    private Server mAutoCompleteServer;
    private String value;

    public ACWhereTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        setDropDownBackgroundResource(R.color.ac_dropdown_background);
        setOnItemClickListener(this);
        setOnFocusChangeListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        String newValue = s.toString();
        // A request is sent only if the view has focus, no completion is being inserted, the text
        // is not empty and it differs from the last picked value.
        if (hasFocus() && !isPerformingCompletion() && !Utils.isEmpty(newValue) && !newValue.equals(value)) {
            Request r = new Request("lbs");
            r.setParam("dv", getText().toString());
            MyLocation gps = MyLocation.getInstance();
            // connect is called on every qualifying change before the coordinates are read. If
            // either coordinate is null, neither is sent.
            gps.connect();
            final Float loclon = gps.getLongitude();
            final Float loclat = gps.getLatitude();
            if(loclon != null && loclat != null){
                r.setParam("loclon", "" + loclon);
                r.setParam("loclat", "" + loclat);
            }
            // The previous request is cancelled and unregistered first, so an older response
            // cannot replace suggestions for newer text.
            stopServer();
            mAutoCompleteServer = new Server("http.lbs");
            // This view registers as listener only when process returns non-null.
            if(mAutoCompleteServer.process(r) != null) {
                mAutoCompleteServer.addListener(ACWhereTextView.this);
            }
        }
    }

    //-- AdapterView.OnItemClickListener interface
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stores the picked text so the completion it inserts does not trigger another lookup,
        // then hides the keyboard.
        value = ((TextView)view).getText().toString();
        InputMethodManager in = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The suggestions change only if the response has the exact typed text as a key: typing "Mil"
     * expects {"Mil":[{"loc":"Milano"}]}. A missing key or malformed JSON leaves the current list
     * as it is.
     */
    public void onTaskCompleted(Request request, String dataIn) {
        try {
            JSONObject obj = new JSONObject(dataIn);
            if(obj.has(request.getParam("dv"))) {
                JSONArray jsonresults = obj.getJSONArray(request.getParam("dv"));
                ArrayList<String> results = new ArrayList<String>();
                for(int i = 0; i < jsonresults.length(); i++) {
                    JSONObject out = jsonresults.getJSONObject(i);
                    results.add(out.getString("loc"));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),R.layout.support_simple_spinner_dropdown_item,results);
                setAdapter(adapter);
                showDropDown();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskCompleted(Request request, Object response) {
        // Bridges the generic callback to the String overload; a response that is not a String
        // makes the cast throw.
        onTaskCompleted(request, (String) response);
    }

    @Override
    public void onTaskFailed(Request request) {
        try {
            // Any exception from closing the drop-down is caught and ignored.
            dismissDropDown();
        } catch (Exception ex) {

        }
    }

    //-- OnFocusChangeListener interface
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if(!hasFocus) {
            // Losing focus abandons the pending lookup.
            stopServer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the request and unregisters this view, so no callback reaches a view
        // that is out of its window.
        stopServer();
    }

    /**
     * Does nothing when no request is tracked, because both helpers check for null.
     */
    private void stopServer() {
        killServer(mAutoCompleteServer);
        unregisterServer(mAutoCompleteServer);
    }

    private void killServer(final GenericServer server) {
        if(server != null){
            server.cancel(true);
        }
    }

    private void unregisterServer(final GenericServer server) {
        if(server != null){
            server.removeListener(this);
        }
    }

}

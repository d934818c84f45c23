/*
 * Offers city-name suggestions as the user types. Each qualifying text change sends an "lbs"
 * request, with the typed text as parameter "com", through a new Server, and this view registers
 * as that request's listener. When the task completes, the JSON array in the response becomes a
 * list of "loc" strings, which is set as a new ArrayAdapter and shown in the drop-down. Only one
 * request is tracked, in mAutoCompleteServer. Starting a new request, losing focus or detaching
 * from the window cancels the tracked one and removes this view as its listener, and completion or
 * failure clears the field.
 */
package it.evrelio.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evrelio.R;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.Server;
import it.evrelio.core.task.TaskListener;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACCityTextView extends ClearableAutocompleteTextView implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, TaskListener{

    /**
     * The request currently in flight. It is null before any typing and after the request
     * completes or fails; stopServer acts on whatever it holds.
     */
    private Server mAutoCompleteServer;
    /**
     * Text of the last suggestion the user picked. Text equal to it does not trigger a new
     * request, so choosing an item does not look itself up again.
     */
    private String value;
    /**
     * Kept in a field so getTextChangedListener can hand the same watcher instance to callers.
     */
    private TextWatcher watcher;

    public ACCityTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A threshold of 1 lets the built-in filter act from the first character; the network
        // lookup itself is started by the watcher below.
        setThreshold(1);
        setDropDownBackgroundResource(R.color.ac_dropdown_background);
        setOnItemClickListener(this);
        setOnFocusChangeListener(this);
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newValue = s.toString();
                // A request is sent only if the view has focus, the widget is not inserting a
                // completion, the text is not empty and it differs from the picked value. Text set
                // on an unfocused view therefore sends nothing.
                if (hasFocus() && !isPerformingCompletion() && !Utils.isEmpty(newValue) && !newValue.equals(value)) {
                    Request r = new Request("lbs");
                    r.setParam("com", getText().toString());
                    // The previous request is cancelled and unregistered before it is replaced, so
                    // a slow earlier response cannot overwrite suggestions for newer text.
                    stopServer();
                    mAutoCompleteServer = new Server("http.lbs");
                    // The listener is attached only when process returns non-null.
                    if(mAutoCompleteServer.process(r) != null) {
                        mAutoCompleteServer.addListener(ACCityTextView.this);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        addTextChangedListener(watcher);
    }

    public TextWatcher getTextChangedListener() {
        return watcher;
    }

    //-- AdapterView.OnItemClickListener interface
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stores the clicked row's text; with the watcher's equality check, this stops the
        // completion from firing a new lookup.
        value = ((TextView)view).getText().toString();
    }

    /**
     * The response is keyed by the query text: typing "Rom" expects {"Rom":[{"loc":"Roma"}]} and
     * yields ["Roma"]. Malformed JSON is only logged and leaves the current adapter in place; in
     * every case the server reference is cleared at the end.
     */
    public void onTaskCompleted(Request request, String dataIn) {
        try {
            JSONObject obj = new JSONObject(dataIn);
            JSONArray jsonresults;
            if(obj.has(request.getParam("com"))) {
               jsonresults = obj.getJSONArray(request.getParam("com"));
            }else{
                jsonresults = obj.getJSONArray("");
            }
            ArrayList<String> results = new ArrayList<String>();
            for(int i = 0; i < jsonresults.length(); i++) {
                JSONObject out = jsonresults.getJSONObject(i);
                results.add(out.getString("loc"));
            }
            // Each response replaces the adapter rather than updating it, and showDropDown opens
            // the list even though the change came from the network and not from the filter.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),R.layout.support_simple_spinner_dropdown_item,results);
            setAdapter(adapter);
            showDropDown();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mAutoCompleteServer = null;
    }

    @Override
    public void onTaskCompleted(Request request, Object response) {
        // Bridges the generic TaskListener callback to the String overload; a response that is not
        // a String makes the cast throw.
        onTaskCompleted(request, (String) response);
    }

    @Override
    public void onTaskFailed(Request request) {
        try {
            // Any exception from closing the drop-down is caught, so the reference below is still
            // cleared.
            dismissDropDown();
        } catch (Exception ex) {

        }
        mAutoCompleteServer = null;
    }

    //-- OnFocusChangeListener interface
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Losing focus abandons the pending lookup, so results do not open on a field the user has
        // left.
        if(!hasFocus) {
            stopServer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the request and drops this view as its listener, so no callback
        // reaches a view that is out of its window.
        stopServer();
    }

    /**
     * Does nothing when no request is tracked, since both helpers check for null; it does not
     * reset mAutoCompleteServer itself.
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

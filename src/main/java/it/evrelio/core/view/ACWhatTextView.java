/*
 * Search-term autocomplete. After the parent's delay, WhatAdapter sends the typed text as
 * parameter "q" in a "web/search_pgit.php" request through an "http.autocomplete" Server. Each
 * element of the response's "results" array becomes one suggestion string, either "tel - rgs" or
 * the "res" field. Picking a suggestion stores its text and hides the soft keyboard, and losing
 * focus closes the drop-down.
 */
package it.evrelio.core.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import it.evrelio.R;
import it.evrelio.core.task.Server;
import it.evrelio.core.view.adapter.NetworkAutoCompleteAdapter;
import it.evrelio.mobile.core.model.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACWhatTextView extends DeleayedAutocompleteTextView implements View.OnFocusChangeListener, AdapterView.OnItemClickListener {

    /**
     * Text of the last picked suggestion, set on each click.
     */
    private String value;

    public ACWhatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A single character is enough to start a filter pass.
        setThreshold(1);
        setDropDownBackgroundResource(R.color.ac_dropdown_background);
        setOnItemClickListener(this);
        setOnFocusChangeListener(this);
        if(!isInEditMode()) {
            WhatAdapter adapter = new WhatAdapter(getContext());
            setAdapter(adapter);
        }
    }

    @Override
    public void setText(CharSequence text, boolean filter) {
        if(Build.VERSION.SDK_INT >= 17){
            super.setText(text, !filter);
        }else{
            // Below API 17, where the platform overload is missing, a true flag holds the
            // adapter's filter lock around a plain setText; otherwise non-null text is set
            // directly.
            WhatAdapter adapter = (WhatAdapter) getAdapter();
            if(filter && adapter != null){
                adapter.enableFilterLock();
                setText(text);
                adapter.disableFilterLock();
            }else if(text != null){
                setText(text);
            }
        }
    }

    private class WhatAdapter extends NetworkAutoCompleteAdapter<String> {

        public WhatAdapter(Context context) {
            super(context);
        }

        @Override
        protected Request getRequest(CharSequence request) {
            Request r = new Request("web/search_pgit.php");
            // The constraint must be non-null, since toString is called on it.
            r.setParam("q",request.toString());
            return r;
        }

        @Override
        protected List<String> onFilter(Request request, String response) {
            // Returns null when the request is null, the response has no "results" or the JSON
            // cannot be parsed; otherwise it returns a list, which may be empty.
            ArrayList<String> list = null;
            if (request != null) {
                try {
                    final JSONObject obj = new JSONObject(response);
                    if (obj.has("results")) {
                        JSONArray jsonresults = obj.getJSONArray("results");
                        list = new ArrayList<String>();
                        for (int i = 0; i < jsonresults.length(); i++) {
                            JSONObject out = jsonresults.getJSONObject(i);
                            // An entry with tel "T" and rgs "R" becomes "T - R"; an entry without
                            // "tel" uses its "res" value. A missing required key ends parsing with
                            // a null result.
                            list.add(out.has("tel") ? out.getString("tel") + " - " + out.getString("rgs") : out.getString("res"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    list = null;
                }
            }
            return list;
        }

        @Override
        protected Server instanceServer() {
            return new Server("http.autocomplete");
        }

        @Override
        protected void onSelectAndContinue(final String item) {
            // Sets the item with the flag false, then posts the cursor move to the end so it
            // happens after the text is in place.
            setText(item, false);
            post(new Runnable() {

                @Override
                public void run() {
                    CharSequence pos = getText();
                    if (pos.length() > 0) {
                        setSelection(getText().length());
                    }
                }
            });
        }

    }



    //-- AdapterView.OnItemClickListener interface
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the item from the adapter by index rather than reading the row view.
        value = getAdapter().getItem(position).toString();
        InputMethodManager in = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the clicked row's window token once a choice is made.
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //-- OnFocusChangeListener interface
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if(!hasFocus) {
            // Closing the list on focus loss keeps suggestions from staying open over other
            // fields.
            dismissDropDown();
            Server mAutoCompleteServer = new Server("http.autocomplete");
            mAutoCompleteServer.cancel(true);
        }
    }

}

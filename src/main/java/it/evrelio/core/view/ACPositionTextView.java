/*
 * Position autocomplete whose suggestions are Position objects fetched through a network adapter,
 * with filtering delayed by the parent class. LBSPositionAdapter builds an "lbs" request from the
 * typed text and, when one is set, the last device location. It uses Gson to parse the JSON list
 * stored under the trimmed, lower-cased query, and it reports the start and end of loading to an
 * OnPositionListener. Selecting a row stores that Position in mLastPosition and passes it to the
 * listener; the next filtered response clears it. setPosition lets callers set a position and its
 * label with filtering off.
 */
package it.evrelio.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import it.evrelio.R;
import it.evrelio.core.model.Position;
import it.evrelio.core.task.Server;
import it.evrelio.core.view.adapter.NetworkAutoCompleteAdapter;
import it.evrelio.mobile.core.model.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ACPositionTextView extends DeleayedAutocompleteTextView implements AdapterView.OnItemClickListener{

    /**
     * Shared by every instance to turn response lists into Position objects.
     */
    static Gson gson = new GsonBuilder().create();

    OnPositionListener mOnPositionListener;
    /**
     * The Position picked from the list or given to setPosition. onFilter sets it back to null on
     * every filtered response, so getPosition returns null after a new lookup until the user picks
     * again.
     */
    Position mLastPosition;
    /**
     * Set to true when the posted loading callback runs and false in onPublishResult; both
     * assignments happen only while a listener is registered.
     */
    boolean mIsLoading;

    public ACPositionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At least two characters are needed before filtering starts.
        super.setThreshold(2);
        super.setDropDownBackgroundResource(R.color.ac_dropdown_background);
        super.setOnItemClickListener(this);
        // Skipped in the layout editor, so no network adapter is built at design time.
        if(!isInEditMode()) {
            LBSPositionAdapter adapter = new LBSPositionAdapter(getContext());
            setAdapter(adapter);
        }
    }

    public void setLastLocation(final Location location){
        // Has no effect until the adapter exists, which is never the case in edit mode.
        if(getAdapter() != null){
            ((LBSPositionAdapter)getAdapter()).setLastLocation(location);
        }
    }

    public void setText(CharSequence text, boolean filter, boolean saveValueOnPreferences) {
        setText(text, filter);
    }


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setText(CharSequence text, boolean filter) {
        // API 17 and later have the platform setText(CharSequence, boolean) overload. Older
        // versions lack it, so there the adapter's filter lock is held around a plain setText when
        // filtering is not wanted.
        if(Build.VERSION.SDK_INT >= 17){
            super.setText(text, filter);
        }else{
            PositionAdapter adapter = (PositionAdapter) getAdapter();
            if(filter && text != null){
                setText(text);
            }else if(adapter != null){
                adapter.enableFilterLock();
                setText(text);
                adapter.disableFilterLock();
            }
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Reads the item from the adapter by index rather than from the row view, so the full
        // Position object is kept.
        mLastPosition = (Position) getAdapter().getItem(index);
        if(mOnPositionListener != null){
            mOnPositionListener.onPositionSelected(mLastPosition);
        }
    }

    public void setOnPositionListener(final OnPositionListener onPositionListener) {
        this.mOnPositionListener = onPositionListener;
    }

    public Position getPosition() {
        return mLastPosition;
    }

    /**
     * The position is stored first, and the label is then set with filtering off, so no lookup
     * runs that would clear it.
     */
    public void setPosition(Position position, final String value) {
        mLastPosition = position;
        setText(value, false);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }

    /**
     * onPositionLoading receives true when a request is being built and false when results are
     * published; onPositionSelected receives the clicked item.
     */
    public static interface OnPositionListener {
        public void onPositionLoading(boolean loading);
        public void onPositionSelected(Position position);
    }

    /**
     * Base adapter that yields no results and an empty Request; subclasses override getRequest and
     * onFilter. instanceServer creates an "http.lbs" Server with false as its second argument.
     */
    public static class PositionAdapter extends NetworkAutoCompleteAdapter<Position> {

        public PositionAdapter(Context context) {
            super(context);
        }

        public PositionAdapter(Context context, ArrayList<Position> positions) {
            super(context, positions);
        }

        @Override
        protected List<Position> onFilter(Request request, String response) {
            return null;
        }

        @Override
        protected Request getRequest(CharSequence constraint) {
            return new Request();
        }

        @Override
        protected Server instanceServer() {
            return new Server("http.lbs", false);
        }

        @Override
        protected void onSelectAndContinue(final String item) {
        }

    }

    /**
     * An inner class rather than a static one, so it can reach the outer view's listener,
     * mLastPosition, mIsLoading and post.
     */
    public class LBSPositionAdapter extends PositionAdapter {

        private Location lastLocation;

        public LBSPositionAdapter(Context context) {
            super(context);
        }

        @Override
        protected Request getRequest(CharSequence request) {
            // Loading is announced through post, so the callback runs on the UI thread whichever
            // thread builds the request.
            dispatchLoading();
            Request r = new Request("lbs");
            // A null constraint gives an "lbs" request with no parameters. The coordinates are
            // added only when a last location was set, each as a string concatenated from the
            // double.
            if (request != null) {
                String req = request.toString();
                r.setParam("dv", req);
                if (lastLocation != null) {
                    double loclon = lastLocation.getLongitude();
                    double loclat = lastLocation.getLatitude();
                    r.setParam("loclon", "" + loclon);
                    r.setParam("loclat", "" + loclat);
                }
            }
            return r;
        }

        private void dispatchLoading() {
            if(mOnPositionListener != null){
                post(new Runnable() {

                    @Override
                    public void run() {
                        if (mOnPositionListener != null) {
                            mOnPositionListener.onPositionLoading((mIsLoading = true));
                        }
                    }
                });
            }
        }

        @Override
        protected List<Position> onFilter(Request request, String response) {
            List<Position> positions = null;
            // The previous pick is cleared because these results belong to new text.
            mLastPosition = null;
            if (request != null) {
                positions = parseResponse(request, response);
            }
            return positions;
        }

        private List<Position> parseResponse(Request request, String response) {
            List<Position> positions = null;
            // The response key must equal the query trimmed and lower-cased: typing " Roma" looks
            // up obj["roma"]. getRequest sets "dv" only for non-null text.
            final String param = request.getParam("dv").trim().toLowerCase();
            try {
                final JSONObject obj = new JSONObject(response);
                // A response without the key returns null, while malformed JSON returns an empty
                // list.
                if (obj.has(param)) {
                    final Type listType = new TypeToken<List<Position>>(){}.getType();
                    // The value is read as a string and then parsed again by Gson into a list of
                    // Position.
                    positions = gson.fromJson(obj.getString(param), listType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                positions = new ArrayList<Position>();
            }
            return positions;
        }


        @Override
        protected void onPublishResult() {
            // Loading is reported finished only after the base class has published the results.
            super.onPublishResult();
            if(mOnPositionListener != null){
                mOnPositionListener.onPositionLoading((mIsLoading = false));
            }
        }

        public void setLastLocation(Location lastLocation) {
            this.lastLocation = lastLocation;
        }

        @Override
        protected void onSelectAndContinue(final String item) {
            // Puts the item in the field with filtering off, then posts the cursor move to the end
            // so it runs after the text change is handled.
            setText(item, false);
            post(new Runnable() {

                @Override
                public void run() {
                    CharSequence pos = getText();
                    if(pos.length() > 0){
                        setSelection(getText().length());
                    }
                }
            });
        }

    }

}

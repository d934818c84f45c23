/*
 * Shows the signed-in user's own reviews in a list, loaded from the "mypg/user/comments" service.
 * onCreateView binds the views, shows the spinner and sends the first request, and a
 * pull-to-refresh sends the same request again. Each request creates a new GenericServer kept in
 * the server field, and onPause and onResume detach and re-attach this fragment as its listener.
 * Completion and failure both end the loading state, and a null or empty result leaves whatever
 * list was shown before.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.PGActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.ReviewAdapter;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.task.Mwrapper;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.Review;
import it.evrelio.mobile.core.service.Utils;

import java.util.ArrayList;

public class MyPgAreaReviewsFragment extends Fragment implements View.OnClickListener, GenericTaskListener<Response> {

    private ListView reviewsList;

    private TextView noData;

    private View activityIndicator;

    private SwipeRefreshLayout swipeContainer;

    private GenericServer<Response> server;

    private View view;

    /**
     * Takes no arguments, and the fragment reads none.
     */
    public static Fragment newInstance() {
        return new MyPgAreaReviewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mypgarea_reviews, container, false);
        this.reviewsList = (ListView) view.findViewById(R.id.reviews_list);
        this.noData = (TextView) view.findViewById(R.id.reviews_error);
        this.activityIndicator = view.findViewById(R.id.activity_indicator);
        this.swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getComments();
            }
        });


        // The spinner is shown before the first request, and every outcome of getComments ends
        // with setLoading(false).
        setLoading(true);
        getComments();

        return view;
    }

    /**
     * The token is read again on each call, so a refresh uses the current login. Without a token
     * no request is sent and the loading state is cleared at once, so the screen does not stay on
     * the spinner.
     */
    private void getComments() {
        String accessToken = UserManager.getInstance().getAccessToken();
        if (Utils.isNotEmpty(accessToken)) {

            Request request = new Request("mypg/user/comments");
            request.setParam("accesstoken", accessToken);

            // A new server is made for each request, and the field always points at the latest
            // one, which is the one onPause and onResume detach and re-attach.
            server = new GenericServer<Response>(getActivity(), Mwrapper.getService(), Response.class, false);
            // Listened to at once, so a refresh while resumed gets its result too; onPause detaches
            // it again.
            server.addListener(this);
            server.process(request);
        } else {
            setLoading(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The server stays null until the first request made with a token, so pausing before then
        // does nothing.
        if (server != null) {
            server.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (server != null) {
            server.addListener(this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only the first result is used. Its comment list goes to ReviewAdapter together with the
     * result itself, and this fragment is passed in as the click listener.
     */
    @Override
    public void onTaskCompleted(Request request, Response response) {
        setLoading(false);

        if (response.getResults() != null && !response.getResults().isEmpty()) {

            ArrayList<Review> comments = response.getResults().get(0).getComments().getComments();
            ArrayAdapter<Review> replyAdapter = new ReviewAdapter((PGActivity) getActivity(), R.layout.widget_review, comments, response.getResults().get(0), this, true, R.layout.mypg_component_review);
            reviewsList.setAdapter(replyAdapter);
            replyAdapter.notifyDataSetChanged();

            replyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTaskFailed(Request request) {
        setLoading(false);
        // The error text comes from the search_error string resource.
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.search_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Passing true only shows the indicator and does not start the swipe animation. Passing false
     * hides the indicator and also stops the swipe animation, so a refresh and the first load both
     * end in the same state.
     */
    private void setLoading(boolean loading) {
        this.activityIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (!loading) {
            this.swipeContainer.setRefreshing(false);
        }
    }
}

/*
 * Lists the replies received for one estimate request. The Estimate arrives in the arguments under
 * "estimate". If the user has an access token, onCreateView sends an "estimate/replies" request
 * carrying the estimate's qid. onTaskCompleted then fills the replies list with an
 * EstimateRepliesAdapter. Without a token no request is sent, and the list keeps no adapter.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.PGActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.EstimateRepliesAdapter;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.mobile.core.model.Estimate;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;

import java.util.ArrayList;

public class MyPgEstimatesFragment extends Fragment implements GenericTaskListener<Response> {

    /**
     * The layout inflated by this instance.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_mypg_estimates, container, false);

        // The arguments must hold an Estimate under the key "estimate", and its qid becomes the
        // "requestid" parameter.
        Estimate estimate = (Estimate) getArguments().get("estimate");
        String accessToken = UserManager.getInstance().getAccessToken();
        if (Utils.isNotEmpty(accessToken)) {
            getReplies(accessToken, estimate);
        }


        return view;
    }

    private void getReplies(String accessToken, Estimate estimate) {

        Request request = new Request("estimate/replies");
        request.setParam("accesstoken", accessToken);
        request.setParam("requestid", estimate.getQid());

        // The listener is attached before process, so the result is delivered to this fragment.
        // The server is not stored, so it is never detached on pause.
        new GenericServer<Response>(getActivity(), true).addListener(this).process(request);

    }

    @Override
    public void onTaskCompleted(Request request, Response response) {

        // The reply can arrive after the fragment has left its activity. Both the adapter and the
        // error toast need that activity, so nothing is done in that case.
        if (getActivity() == null) {
            return;
        }
        try {
            // The action check makes sure only the reply to the "estimate/replies" request fills
            // the list.
            if (request.getAction().equals("estimate/replies")) {

                ArrayList<Estimate> estimateReplies = response.getEstimates();
                ArrayAdapter<Estimate> repliesAdapter = new EstimateRepliesAdapter((PGActivity) getActivity(), R.layout.component_reply, estimateReplies);
                ListView repliesList = (ListView) view.findViewById(R.id.replies_list);


                repliesList.setAdapter(repliesAdapter);

            }
        } catch (Exception e) {
            // Any exception thrown while building or attaching the list ends in the search_error
            // toast instead of propagating.
            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.search_error),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTaskFailed(Request request) {

    }
}

/*
 * Handles a click on a header action view by reading its tags. R.id.action chooses between a call,
 * navigation or a web page. An optional R.id.gc_action is traced to ShinyStat together with the
 * result before the action runs. A view with no action tag does nothing, and no trace is sent for
 * it.
 */
package com.lorrinor.paginegialle.dream.listener;

import android.content.Context;
import android.view.View;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.WebActivity;
import com.lorrinor.paginegialle.dream.utils.IntentUtils;

import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.mobile.core.model.Action;
import it.evrelio.mobile.core.model.FullResult;

/**
 * The actions of a result's top header: the view's tags say what to do (R.id.action: call,
 * navigate, or open R.id.url titled R.id.title_text) and which header action to trace.
 */
public class GCMClickListener implements View.OnClickListener {

    private final Context context;
    private final FullResult result;

    public GCMClickListener(Context context, FullResult result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        String action = (String) v.getTag(R.id.action);
        if (action == null) return;
        Action gcAction = (Action) v.getTag(R.id.gc_action);
        if (gcAction != null) {
            // The trace is sent before the action starts, using the label of the tagged Action.
            ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().detail(result).action(gcAction.getLabel()).build());
        }
        switch (action) {
            case "ACTION_CALL":
                // Calls the first phone number in the result's list.
                IntentUtils.startCallIntent(context, result.getPhones().get(0).getNumber());
                break;
            case "ACTION_NAVIGATE":
                IntentUtils.startNavigator(context, result);
                break;
            default:
                // Any other action value opens the view's URL tag in WebActivity. Its title is the
                // title tag, or the result's name when that tag is absent.
                String title = (String) v.getTag(R.id.title_text);
                context.startActivity(WebActivity.openWithUrl(context, (String) v.getTag(R.id.url),
                        title != null ? title : result.getName()));
        }
    }
}

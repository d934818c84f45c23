/*
 * Dispatches a click by view id among three buttons of a result. Each button traces a ShinyStat
 * action built on the result's detail and then calls the first phone, starts navigation, or opens
 * the mobile-top URL in WebActivity titled with the result's name. Any other id does nothing and
 * sends no trace.
 */
package com.lorrinor.paginegialle.dream.listener;

import android.content.Context;
import android.view.View;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.WebActivity;
import com.lorrinor.paginegialle.dream.utils.IntentUtils;

import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.mobile.core.model.FullResult;

/**
 * The buttons of a priority or mobile top result: call now, take me there, and its web page.
 */
public class NewOfferButtonsOnClickListener implements View.OnClickListener {

    private final Context context;
    private final FullResult result;

    public NewOfferButtonsOnClickListener(Context context, FullResult result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        // The builder already carries the result's detail, so each case only adds its own action
        // before building.
        ShinyStat.RequestBuilder trace = ShinyStat.RequestBuilder.builder().detail(result);
        switch (v.getId()) {
            case R.id.call_now:
                ShinyStat.getInstance().trace(trace.action("OPERATORE").build());
                IntentUtils.startCallIntent(context, result.getPhones().get(0).getNumber());
                break;
            case R.id.take_me_there:
                ShinyStat.getInstance().trace(trace.action("NAVIGA_VERSO").build());
                IntentUtils.startNavigator(context, result);
                break;
            case R.id.mobile_top_action:
                // The traced action is the result's own URL type, not a fixed label as in the
                // other two cases.
                ShinyStat.getInstance().trace(trace.action(result.getMobileTopUrlType()).build());
                context.startActivity(WebActivity.openWithUrl(context, result.getMobileTopUrlData(), result.getName()));
                break;
        }
    }
}

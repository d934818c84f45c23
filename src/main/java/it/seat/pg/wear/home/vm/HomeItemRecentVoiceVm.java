/*
 * Home entry for a recent spoken query, tagged type 0. The query text is its name, and the icon is
 * always the microphone drawable.
 */
package it.seat.pg.wear.home.vm;

import android.content.Context;

import com.lorrinor.paginegialle.dream.R;

public class HomeItemRecentVoiceVm extends HomeItemVm<String> {
    public HomeItemRecentVoiceVm(String whatText) {
        super(0, whatText);
    }

    @Override
    public String getName() {
        return searchToken;
    }

    @Override
    public int getIconRes(Context context) {
        return R.drawable.ic_mic_white_24dp;
    }
}

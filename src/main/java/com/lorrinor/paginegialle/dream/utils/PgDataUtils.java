/*
 * Turns a past date into a short relative label, choosing the unit by the whole days between it
 * and now. Under a week it defers to Android's DateUtils; under 32 days it counts weeks; under 366
 * days it counts calendar months; beyond that it counts calendar years. Each count goes through a
 * plural string resource.
 */
package com.lorrinor.paginegialle.dream.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.lorrinor.paginegialle.dream.R;

import java.util.Calendar;
import java.util.Date;

public class PgDataUtils {

    public static String getRelativeTimeSpanString(Context ctx, Date _date) {
        String res = null;
        int dayDiff;
        Calendar currdateCal = Calendar.getInstance();

        dayDiff = getDayDiff(_date.getTime(), currdateCal.getTimeInMillis());
        if (dayDiff < 7) {
            res = DateUtils.getRelativeTimeSpanString(_date.getTime()).toString();
        }else if (dayDiff < 32) {
            // Weeks round down, so 20 days gives 2.
            int nWeek = (int)Math.floor((double)dayDiff / 7);
            res = ctx.getResources().getQuantityString(R.plurals.time_diff_week_plurals, nWeek, nWeek);
        } else {
            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(_date);

            if(dayDiff < 366) {
                int currM = currdateCal.get(Calendar.MONTH);
                int dateM = dateCal.get(Calendar.MONTH);
                // Months come from the month fields only, and Calendar.MONTH is zero-based:
                // November (10) read in February (1) gives (1 - 10 + 12) % 12 = 3. A zero here
                // means the same month almost a year back, and it is shown as 11.
                int nMonth = (currM - dateM + 12) % 12;
                if(nMonth == 0) nMonth = 11;
                res = ctx.getResources().getQuantityString(R.plurals.time_diff_month_plurals, nMonth, nMonth);
            } else {
                int currY = currdateCal.get(Calendar.YEAR);
                int dateY = dateCal.get(Calendar.YEAR);
                int nYear = currY - dateY;
                res = ctx.getResources().getQuantityString(R.plurals.time_diff_year_plurals, nYear, nYear);
            }
        }
        return res;
    }

    private static int getDayDiff(long timeDate, long timeNow) {
        return (int)((timeNow - timeDate) / (1000 * 60 * 60 * 24));
    }

}

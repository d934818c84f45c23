/*
 * Builds and launches Android intents that send the user to other apps: this app's store listing,
 * a plain-text share, turn-by-turn navigation to coordinates, a phone call, the home screen with a
 * new position, and prefilled contact or calendar drafts made from result models. Most launches go
 * through checkStartIntent, which asks the package manager for a matching activity and shows a "no
 * applications" toast when there is none. The share and home-position helpers start their intents
 * directly without that check. startCallIntent copies the number to the clipboard when nothing can
 * take the call. The contact helper and the event calendar helper also record a ShinyStat trace
 * before launching.
 */
package com.lorrinor.paginegialle.dream.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.HomeActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetAddr;
import com.lorrinor.paginegialle.dream.widget.WhereView;

import it.evrelio.core.model.Position;
import it.evrelio.core.service.Functions;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.mobile.core.model.EventResult;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Phone;
import it.evrelio.mobile.core.model.Result;
import it.evrelio.mobile.core.service.Utils;

import java.util.List;
import java.util.Locale;

public class IntentUtils {
    /**
     * Opens this app's own listing through the market: scheme, keyed on the running package name;
     * resolveActivity returns null when no store app is installed, and a toast is shown then
     * instead of calling startActivity, which would throw ActivityNotFoundException.
     */
    public static void startPlayStoreIntent(Activity context) {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.noapplications), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a subject and body through ACTION_SEND as text/plain, starting the intent directly
     * without checking that any installed app can receive it.
     */
    public static void startGenericShareIntent(final Context ctx, final String subject, final String text) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ctx.startActivity(intent);
    }

    /**
     * Fills the http store link string resource with the package name as its format argument.
     */
    public static String getStoreLink(final Context context) {
        return context.getString(R.string.playstore_applink_http, context.getPackageName());
    }

    /** Start an intent to navigate to the position.
     * 
     * @param context
     * @param destination to navigate
     */
    public static void startNavigator(final Context context, Result destination) {
        // A destination is used only when both coordinates are present; otherwise the method
        // returns without starting anything and without a toast.
        if(Utils.isNotEmpty(destination.getLatitude()) && Utils.isNotEmpty(destination.getLongitude())) {
            // navigation requires this format: google.navigation:q=latitude,longitude
            final Uri navUri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f",
                    destination.getLatitude(), destination.getLongitude()));

            Intent navigation = new Intent(Intent.ACTION_VIEW, navUri);
            // Goes through checkStartIntent so a device without a navigation app gets the toast
            // instead of a crash.
            checkStartIntent(context, navigation);
        }
    }

    /**
     * Returns true only when the intent was actually started. A null intent, or one that no
     * installed activity matches, shows the "no applications" toast and returns false, and
     * startCallIntent relies on that false to choose its fallback.
     */
    public static boolean checkStartIntent(final Context context, Intent intent) {
        boolean started = false;
        if(intent != null) {
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            // now start intent
            if (activities.size() > 0)
            {
                context.startActivity(intent);
                return true;
            }
        }
        Toast.makeText(context, context.getResources().getString(R.string.noapplications), Toast.LENGTH_SHORT).show();
        return started;
    }

    /**
     * Returns to HomeActivity with the position wrapped in a GeoTargetAddr under the
     * "WhereSelectionActivity.geo" extra; FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
     * existing HomeActivity in the task and hands it the intent, instead of stacking a new copy.
     */
    public static void setAsNewHomePosition(Context context, Position position) {
        final Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("WhereSelectionActivity.geo", new GeoTargetAddr(position));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * A null context makes this a no-op. With the CALL_PHONE runtime permission granted the number
     * is called at once (ACTION_CALL); without it the dialer opens with the number filled in
     * (ACTION_DIAL).
     */
    public static void startCallIntent(Context context, String number) {
        if(context != null) {
            Intent callIntent;
            if (it.evrelio.core.utils.Utils.selfPermissionGranted(context, Manifest.permission.CALL_PHONE)) {
                callIntent = new Intent(Intent.ACTION_CALL);
            } else {
                callIntent = new Intent(Intent.ACTION_DIAL);
            }
            callIntent.setData(Uri.parse("tel:" + number));
            // When no app handles the tel: URI, the number goes to the clipboard and a second
            // toast says so, after the one checkStartIntent has already shown.
            if (!checkStartIntent(context, callIntent)) {
                copyToClipboard(context, number);
                Toast.makeText(context, R.string.phone_copied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void copyToClipboard(Context context, String text) {
        final ClipboardManager clipboardMan = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label and its text are both the number itself.
        clipboardMan.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static void addToPhonebook(Context context, FullResult detail) {
        Intent intent = new Intent();
        // Up to three emails are copied, in list order, to the primary, secondary and tertiary
        // email extras; any beyond the third are dropped, and none are added unless
        // hasEmailAddress also agrees.
        int arraylistSize = 0;
        if (detail.getEmails() != null)
            arraylistSize = detail.getEmails().size();
        if (detail.hasEmailAddress() && arraylistSize > 0) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, detail.getEmails().get(0));
            if (arraylistSize > 1)
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, detail.getEmails().get(1));
            if (arraylistSize > 2)
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, detail.getEmails().get(2));
        }
        String title = "";
        // The category description, when present, fills the contact's company field.
        if (detail.getCategory() != null && detail.getCategory().getDescription() != null) {
            title = detail.getCategory().getDescription();
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, title);
        }
        intent.putExtra(ContactsContract.Intents.Insert.NAME, detail.getName());

        String webSite = "";
        // Only the first web address is kept, and it is stored in the notes field; with no
        // addresses, notes gets an empty string.
        if (detail.getWwws() != null && detail.getWwws().size() > 0) {
            if (Utils.isNotEmpty(webSite))
                webSite += "\n";
            webSite = detail.getWwws().get(0);
        }
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, webSite);

        // arraylistSize is reused here for the phone count. Every phone is handed over with its
        // list index, but setPhonebookNumber fills slots only for indexes 0 to 2.
        if (detail.getPhones() != null)
            arraylistSize = detail.getPhones().size();
        else
            arraylistSize = 0;
        for (int i = 0; i < arraylistSize; i++)
            setPhonebookNumber(intent, detail.getPhones().get(i), i);

        String address = Utils.formatAddress(detail.getAddress(), detail.getZip(), detail.getCity(), detail.getProvince());
        if (address != "")
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);

        // edit the existing contact when one matches the first phone number, otherwise insert a new one
        Uri uri = (detail.getPhones() != null && !detail.getPhones().isEmpty())
                ? Functions.getContactUri(context, detail.getPhones().get(0).getNumber()) : null;
        if (detail.getPhones() != null && uri != null) {
            intent.setAction(Intent.ACTION_EDIT);
            intent.setDataAndType(uri, "vnd.android.cursor.item/contact");
        } else {
            intent.setAction(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        }

        // Logs a "CONTATTI" tracking event carrying the result before the contacts app is opened.
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().detail(detail).action("CONTATTI").build());
        checkStartIntent(context, intent);
    }

    /**
     * Maps the model's phone type to a contacts type: fisso to TYPE_WORK, cellulare to
     * TYPE_WORK_MOBILE, numero_verde to TYPE_OTHER, fax to TYPE_FAX_WORK. Any other type keeps -1
     * and the phone is skipped, yet its index is still used up. For example, phones [unmatched
     * type, fax] set only SECONDARY_PHONE, with the primary slot left empty.
     */
    private static void setPhonebookNumber(Intent intent, Phone phone, int i) {

        int type = -1;
        if(phone.getType().equals(it.evrelio.mobile.core.model.Phone.Type.fisso)) type = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        else if(phone.getType().equals(it.evrelio.mobile.core.model.Phone.Type.cellulare)) type = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
        else if(phone.getType().equals(it.evrelio.mobile.core.model.Phone.Type.numero_verde)) type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
        else if(phone.getType().equals(it.evrelio.mobile.core.model.Phone.Type.fax)) type = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;

        if(type != -1) {
            if (i == 0) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone.getNumber());
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, type);
            } else if (i == 1) {
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone.getNumber());
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, type);
            } else if (i == 2) {
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phone.getNumber());
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, type);
            }
        }
    }

    /**
     * Builds an all-day event draft titled with the result name, with the formatted address as
     * location and a description listing every phone number on its own line. For example, name
     * Rossi with phones 0612 and 0634 gives "Contatta Rossi ai numeri: 0612\n0634\n".
     */
    public static void addToCalendar(Context context, FullResult detail) {
        String address = Utils.formatAddress(detail.getAddress(), detail.getZip(), detail.getCity(), detail.getProvince());
        String phones = "";
        for (Phone phone : detail.getPhones())
            phones += phone.getNumber() + "\n";
        if (phones != "")
            phones = " ai numeri: " + phones;
        String descr = "Contatta " + detail.getName() + phones;

        // ACTION_EDIT with the event MIME type opens the calendar's event editor for the user to
        // confirm; no begin or end time is set on this path.
        Intent intent = new Intent(Intent.ACTION_EDIT)
                .setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        intent.putExtra(CalendarContract.Events.TITLE, detail.getName());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, descr);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, address);
        checkStartIntent(context, intent);
    }

    /**
     * CalendarContract exists from API 14 on; on older versions intent stays null, so
     * checkStartIntent only shows the "no applications" toast.
     */
    public static void addToCalendar(Context context, EventResult result) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= 14) {
            // Records an "EVENTI"/"CALENDARIO" trace before the insert screen opens.
            ShinyStat.getInstance().trace(ShinyStat.getInstance().builder().pag("EVENTI").action("CALENDARIO").build());
            intent = new Intent(Intent.ACTION_INSERT);
            // This Position serves only to format the location text through
            // WhereView.getFullAddress; the coordinates are narrowed to float on the way.
            Position position = new Position(result.getLatitude().floatValue(), result.getLongitude().floatValue(),
                    result.getAddress(), null, null);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra(CalendarContract.Events.TITLE, result.getName());
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, WhereView.getFullAddress(context, position));
            intent.putExtra(CalendarContract.Events.DESCRIPTION, result.getDescription());
            intent.putExtra(CalendarContract.Events.ALL_DAY, true);
            // Begin and end are both the start time, or the end date when there is no start, so the
            // event covers a single all-day slot.
            long begin = (result.getStartDate() != null ? result.getStartDate() : result.getEndDate()).getTime();
            intent.putExtra( CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
            intent.putExtra( CalendarContract.EXTRA_EVENT_END_TIME, begin);
        }
        checkStartIntent(context, intent);
    }
}

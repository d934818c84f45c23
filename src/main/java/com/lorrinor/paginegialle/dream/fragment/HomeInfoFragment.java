/*
 * Shows an info screen with the build date, the app version name, four tappable entries and a
 * block of environment details that is hidden in production. One click listener handles every
 * entry. The contact entry opens a dialog whose rows start an email chooser, a store page or a
 * share intent, and each of these is traced under a ShinyStat page name. The fusion, legal and
 * privacy entries replace this fragment with a WebViewFragment on the back stack. Five taps on the
 * environment switcher open a dialog that writes the chosen environment into Config and then
 * refreshes the hidden block.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.BuildConfig;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.ContactUsAdapter;
import com.lorrinor.paginegialle.dream.utils.IntentUtils;

import it.evrelio.core.service.AlertDialogBuilder;
import it.evrelio.core.service.Config;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.AbstractConfig;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for displaying apps basic informations.
 */
public class HomeInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept after onCreateView so setupAppDate and toggleHiddenSettings can look up child views
     * later, including after an environment switch.
     */
    private View view;
    /**
     * Counts switcher taps since the view was built or since the dialog last opened.
     */
    private int clickCount;
    /**
     * Maps Env.toString() to display labels from R.array.envs, which must hold at least five
     * entries or the lookups below throw.
     */
    private Map<String, String> envs2labels;
    /**
     * Fixed order secure, prod, pre, test, dev; the dialog's selected index is translated through
     * this array.
     */
    private AbstractConfig.Env envs[];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_seat_info, container, false);

        //build date
        setupAppDate();

        //env switcher
        clickCount = 0;

        //build env 2 settings_label map
        String[] labels = getResources().getStringArray(R.array.envs);
        envs2labels = new HashMap<>();
        // Label index i is paired with the env at index i of the envs array below.
        envs2labels.put(AbstractConfig.Env.secure.toString(), labels[0]);
        envs2labels.put(AbstractConfig.Env.prod.toString(), labels[1]);
        envs2labels.put(AbstractConfig.Env.pre.toString(), labels[2]);
        envs2labels.put(AbstractConfig.Env.test.toString(), labels[3]);
        envs2labels.put(AbstractConfig.Env.dev.toString(), labels[4]);

        //build env list
        envs = new AbstractConfig.Env[]{
                AbstractConfig.Env.secure, AbstractConfig.Env.prod,
                AbstractConfig.Env.pre, AbstractConfig.Env.test,
                AbstractConfig.Env.dev};

        view.findViewById(R.id.env_switcher).setOnClickListener(this);

        //display hidden settings info, if env not prod
        toggleHiddenSettings();

        view.findViewById(R.id.contact_us).setOnClickListener(this);
        view.findViewById(R.id.legal_notes).setOnClickListener(this);
        view.findViewById(R.id.fusion_info).setOnClickListener(this);
        view.findViewById(R.id.privacy_info).setOnClickListener(this);

        // If the package lookup fails, version stays null and that null is still passed as the
        // format argument for app_version.
        String version = null;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView)view.findViewById(R.id.app_version)).setText(getString(R.string.app_version, version));

        return view;
    }

    private void setupAppDate() {
        TextView appDateText = (TextView) view.findViewById(R.id.app_date);
        // BUILD_TIME is a Date, formatted in the device's default locale with the long date style.
        Date buildDate = BuildConfig.BUILD_TIME;
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG);
        String formattedDate = dateFormatter.format(buildDate);
        appDateText.setText(formattedDate);
    }

    @Override
    public void onClick(View v) {
        // Stays null for the switcher and contact cases, so only the three page entries trigger a
        // fragment transaction.
        WebViewFragment contentFragment = null;
        switch (v.getId()) {
            case R.id.env_switcher:
                setupEnvSwitcher();
                break;
            case R.id.contact_us:
                showContactUsDialog();
                break;
            case R.id.fusion_info:
                //open fusione page
                contentFragment = WebViewFragment.newInstance(getString(R.string.url_fusione));
                break;
            case R.id.legal_notes:
                //open note legali page
                Request request = new Request("/note-legali");
                request.setParam("fromapp", "pgmobile");
                // The URL is the base that Config returns for "http.browsing" in the current
                // environment, followed by the request's path and fromapp parameter, so switching
                // environment changes the page that opens.
                contentFragment = WebViewFragment.newInstance(Config.getInstance().getEnvDependentUrl("http.browsing") + request.toString());
                break;
            case R.id.privacy_info:
                request = new Request("/informativa-privacy");
                request.setParam("fromapp", "pgmobile");
                contentFragment = WebViewFragment.newInstance(Config.getInstance().getEnvDependentUrl("http.browsing") + request.toString());
                break;
        }

        if (contentFragment != null) {
            // Replaces the container holding this fragment and adds the change to the back stack,
            // so Back returns here; the last two animations play when the stack is popped.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .replace(getId(), contentFragment).addToBackStack(null).commit();
        }
    }

    private void setupEnvSwitcher() {
        clickCount++;
        // The fifth tap opens the dialog and resets the count, so the tenth tap opens it again.
        if (clickCount >= 5) {
            clickCount = 0;
            AlertDialogBuilder.getInstance().buildEnvSwitcher(getActivity(), envs2labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is an index into envs, e.g. 2 selects pre.
                    onEnvDialogClick(dialog, envs[which]);
                }
            }).show();
        }
    }


    /**
     * Sets the new env flag into the Config.
     *
     * @param dialog the current dialog
     * @param env    the new env to be set
     */
    private void onEnvDialogClick(DialogInterface dialog, AbstractConfig.Env env) {
        // Refreshing the hidden block right after the write shows the new environment without
        // rebuilding the view.
        Config.getInstance().set("it.evrelio.mobileenvironment", env.toString());
        toggleHiddenSettings();
        dialog.dismiss();
    }

    private void showContactUsDialog() {
        // Declared final so the anonymous listener can read the row title used for the chooser.
        final ContactUsAdapter contactUsAdapter = new ContactUsAdapter(getContext());
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.contact_us)
                .setAdapter(contactUsAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onShareDialogClick(which, contactUsAdapter);
                    }
                })
                .show();
    }

    private void onShareDialogClick(int which, ContactUsAdapter contactUsAdapter) {
        // Positions 0 to 2 are taken to match the adapter's rows; any other position does nothing.
        switch (which) {
            case 0:
                ShareCompat.IntentBuilder.from(getActivity())
                        .setType("message/rfc822")
                        .addEmailTo(getString(R.string.contact_us_email))
                        .setSubject(getString(R.string.contact_us_email_subj))
                        .setChooserTitle(contactUsAdapter.getItem(which))
                        .startChooser();
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("SEGNALA").build());
                break;
            case 1:
                IntentUtils.startPlayStoreIntent(getActivity());
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("RECENSIONE").build());
                break;
            case 2:
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("CONDIVIDI").build());
                IntentUtils.startGenericShareIntent(getActivity(), getString(R.string.app_name), IntentUtils.getStoreLink(getActivity()));
                break;
        }
    }

    private void toggleHiddenSettings() {
        View hiddenSetting = view.findViewById(R.id.hidden_setting);
        String currentEnvironment = Config.getInstance().get("it.evrelio.mobileenvironment");
        // The hidden block shows the current environment string and the UKEY parameter of the
        // ShinyStat request, and only when Config reports a non-production environment.
        if (!Config.getInstance().isProd()) {
            String instanceId = Config.getInstance().getRequest("http.shinystat").getParam("UKEY");
            ((TextView) view.findViewById(R.id.env)).setText(currentEnvironment);
            ((TextView) view.findViewById(R.id.android_id)).setText(instanceId);
            hiddenSetting.setVisibility(View.VISIBLE);
        } else {
            hiddenSetting.setVisibility(View.GONE);
        }
    }
}

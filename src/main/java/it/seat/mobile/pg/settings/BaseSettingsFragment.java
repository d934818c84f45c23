/*
 * Settings screen built from R.xml.preference that keeps each preference's summary in step with
 * the stored values. Summaries are refreshed once the view exists and again on every
 * shared-preference change, and the listener is registered only between onResume and onPause.
 * Dialog requests are intercepted to log an analytics event for each key. The home-category key
 * gets a CategoryCompatDialog instead of the default dialog. If the hosting activity's intent
 * carries ATTR_OPEN_CATEGORIES set to true, that dialog opens as soon as the preferences are
 * created.
 */
package it.seat.mobile.pg.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.seat.mobile.pg.settings.model.Categories;
import it.seat.mobile.pg.settings.preferences.CategoryCompatDialog;
import it.seat.mobile.pg.settings.utils.HorizontalDividerItemDecorator;
import it.evrelio.core.shiny.ShinyStat;

import java.util.Iterator;
import java.util.List;

public class BaseSettingsFragment
    extends PreferenceFragmentCompat
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  private static final String TAG = BaseSettingsFragment.class.getSimpleName();

  private SharedPreferences sharedPreferences;

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // Preferences must be inflated before openCategories runs, because it looks one up by key.
    addPreferencesFromResource(R.xml.preference);
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    openCategories();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    // getListView only returns the list once super.onCreateView has built it, so the divider is
    // added after that call.
    getListView().addItemDecoration(new HorizontalDividerItemDecorator(getContext()));
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    refreshPreferenceSummary();
  }

  @Override
  public void onResume() {
    super.onResume();
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences lSharedPreferences, String key) {
    // The result-number summary is first set to the raw stored string, then
    // refreshPreferenceSummary overwrites it with the parsed int formatted by %d.
    if (SettingsManager.PREF_RESULT_NUMBER.equals(key)) {
      Preference connectionPref = findPreference(key);
      connectionPref.setSummary(lSharedPreferences.getString(key, ""));
    }
    refreshPreferenceSummary();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the registration in onResume, so a paused fragment receives no change callbacks.
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onDisplayPreferenceDialog(Preference preference) {
    // The home-category key never reaches super.onDisplayPreferenceDialog, and its trace is logged
    // after the dialog is shown.
    if (SettingsManager.PREF_HOME_CATEGORY.equals(preference.getKey())) {
      showCategoryDialog(preference, false);
      ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("OPZIONI").action("CAT").build());
    } else {
      if (SettingsManager.PREF_RESULT_NUMBER.equals(preference.getKey())) {
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("OPZIONI").action("RISULTATI").build());
      } else if (SettingsManager.PREF_HOME.equals(preference.getKey())) {
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("OPZIONI").action("HOME").build());
      } else if (SettingsManager.PREF_USER_CALL.equals(preference.getKey())) {
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("OPZIONI").action("CHIAMA").build());
      }
      super.onDisplayPreferenceDialog(preference);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private void refreshPreferenceSummary() {
    refreshCategoryPreferenceSummary();
    refreshHomePreferenceSummary();
    refreshResultsPreferenceSummary();
  }

  private void refreshHomePreferenceSummary() {
    Preference homePreference = findPreference(SettingsManager.PREF_HOME);
    SettingsManager.HomeType type = SettingsManager.settingsManager().getHome();
    // SERVICE has no case, so for that stored value the summary keeps whatever text it had before.
    switch (type) {
      case CLASSIC:
        homePreference.setSummary(getString(R.string.home_page_settings_btn_classic));
        break;
      case EXPERIENCE:
        homePreference.setSummary(getString(R.string.home_page_settings_btn_experience));
        break;
    }
  }

  private void refreshResultsPreferenceSummary() {
    Preference preference = findPreference(SettingsManager.PREF_RESULT_NUMBER);
    int num = SettingsManager.settingsManager().getResultNumber();
    // %d is formatted with the default locale. getResultNumber yields 25 when nothing is stored.
    preference.setSummary(String.format("%d", num));
  }

  private void refreshCategoryPreferenceSummary() {
    Preference p = findPreference(SettingsManager.PREF_HOME_CATEGORY);
    if (p != null) {
      List<Categories.Category> cats = SettingsManager.settingsManager().getSelectedCategories();
      String catsStr = "";
      // Joins the selected category names with ", ", so categories A and B give "A, B". A null or
      // empty list leaves the summary as an empty string.
      if (cats != null && !cats.isEmpty()) {
        Iterator<Categories.Category> it = cats.iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
          sb.append(it.next().getName());
          if (it.hasNext()) {
            sb.append(", ");
          }
        }
        catsStr = sb.toString();
      }
      p.setSummary(catsStr);
    }
  }

  private void showCategoryDialog(Preference preference, boolean callBack) {
    CategoryCompatDialog f = CategoryCompatDialog.newInstance(preference.getKey(), 0);
    showPreferenceDialog(f);
  }

  private void showPreferenceDialog(PreferenceDialogFragmentCompat f) {
    // The dialog reaches its preference through the target fragment, so the target is set before
    // the dialog is shown.
    f.setTargetFragment(this, 0);
    f.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
  }

  private Bundle getIntentBundle() {
    Intent intent = getActivity().getIntent();
    // Returns null when there is no intent or no extras, so callers must test before reading.
    return (intent != null && intent.getExtras() != null) ? intent.getExtras() : null;
  }

  private void openCategories() {
    if (getIntentBundle() != null) {
      // A missing key reads as false, so an intent without the extra opens nothing.
      Boolean openCategories = getIntentBundle().getBoolean("ATTR_OPEN_CATEGORIES", false);
      if (openCategories) {
        Preference editPreference = findPreference(SettingsManager.PREF_HOME_CATEGORY);
        showCategoryDialog(editPreference, true);
        // getExtras() returns a copy, so the extra is removed from the intent itself
        getActivity().getIntent().removeExtra("ATTR_OPEN_CATEGORIES");
      }
    }
  }

}

/*
 * Lazy singleton that reads and writes the default shared preferences for the home type, result
 * count, caller-id toggle and home categories. initSettings writes a default for each missing key;
 * if the categories were seeded, it also updates widgets after applying. Categories are loaded
 * from a raw resource, cached, and reloaded when the default locale changes. The stored selection
 * is a comma-separated id string, which toString and toList convert to and from a list. Enabling
 * caller id stores the flag and switches a broadcast receiver component on or off.
 */
package it.seat.mobile.pg.settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import it.seat.mobile.pg.settings.model.Categories;
import it.seat.mobile.pg.settings.preferences.CategoryHelper;
import it.evrelio.core.CoreApplication;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SettingsManager {

  public static final String PREF_RESULT_NUMBER = "pref_result_number";
  public static final String PREF_HOME_CATEGORY = "pref_home_categories";
  public static final String PREF_HOME = "pref_home";
  public static final String PREF_USER_CALL = "pref_user_call";

  private static SettingsManager instance;

  private Context context;
  private Categories categories;
  private Locale displayLanguage;
  /**
   * Ids for which hasOpenings returns true. The list is immutable and holds a single element.
   */
  private List<String> openingCategories = Collections.singletonList("003405100");

  public enum HomeType {
    CLASSIC,
    EXPERIENCE,
    SERVICE
  }

  private SettingsManager(Context context) {
    this.context = context;
  }

  /**
   * Always the application context, so the singleton never holds an activity.
   */
  public static Context getContext() {
    return CoreApplication.getContext().getApplicationContext();
  }

  /**
   * Created with the application context on the first call and reused after that.
   */
  public static SettingsManager settingsManager() {
    if (instance == null) {
      instance = new SettingsManager(getContext());
    }
    return instance;
  }

  public static void initSettings() {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
    SharedPreferences.Editor edit = pref.edit();
    boolean updateWidgets = false;
    // Edits are applied once at the end, and only if at least one default was written.
    boolean shouldApply = false;
    if (!pref.contains(SettingsManager.PREF_HOME)) {
      edit.putString(PREF_HOME, HomeType.CLASSIC.name());
      shouldApply = true;
    }
    if (!pref.contains(SettingsManager.PREF_RESULT_NUMBER)) {
      edit.putString(PREF_RESULT_NUMBER, "25");
      shouldApply = true;
    }
    if (!pref.contains(SettingsManager.PREF_USER_CALL)) {
      edit.putBoolean(PREF_USER_CALL, false);
      shouldApply = true;
    }
    if (!pref.contains(SettingsManager.PREF_HOME_CATEGORY)) {
      // Default ids come from a string-array resource and are stored joined with commas, so {a, b}
      // is stored as "a,b".
      String[] defaultCategories = getContext().getResources().getStringArray(R.array.default_categories);
      String cats = SettingsManager.toString(Arrays.asList(defaultCategories));
      edit.putString(PREF_HOME_CATEGORY, cats);
      updateWidgets = true;
      shouldApply = true;
    }
    if (shouldApply) {
      edit.apply();
    }
    // apply has already updated the in-memory preferences, so widgets read the seeded categories.
    if (updateWidgets) {
      CategoryHelper.updateWidgets(getContext());
    }
  }

  public HomeType getHome() {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    String homeId = pref.getString(SettingsManager.PREF_HOME, HomeType.CLASSIC.name());
    // valueOf throws IllegalArgumentException if the stored string is not a HomeType constant
    // name.
    return HomeType.valueOf(homeId);
  }

  public int getResultNumber() {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    String res = pref.getString(SettingsManager.PREF_RESULT_NUMBER, null);
    // The count is stored as a string. An absent value reads as 25, and a non-numeric string makes
    // parseInt throw NumberFormatException.
    return res == null ? 25 : Integer.parseInt(res);
  }

  public void setResultNumber(int resultNumber) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString(SettingsManager.PREF_RESULT_NUMBER, String.valueOf(resultNumber))
        .apply();
  }

  public List<Categories.Category> getSelectedCategories() {
    Categories cats = getCategories(true);
    return cats.getSelectedCategories();
  }

  public boolean hasOpenings(String categoryId) {
    return openingCategories.contains(categoryId);
  }

  public Categories getCategories(boolean setSelected) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    // Reloads when nothing is cached or when Locale.getDefault() differs from the locale of the
    // last load, so category names follow the current language.
    if (categories == null || !Locale.getDefault().equals(displayLanguage)) {
      displayLanguage = Locale.getDefault();
      categories = Categories.loadCategories(context.getResources(), R.raw.onetap_categories);
    }
    // The selection is applied to the cached object itself, so every caller of getCategories
    // shares the same selected state.
    if (setSelected) {
      List<String> selectedCategories = SettingsManager.toList(pref.getString(SettingsManager.PREF_HOME_CATEGORY, null));
      categories.selectCategories(selectedCategories);
    }
    return categories;
  }

  public void setCategories(String categories) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
    pref.edit()
        .putString(SettingsManager.PREF_HOME_CATEGORY, categories)
        .apply();
    // Reads the value that was just applied back into the cached Categories, so they reflect the
    // new selection.
    getCategories(true);
  }

  /**
   * Joins with "," and no spaces, so [a, b] gives "a,b" and an empty collection gives "".
   */
  public static String toString(Collection<String> strings) {
    Iterator<String> it = strings.iterator();
    StringBuilder sb = new StringBuilder();
    while (it.hasNext()) {
      sb.append(it.next());
      if (it.hasNext()) {
        sb.append(",");
      }
    }
    return sb.toString();
  }

  /**
   * Same joining as toString, but uses each category's search value instead of a plain string.
   */
  public static String toStringCategory(Collection<Categories.Category> strings) {
    Iterator<Categories.Category> it = strings.iterator();
    StringBuilder sb = new StringBuilder();
    while (it.hasNext()) {
      sb.append(it.next().getSearch());
      if (it.hasNext()) {
        sb.append(",");
      }
    }
    return sb.toString();
  }

  /**
   * Inverse of toString: null gives null and "a,b" gives [a, b]. The result comes from
   * Arrays.asList, so it has a fixed size.
   */
  public static List<String> toList(String settings) {
    List<String> ret = null;
    if (settings != null) {
      String[] catsIds = settings.split(",");
      ret = Arrays.asList(catsIds);
    }
    return ret;
  }

  /**
   * The flag is persisted before the receiver is switched, so the stored preference and the
   * component state agree.
   */
  public static void enableCallerId(Context context, Class<? extends BroadcastReceiver> broadcastReceiverClass, boolean enable) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_USER_CALL, enable).apply();
    enableCallerIdBrReceiver(context, broadcastReceiverClass, enable);
  }

  public static void enableCallerIdBrReceiver(Context context, Class<? extends BroadcastReceiver> broadcastReceiverClass, boolean enable) {
    ComponentName receiver = new ComponentName(context, broadcastReceiverClass);
    PackageManager pm = context.getPackageManager();
    // DONT_KILL_APP keeps the running app alive while the component's enabled state changes.
    pm.setComponentEnabledSetting(receiver,
                                  enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                         : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                  PackageManager.DONT_KILL_APP);
  }

}

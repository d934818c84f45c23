/*
 * Runs a swipeable tutorial. A ViewPager shows one fragment per page name taken from a
 * string-array resource, and each name is looked up in a static table of TutPage models. Which
 * array is used depends on whether the tutorial was completed before and whether the device has
 * telephony. Page buttons send deep-link strings to onDeepLinkUri, which either moves the pager or
 * ends the tutorial, and subclasses decide what ending does.
 */
package it.seat.mobile.pg.tutorial;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.R.drawable;
import com.lorrinor.paginegialle.dream.R.layout;

import it.seat.circleindicator.CircleIndicator;
import it.seat.mobile.pg.shared.Constants;
import it.seat.mobile.pg.tutorial.TutPage.ActionModel;
import it.evrelio.core.service.Config;

import java.util.HashMap;
import java.util.Map;

abstract public class BaseTutorialActivity extends AppCompatActivity {
    private static final String DEEPLINK_TUTORIAL_BASE =
            Constants.DEEPLINK_SCHEME + "://tutorial";
    private static final String DEEPLINK_TUTORIAL_PAGE_PREFIX = DEEPLINK_TUTORIAL_BASE + "/page?";
    private static final String DEEPLINK_TUTORIAL_ACTION_CLOSE = DEEPLINK_TUTORIAL_BASE + "/close";
    private static final String DEEPLINK_TUTORIAL_DETECT_CALL = DEEPLINK_TUTORIAL_BASE + "/detectcall/";

    /**
     * Keyed by page name as listed in the tutorial_pages arrays. A name missing here yields a null
     * TutPage, and the fragment then leaves its layout unfilled.
     */
    private static final Map<String, TutPage> sTutPages = new HashMap<>();
    static {
        sTutPages.put("index1.html", new TutPage(
                drawable.bg_blue,
                drawable.tut_1,
                R.string.tut_index1_title,
                R.string.tut_index1_content
        ));
        sTutPages.put("index2.html", new TutPage(
                drawable.bg_purple,
                drawable.tut_2,
                R.string.tut_index2_title,
                R.string.tut_index2_content
        ));
        // Variant of index2 whose first button slot is hidden by the null entry and whose second
        // button closes the tutorial.
        sTutPages.put("index2b.html", new TutPage(
                drawable.bg_purple,
                drawable.tut_2,
                R.string.tut_index2_title,
                R.string.tut_index2_content,
                new ActionModel[]{
                        null,
                        new ActionModel(R.string.tut_btn_continue, DEEPLINK_TUTORIAL_ACTION_CLOSE)
                }
        ));
        sTutPages.put("index3a.html", new TutPage(
                drawable.bg_red,
                drawable.tut_3,
                R.string.tut_index3_title,
                R.string.tut_index3_content
        ));
        sTutPages.put("index4.html", new TutPage(
                drawable.bg_orange,
                drawable.tut_4,
                R.string.tut_index4_title,
                R.string.tut_index4_content
        ));
        // Both buttons end the tutorial. The trailing "0" or "1" tells endTutorial whether call
        // detection was declined or accepted.
        sTutPages.put("index5.html", new TutPage(
                drawable.bg_green,
                drawable.tut_5,
                R.string.tut_index5_title,
                R.string.tut_index5_content,
                new ActionModel[]{
                        new ActionModel(R.string.tut_btn_ko_callerid, DEEPLINK_TUTORIAL_DETECT_CALL + "0"),
                        new ActionModel(R.string.tut_btn_ok_callerid, DEEPLINK_TUTORIAL_DETECT_CALL + "1")
                }
        ));
    }

    private ViewPager mViewPager;
    private CircleIndicator mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout.activity_app_tutorial);

        setupWebPager();
    }

    private void setupWebPager() {
        // view_pager
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new TutorialAdapter(this, getSupportFragmentManager()));
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        // CircleIndicator
        mTabs = (CircleIndicator) findViewById(it.seat.mobile.pg.shared.R.id.tabs);
        mTabs.setViewPager(mViewPager);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    private class TutorialAdapter extends FragmentPagerAdapter {
        private final String[] tutorialPages;

        public TutorialAdapter(Context context, FragmentManager fm) {
            super(fm);
            // The first-run array is chosen only when the tutorial-done flag is false and the
            // device has telephony. Otherwise the repeat, no-phone array is used.
            boolean hasTelephony = BaseTutorialActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            if(!Config.getInstance().getBoolean("it.evrelio.mobile.apptutorialdone") && hasTelephony) {
                tutorialPages = BaseTutorialActivity.this.getResources().getStringArray(R.array.tutorial_pages_1st_withphone);
            } else {
                tutorialPages = BaseTutorialActivity.this.getResources().getStringArray(R.array.tutorial_pages_nth_nophone);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // position indexes the chosen array, and the page name found there is mapped to its
            // model.
            return TutPageFragment.newInstance(sTutPages.get(tutorialPages[position]));
        }

        @Override
        public int getCount() {
            return tutorialPages.length;
        }
    }

    /**
     * Prefixes are tested in this order, and a URL matching none of them is ignored.
     */
    public void onDeepLinkUri(String url) {
        if(url.startsWith(DEEPLINK_TUTORIAL_PAGE_PREFIX)) {
            int page = 0;

            try {
                // A missing or non-numeric index keeps the default, so "page?x" goes to page 0.
                page = Integer.parseInt(url.replace(DEEPLINK_TUTORIAL_PAGE_PREFIX, ""));
            } catch (NumberFormatException e) {}
            goToPage(page);
        } else if(url.startsWith(DEEPLINK_TUTORIAL_ACTION_CLOSE)) {
            endTutorial();
        } else if (url.startsWith(DEEPLINK_TUTORIAL_DETECT_CALL)) {
            boolean detectCall;
            // Only an exact "1" after the prefix enables detection; "0" or anything else passes
            // false.
            detectCall = "1".equals(url.replace(DEEPLINK_TUTORIAL_DETECT_CALL, ""));
            endTutorial(detectCall);
        }
    }

    public void goToPage(int page) {
        getViewPager().setCurrentItem(page, true);
    }

    protected void endTutorial() {
        endTutorial(false);
    }

    /**
     * Subclasses finish the tutorial here. detectCall is true only when the accept button on
     * index5 was pressed.
     */
    abstract protected void endTutorial(boolean detectCall);
}

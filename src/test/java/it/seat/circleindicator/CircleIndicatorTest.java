/*
 * Puts a three-page ViewPager and a CircleIndicator in a vertical layout and checks two things.
 * The indicator makes one child per page, and it marks the current page with full alpha and a
 * larger scale. The checks run before and after the pager moves to the last page.
 */
package it.seat.circleindicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CircleIndicatorTest {

    @Test
    public void followsTheViewPager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewPager pager = new ViewPager(activity);
        // In this minimal adapter each page is a bare View added to the container, and view
        // identity ties a page to its key object.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        CircleIndicator indicator = new CircleIndicator(activity);
        // The pager gets a fixed 300 px height so it has a real size in the layout, and the
        // indicator sits below it.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        root.addView(indicator);
        activity.setContentView(root);
        // The indicator is attached after both views are in the content view, so it can read the
        // page count and current item from the adapter.
        indicator.setViewPager(pager);
        // Idling the main looper for one second lets layout and any running dot animation reach
        // their end values before alpha is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, indicator.getChildCount());
        // The selected first dot is opaque and the last, unselected dot is at half alpha.
        assertEquals(1f, indicator.getChildAt(0).getAlpha(), 0.01);
        assertEquals(0.5f, indicator.getChildAt(2).getAlpha(), 0.01);

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(0.5f, indicator.getChildAt(0).getAlpha(), 0.01);
        assertEquals(1f, indicator.getChildAt(2).getAlpha(), 0.01);
        // Besides being opaque, the newly selected dot is scaled to 1.8 on x.
        assertEquals(1.8f, indicator.getChildAt(2).getScaleX(), 0.01);
    }
}

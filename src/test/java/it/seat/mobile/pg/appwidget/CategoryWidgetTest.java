/*
 * Stores two home categories in settings and creates a widget through Robolectric's widget
 * manager. It then reads the cells that CategoryWidgetService's factory builds for that widget.
 * Finally it adds a second widget and checks that a click on the first widget's logo starts the
 * app's splash activity.
 */
package it.seat.mobile.pg.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.seat.mobile.pg.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class CategoryWidgetTest {

    @Test
    public void theWidgetListsTheHomeCategoriesAndItsLogoOpensTheAppWhenASecondIsAdded() {
        Application app = RuntimeEnvironment.getApplication();
        // These are two category codes, comma separated; the cells below show their names in this
        // order.
        SettingsManager.settingsManager().setCategories("003405100,000100200");
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(PgAppWidgetProvider.class, R.layout.appwidget);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.category_list).getVisibility());

        // The factory is built for the first widget's id and goes through onCreate and
        // onDataSetChanged before any count or view is read, as the widget host would call them.
        CategoryWidgetService service = Robolectric.buildService(CategoryWidgetService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals("one row of four cells", 4, factory.getCount());
        FrameLayout parent = new FrameLayout(app);
        String[] cells = new String[4];
        // Each RemoteViews cell is inflated into a throwaway parent to read its text. With two
        // categories filling a row of four cells, the last two are empty, which gives
        // FARMACIE|PIZZERIE||.
        for (int i = 0; i < 4; i++) {
            View cell = factory.getViewAt(i).apply(app, parent);
            cells[i] = ((TextView) cell.findViewById(R.id.category_item_text)).getText().toString();
        }
        assertEquals("FARMACIE|PIZZERIE||", String.join("|", cells));

        // a second widget leaves the first one's logo opening the app
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(PgAppWidgetProvider.class, R.layout.appwidget);
        // This widget variable still holds the first widget's view, captured before the second
        // widget was created.
        widget.findViewById(R.id.widget_logo).performClick();
        assertEquals("com.lorrinor.paginegialle.dream.SplashActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

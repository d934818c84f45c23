/*
 * Starts the watch app under Robolectric with native graphics on a 240dp-square xhdpi screen,
 * seeds two recent searches and follows the package's launch intent to the activity it names. It
 * waits for the category list to fill, reads every text in the window, checks that the recent
 * searches come before the categories, and draws the whole window into a PNG.
 */
package it.seat.pg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorrinor.paginegialle.dream.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The watch app from its launcher to its first screen: texts printed, picture in target/wear-home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h240dp-xhdpi")
public class WearAppStartTest {
    @Test
    public void startsAtHomeWithTheCategories() throws Exception {
        Application app = WearApp.start();
        WearApp.fix(45.4642, 9.19);
        // The test expects the first entry to appear on screen as pizza, ahead of the categories.
        it.evrelio.core.service.Config.getInstance().set("recents.wearsearch", new java.util.ArrayList<>(Arrays.asList("0§pizza", "1§000100300")));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity started next is whatever class this intent names, so the start goes through
        // the launcher entry rather than a hard-coded activity.
        assertEquals(it.seat.pg.wear.home.ui.HomeActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start, post-create, resume and visible, so the views are attached
        // and laid out before the lookups below.
        final Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final View list = home.findViewById(R.id.category_list);
        // Reading texts before the list is shown with at least one child would miss the
        // categories.
        WearApp.waitFor(() -> list.isShown() && ((android.view.ViewGroup) list).getChildCount() > 0);

        View screen = home.getWindow().getDecorView();
        List<String> texts = WearApp.texts(screen);
        System.out.println("Watch home screen: " + texts);
        // the recent searches first, then the categories
        assertEquals(Arrays.asList("pizza", "Bar", "Ristoranti", "Pizzerie"), texts.subList(0, 4));

        // The bitmap takes the decor view's laid-out size: 240dp at xhdpi's density of 2 gives 480
        // by 480 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder does not exist.
        File png = new File("target/wear-home.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}

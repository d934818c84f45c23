package com.lorrinor.paginegialle.dream;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the phone app from its launcher, with the server stand-in, and shows the screen that it
 * reaches: its texts on the console and its picture in target/phone-start.png. Run it with
 * mvn -q -B test-compile surefire:test@default-test -Dtest=PhoneAppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneAppStart {

    /**
     * Only prints and asserts nothing, so it passes on whatever screen the launch reaches.
     */
    @Test
    public void start() throws Exception {
        // The server is started before the launch so the app's first requests find it.
        StubServer.start();
        Activity screen = PhoneApp.launch();
        System.out.println("The phone app shows " + screen.getClass().getSimpleName() + ":");
        for (String text : PhoneApp.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        // The GraphicsMode on this class is what makes the picture hold real pixels.
        System.out.println("Picture: " + PhoneApp.screenshot(screen, "phone-start"));
    }
}

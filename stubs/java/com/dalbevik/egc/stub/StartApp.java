/*
 * Stand-in for an Android device's launcher, with Robolectric as the host: starts the offers
 * service stand-in, opens the activity that the manifest names as launcher, lets the splash time
 * pass, opens the screen that the splash started and prints its name.
 * Run: mvn -q test -Dtest=StartApp
 */
package com.dalbevik.egc.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        OffersStub.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Unlike a device, Robolectric only records the splash's intent, so the screen is built
        // here.
        Activity screen = open(shadowOf(app).getNextStartedActivity());
        System.out.println("Screen open: " + screen.getClass().getSimpleName());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}

package com.fenrabex.mynameparallaxwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Plays the phone's part in starting the app: resolves the launcher activity, starts it, lets 3.5 s
 * pass, starts what it asked for, and prints what is showing. Then it taps, in turn, the views named
 * by id in the property taps (e.g. -Dtaps=btnNameWallpaper,ivB: the first shown view of each), starting each screen a tap opens.
 * Run with `mvn -B -q test -Dtest=AppLauncher` (left out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = launch(intent);
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println(activity.getClass().getSimpleName() + " finished: " + activity.isFinishing());
            activity = launch(next);
        }
        for (String name : System.getProperty("taps", "").split(",")) {
            if (name.isEmpty()) continue;
            System.out.println("Tap " + name);
            shown(activity.getWindow().getDecorView(), context.getResources().getIdentifier(name, "id", context.getPackageName())).performClick();
            // Lets downloads and other background work finish.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            if (ShadowToast.getLatestToast() != null) System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) activity = launch(next);
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Showing: " + type.getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    /**
     * The first view with this id that a user can see, as a user taps only those.
     */
    private static View shown(View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

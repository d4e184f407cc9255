/*
 * Follows the chain of started intents from the launcher activity, building each target class by
 * name with its intent, until a screen starts nothing within ten seconds. Each screen's output is
 * its simple class name, its extras and the visible texts under its topmost visible layer.
 */
package mods.tri.dent.mcpe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start (`mvn test -Dtest=AppStart`), the host's part: opens the launcher activity, then each
 * one the app asks for, lets the app's waits pass, and prints each screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Paused, the choreographer runs frame callbacks only as the looper clock advances below.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Intent next;
            // Each 50 ms step sleeps in real time and advances the main looper by 50 ms. After 200
            // steps without a started intent, next stays null and the outer loop ends.
            for (int ms = 0; (next = shadowOf(activity).getNextStartedActivity()) == null && ms < 10000; ms += 50) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            System.out.println("== " + activity.getClass().getSimpleName() + " " + intent.getExtras());
            ViewGroup screen = activity.findViewById(android.R.id.content);
            // A content root that is a single ViewGroup is unwrapped one level, so the children
            // scanned are its layers.
            if (screen.getChildAt(0) instanceof ViewGroup) screen = (ViewGroup) screen.getChildAt(0);
            View top = null;
            // The last visible child wins, which is the one drawn on top.
            for (int i = 0; i < screen.getChildCount(); i++) {
                if (screen.getChildAt(i).getVisibility() == View.VISIBLE) top = screen.getChildAt(i);
            }
            print(top);
            intent = next;
        }
    }

    private static void print(View view) {
        // A hidden parent skips its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

package com.ixsano.lightapp.pwmdpc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cms.CmsStandIn;
import cn.trinea.android.common.util.PreferencesUtils;
import com.ixsano.lightapp.pwmdpc.activity.MainActivity;
import com.ixsano.lightapp.pwmdpc.activity.SplanActivity;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host (mvn test -Dtest=Launch): the launch screen runs against the CMS
 * stand-in, hands on to the main screen, and what the screens show is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Relative to the working directory, so the tests must run from the module folder, as mvn test
     * does.
     */
    static final File CMS_FOLDER = new File("stubs/server/cms");

    /**
     * Runs the main looper until done holds (at most 20 s of real time), moving the looper's clock
     * on by step each round while real time goes on too.
     */
    static void idleUntil(Duration step, BooleanSupplier done) throws InterruptedException {
        // A wall-clock limit, since idleFor moves the looper's clock on and can't bound the wait.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(step);
            // Lets other threads, such as the HTTP server's, run in real time before the next
            // round.
            Thread.sleep(10);
        }
    }

    /** Starts SplanActivity with the intent the launcher uses. */
    static SplanActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher's intent (MAIN, LAUNCHER), as a real start from the home screen gives.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplanActivity.class, intent).setup().get();
    }

    static String siteName(SplanActivity splan) {
        return ((TextView) splan.findViewById(R.id.splan_copyright)).getText().toString();
    }

    static Bitmap shownImage(SplanActivity splan) {
        return ((BitmapDrawable) ((ImageView) splan.findViewById(R.id.splan_image)).getDrawable()).getBitmap();
    }

    /** Opens the main screen with the intent the launch screen started; returns its WebView. */
    static WebView openMain(Intent started) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // setContentView puts the WebView as the first child of android.R.id.content.
        return (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void start() throws Exception {
        CmsStandIn cms = new CmsStandIn(CMS_FOLDER);
        SplanActivity splan = launch();
        // The launch screen is done once it starts another activity; peek leaves that intent for
        // the reads below.
        idleUntil(Duration.ofMillis(50), () -> shadowOf(splan).peekNextStartedActivity() != null);
        Bitmap shown = shownImage(splan);
        System.out.println("Launch screen: site name \"" + siteName(splan) + "\", launch image "
                + PreferencesUtils.getString(splan, "splanurl") + " shown at " + shown.getWidth() + "x" + shown.getHeight());
        Intent started = shadowOf(splan).getNextStartedActivity();
        System.out.println("Started: " + started.getComponent().getClassName());
        System.out.println("Main screen: WebView loaded " + shadowOf(openMain(started)).getLastLoadedUrl());
        cms.stop();
    }
}

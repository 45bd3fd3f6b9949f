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

    static final File CMS_FOLDER = new File("stubs/server/cms");

    /** Runs the main looper, without moving its clock, until done holds (at most 20 s). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts SplanActivity with the intent the launcher uses. */
    static SplanActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplanActivity.class, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        CmsStandIn cms = new CmsStandIn(CMS_FOLDER);
        SplanActivity splan = launch();
        ImageView image = splan.findViewById(R.id.splan_image);
        // The Go button answers once the launch image is shown.
        idleUntil(splan.findViewById(R.id.splan_go)::hasOnClickListeners);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        System.out.println("Launch screen: site name \"" + ((TextView) splan.findViewById(R.id.splan_copyright)).getText()
                + "\", launch image " + PreferencesUtils.getString(splan, "splanurl")
                + " shown at " + shown.getWidth() + "x" + shown.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent started = shadowOf(splan).getNextStartedActivity();
        System.out.println("Started: " + started.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        WebView webView = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Main screen: WebView loaded " + shadowOf(webView).getLastLoadedUrl());
        cms.stop();
    }
}

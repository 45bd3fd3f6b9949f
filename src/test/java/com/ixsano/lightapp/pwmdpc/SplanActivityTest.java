package com.ixsano.lightapp.pwmdpc;

import static com.ixsano.lightapp.pwmdpc.Launch.idleUntil;
import static com.ixsano.lightapp.pwmdpc.Launch.launch;
import static com.ixsano.lightapp.pwmdpc.Launch.shownImage;
import static com.ixsano.lightapp.pwmdpc.Launch.siteName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;

import cms.CmsStandIn;
import cn.trinea.android.common.util.PreferencesUtils;
import com.ixsano.lightapp.pwmdpc.activity.MainActivity;
import com.ixsano.lightapp.pwmdpc.activity.SplanActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplanActivityTest {

    private static final String SITE_NAME = "Pwmdpc Light App";
    /** The colours of the stand-in's launch images 480, 720 and 1080. */
    private static final int RED_480 = 0xffc03030, GREEN_720 = 0xff30a040, BLUE_1080 = 0xff3050c0;
    /**
     * At 50 ms a round, 3 s of looper time takes 60 polling rounds.
     */
    private static final Duration STEP = Duration.ofMillis(50);

    private CmsStandIn cms;

    @Before
    public void startCms() throws Exception {
        cms = new CmsStandIn(Launch.CMS_FOLDER);
    }

    @After
    public void stop() {
        cms.stop();
        // ImageLoader is a singleton that outlives a test; destroying it drops its configuration,
        // so it must be initialised again before the next test uses it.
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void launchShowsSiteAndImageForWidthThenOpensMainOnce() throws Exception {
        UdeeCmsApplication app = UdeeCmsApplication.getInstance();
        Intent started = null;
        // Each pair is a screen width in dp and the colour expected for it: 600 dp still gets the
        // 480 image, while 720 and 1080 get their own.
        for (int[] widthColour : new int[][] {{600, RED_480}, {720, GREEN_720}, {1080, BLUE_1080}}) {
            // The qualifiers are set before the application and activity start, so both see this
            // width.
            RuntimeEnvironment.setQualifiers("w" + widthColour[0] + "dp-h1400dp");
            // Clears the launch image URL saved by the previous round.
            PreferencesUtils.putString(app, "splanurl", null);
            app.onCreate();
            // Sums wall time and looper uptime because idleUntil moves both forward; the assertion
            // below measures the same sum.
            long begin = System.currentTimeMillis() + SystemClock.uptimeMillis();
            SplanActivity splan = launch();
            idleUntil(STEP, () -> shadowOf(splan).peekNextStartedActivity() != null);
            // Real time and the looper's clock together: at least 3 s since the launch began.
            assertTrue(System.currentTimeMillis() + SystemClock.uptimeMillis() - begin >= 3000);
            assertEquals(SITE_NAME, siteName(splan));
            assertEquals(widthColour[1], shownImage(splan).getPixel(5, 5));
            started = shadowOf(splan).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            // Three more seconds of looper time give the timer a chance to start a second
            // activity; none may appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNull(shadowOf(splan).getNextStartedActivity());
        }
        // Only the last round's intent is opened. With site data present, MainActivity loads the
        // site's light app URL, not the manifest URL.
        assertEquals("http://pwmdpc.example/m/index.html", shadowOf(Launch.openMain(started)).getLastLoadedUrl());
    }

    @Test
    public void goOpensMainAtOnceAndTimerNotAgain() throws Exception {
        SplanActivity splan = launch();
        // A zero step runs due looper work without moving its clock, so the 3 s timer cannot fire
        // before Go is clicked; the wait ends once Go has a listener.
        idleUntil(Duration.ZERO, splan.findViewById(R.id.splan_go)::hasOnClickListeners);
        splan.findViewById(R.id.splan_go).performClick();
        // Runs anything the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splan).getNextStartedActivity().getComponent().getClassName());
        // If the click had left the timer running, these 3 s would start MainActivity a second
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splan).getNextStartedActivity());
    }

    @Test
    public void nextLaunchHasSavedImageAsBackgroundAtOnce() throws Exception {
        SplanActivity first = launch();
        idleUntil(STEP, () -> shadowOf(first).getNextStartedActivity() != null);
        // The application's onCreate runs again to stand for a new app start before the second
        // launch.
        UdeeCmsApplication.getInstance().onCreate();
        // Nothing is idled after this launch, so the checks below see only what was set up during
        // activity creation.
        SplanActivity next = launch();
        // Robolectric's MediaStore gives a blank bitmap for the file: that the file is there is checked.
        assertTrue(ImageLoader.getInstance().getDiscCache().get(PreferencesUtils.getString(next, "splanurl")).isFile());
        assertTrue(shadowOf(next.getWindow()).getBackgroundDrawable() instanceof BitmapDrawable);
        assertTrue(next.findViewById(R.id.splan_go).hasOnClickListeners());
        idleUntil(STEP, () -> shadowOf(next).peekNextStartedActivity() != null);
        assertEquals(SITE_NAME, siteName(next));
    }

    @Test
    public void offlineLaunchShowsCachedSite() throws Exception {
        SplanActivity online = launch();
        // Waiting for the site name means the CMS answer has arrived before the server is stopped.
        idleUntil(Duration.ZERO, () -> siteName(online).equals(SITE_NAME));
        cms.stop();
        // This launch runs with no server, so the name it shows cannot come from a new answer.
        SplanActivity offline = launch();
        idleUntil(Duration.ZERO, () -> siteName(offline).equals(SITE_NAME));
    }

    @Test
    public void failedAnswerOrImageStillOpensMain() throws Exception {
        cms.stop();
        // An empty temporary folder is given the site's data file only later, so the answer and
        // the images can fail separately.
        File folder = Files.createTempDirectory("cms").toFile();
        cms = new CmsStandIn(folder); // holds no site: 404
        // Without site data, MainActivity falls back to the site URL from the manifest.
        assertEquals("http://pwmdpc.example", mainUrlAfterLaunch());
        cms.stop(); // no server, and nothing cached
        assertEquals("http://pwmdpc.example", mainUrlAfterLaunch());
        // The site's answer without its images: the download fails.
        Files.copy(new File(Launch.CMS_FOLDER, "site-12.json").toPath(), new File(folder, "site-12.json").toPath());
        cms = new CmsStandIn(folder);
        // The answer alone lets the main screen load the light app URL, even though the images
        // fail.
        assertEquals("http://pwmdpc.example/m/index.html", mainUrlAfterLaunch());
    }

    /** Launches, waits until the timer opens the main screen with Go enabled, and gives the URL it loads. */
    private String mainUrlAfterLaunch() throws Exception {
        SplanActivity splan = launch();
        idleUntil(STEP, () -> shadowOf(splan).peekNextStartedActivity() != null);
        assertTrue(splan.findViewById(R.id.splan_go).hasOnClickListeners());
        return shadowOf(Launch.openMain(shadowOf(splan).getNextStartedActivity())).getLastLoadedUrl();
    }

    @Test
    public void infoOpensAboutPage() {
        SplanActivity splan = launch();
        splan.findViewById(R.id.splan_appinfo).performClick();
        Intent view = shadowOf(splan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.appmaker.example/about.html", view.getDataString());
    }
}

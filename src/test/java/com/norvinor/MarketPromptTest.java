/*
 * Drives the market prompt that MainActivity shows once the launch count reaches six, and the
 * download its confirm button starts. Each test launches the game screen through start(), which
 * goes through EntryActivity once and then rebuilds MainActivity from the same intent, so the
 * count kept in default preferences rises by one per call. The download URL is a static field that
 * every setUp points at a local port. Only confirmDownloadsWithProgressAndStartsInstall serves a
 * file there; the other tests reach a port where nothing is listening.
 */
package com.norvinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norvinor.ProgramStartTest.awaitStartedActivity;
import static com.norvinor.ProgramStartTest.idle;
import static com.norvinor.ProgramStartTest.installMarket;
import static com.norvinor.ProgramStartTest.latestPopup;
import static com.norvinor.ProgramStartTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elreto.fceux.GL2JNILib;
import com.elreto.fceux2.MainActivity;
import com.norvinor.library.netWork.RequestHelper;
import com.norvinor.library.popup.DownloadProgressDialog;
import com.norvinor.library.util.ApkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import local.server.StandInServer;

/** The market prompt from the sixth start, and the market APK download it offers. */
@RunWith(RobolectricTestRunner.class)
public class MarketPromptTest {

    /**
     * Started in setUp only to learn a free port, and again by the download test to serve the APK;
     * tearDown stops it after every test.
     */
    private final StandInServer server = new StandInServer();
    /**
     * Kept from the first launch in a test. JUnit builds a new instance per test, so every test's
     * first start goes through EntryActivity again.
     */
    private Intent gameIntent;

    @Before
    public void setUp() throws Exception {
        GL2JNILib.clear();
        // A port on this machine that nothing listens on, until a test serves the download there.
        int port = server.start(0);
        server.stop();
        // The server is stopped at this point. A confirm that is not preceded by a new
        // setDownload(...).start therefore gets a refused connection, which
        // serverDownShowsDownloadError relies on.
        RequestHelper.marketDownloadUrl = "http://127.0.0.1:" + port + "/AppDown/28481/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A further start of the game screen, as MainActivity is built on each launch. */
    private MainActivity start() throws InterruptedException {
        if (gameIntent == null) {
            MainActivity game = ProgramStartTest.startGame();
            gameIntent = game.getIntent();
            return game;
        }
        // Later launches skip EntryActivity and set up MainActivity with the saved intent, which
        // counts as one more launch of the game screen.
        return Robolectric.buildActivity(MainActivity.class, gameIntent).setup().get();
    }

    /** The game started for the sixth time: the prompt is up. */
    private Dialog sixthStart() throws InterruptedException {
        // Writing 5 puts the counter one short of the prompt. The start below raises it to 6, as
        // promptFromTheSixthStartOnly confirms through ApkUtils.getStartCount.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("start_num", 5).apply();
        start();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        return prompt;
    }

    @Test
    public void promptFromTheSixthStartOnly() throws Exception {
        // The count starts from zero because Robolectric gives each test fresh preferences. None
        // of the first five launches may show any dialog.
        for (int i = 1; i <= 5; i++) {
            start();
            assertTrue("prompt at start " + i, ShadowDialog.getShownDialogs().isEmpty());
        }
        start();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        assertNotNull(prompt.findViewById(ViewIds.btn_confirm));
        assertEquals(6, ApkUtils.getStartCount());
    }

    @Test
    public void dontRemindTickedNoPromptAfter() throws Exception {
        Dialog prompt = sixthStart();
        // The box is ticked before cancelling, and that is what keeps later launches quiet. The
        // single dialog counted below is this prompt itself.
        prompt.findViewById(ViewIds.cb_not_tip).performClick();
        prompt.findViewById(ViewIds.btn_cancel).performClick();
        idle();
        assertFalse(prompt.isShowing());
        start();
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noPromptWhenMarketInstalled() throws Exception {
        installMarket();
        // With 7 stored, the coming start is the eighth, past the sixth. Only the installed market
        // package can then keep the prompt away.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("start_num", 7).apply();
        start();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void confirmDownloadsWithProgressAndStartsInstall() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "market.apk");
        byte[] bytes = new byte[300 * 1024];
        // A Random with a fixed seed gives the same 300 KiB on every run, which is compared byte
        // for byte with the downloaded copy.
        new Random(9).nextBytes(bytes);
        Files.write(apk.toPath(), bytes);
        int port = server.setDownload(apk).start(0);
        RequestHelper.marketDownloadUrl = "http://127.0.0.1:" + port + "/AppDown/28481/";

        sixthStart().findViewById(ViewIds.btn_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadProgressDialog);
        assertTrue(dialog.isShowing());

        // Up to 250 tries about 20 ms apart, roughly five seconds, for the download to finish and
        // the install activity to start.
        Intent install = awaitStartedActivity(250);
        assertNotNull("no install intent", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI from the app's provider rather than a file path;
        // its last segment is the cached file's name.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.norvinor.nes_25251.provider", install.getData().getAuthority());
        File got = new File(ApkUtils.getCacheDirPath(), "market.apk");
        assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));
        assertEquals(got.getName(), install.getData().getLastPathSegment());
        // The bar and the label are read after the download ends, so both must show the final 100,
        // and the dialog must already be dismissed.
        assertEquals(100, ((ProgressBar) dialog.findViewById(ViewIds.progressBar)).getProgress());
        assertEquals("100%", ((TextView) dialog.findViewById(ViewIds.tvProgress)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void serverDownShowsDownloadError() throws Exception {
        sixthStart().findViewById(ViewIds.btn_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The connection to the port left free in setUp is refused, so a toast is awaited instead
        // of an install.
        waitUntil(250, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.download_error),
                ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void gatedItemWithoutMarketOffersTheDownload() throws Exception {
        Activity game = start();
        // This test never calls installMarket, so the archive item shows a tip popup instead of
        // the save states. Its confirm starts the same download dialog as the prompt.
        game.findViewById(ViewIds.layout_archive).performClick();
        idle();
        android.widget.PopupWindow tip = latestPopup();
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        tip.getContentView().findViewById(ViewIds.btn_confirm).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Holds the launch and wait helpers the test classes share, plus one check that the program
 * reaches the game screen. startGame grants storage permissions, builds EntryActivity, waits for
 * the activity it starts and builds MainActivity from that intent. Waiting runs the main looper
 * and sleeps 20 ms in a loop, so work that background threads post back gets its turn.
 */
package com.norvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elreto.fceux2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * From EntryActivity the program reaches the game screen with the shipped game, overlay on screen.
 * Also holds the helpers the test classes share.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

    /** Starts EntryActivity as the launcher does and follows it to the game screen. */
    public static MainActivity startGame() throws InterruptedException {
        // Granted before EntryActivity is built, so it starts with both storage permissions
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(EntryActivity.class).setup();
        // 200 tries about 20 ms apart give EntryActivity roughly four seconds to open the game
        // screen.
        Intent next = awaitStartedActivity(200);
        assertNotNull("EntryActivity never opened the game screen", next);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Tasks posted from other threads run here only once they are on the main queue, which is
        // why the wait helpers also sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until an activity is started (at most {@code tries} times, 20 ms apart); its intent, or null. */
    public static Intent awaitStartedActivity(int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            idle();
            // Taking the intent removes it from Robolectric's queue, so each started activity is
            // returned only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Idles the main looper and waits 20 ms until {@code done} holds, at most {@code tries} times; whether it holds. */
    public static boolean waitUntil(int tries, BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once
        // without idling; with tries 0 it is only evaluated. The final check is returned for the
        // caller to assert.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Installs the market app (package com.norvinor.market) in Robolectric's package manager. */
    public static void installMarket() {
        PackageInfo market = new PackageInfo();
        market.packageName = "com.norvinor.market";
        // Only the package name is set; tests call this to switch on the behaviour that needs the
        // market app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
    }

    /** The newest PopupWindow the application has shown. */
    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The first view, depth first from {@code root} itself, that matches. */
    public static View findView(View root, Predicate<View> match) {
        // Preorder search: the root is tested before its children, children go in index order, and
        // a leaf is only tested itself. Returns null when nothing matches.
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findView(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void entryOpensGameScreenWithOverlay() throws Exception {
        MainActivity game = startGame();
        // gamePath is a static field filled during startup. The file must exist on disk, not just
        // be named.
        assertTrue(MainActivity.gamePath.endsWith("game.nes"));
        assertTrue(new File(MainActivity.gamePath).exists());
        View overlay = game.findViewById(ViewIds.fastLayout);
        // fastLayout is the overlay, and it must be visible right after startup.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNotNull(game.findViewById(ViewIds.bottomActionbar));
    }
}

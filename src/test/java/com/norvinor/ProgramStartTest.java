package com.norvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elreto.fceux2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** From EntryActivity the program reaches the game screen with the shipped game, overlay on screen. */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

    /** Starts EntryActivity as the launcher does and follows it to the game screen. */
    public static MainActivity startGame() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(entry).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull("EntryActivity never opened the game screen", next);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void entryOpensGameScreenWithOverlay() throws Exception {
        MainActivity game = startGame();
        assertTrue(MainActivity.gamePath.endsWith("game.nes"));
        assertTrue(new File(MainActivity.gamePath).exists());
        View overlay = game.findViewById(ViewIds.fastLayout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNotNull(game.findViewById(ViewIds.bottomActionbar));
    }
}

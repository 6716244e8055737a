package com.norvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norvinor.ProgramStartTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import app.zip.ZipUtils;

import com.elreto.fceux.GL2JNILib;
import com.elreto.fceux2.MainActivity;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.bean.CheatGroupBean;
import com.norvinor.library.listener.CheatOperations;
import com.norvinor.library.netWork.RequestHelper;
import com.norvinor.library.util.ApkUtils;
import com.norvinor.library.util.FileUtils;

import local.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The entry screen prepares the game, fetches its cheats and opens the game screen. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        GL2JNILib.clear();
        // Without this, cheat data from an earlier test would be reused instead of fetched.
        OperateManager.setCheatData(null);
        // The cheat files sit beside the unpacked game, in the cache.
        OperateManager.gameDataPath = new File(ApkUtils.getCacheDirPath(), "game.nes").getPath();
        File cheats = tmp.newFile("cheat.txt");
        Files.write(cheats.toPath(), ("C Life#0032-09\nD Weapons\nC Gun#0045-01\nC Bomb#0046-02\nE\n"
                + "C Time#0048-99").getBytes(StandardCharsets.UTF_8));
        RequestHelper.serverUrl = "http://127.0.0.1:" + server.setCheat(cheats, "game.nes", "Game").start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> names(CheatDataBean data) {
        List<String> names = new ArrayList<>();
        for (CheatGroupBean group : data.getCheatList()) {
            // A group reads as its name, "*" when custom and its child count when it has children,
            // e.g. "Weapons2".
            names.add(group.getDesc() + (group.isCustom() ? "*" : "")
                    + (group.haveChildren() ? group.getChildren().size() : ""));
        }
        return names;
    }

    private static List<String> coreCheats() {
        List<String> names = new ArrayList<>();
        for (GL2JNILib.Cheat cheat : GL2JNILib.cheats) {
            names.add(cheat.name + " " + cheat.address + "=" + cheat.value + " " + cheat.isEncry);
        }
        return names;
    }

    @Test
    public void fetchedCheatsFollowTheCustomOnesIntoDataAndCore() throws Exception {
        CheatOperations provider = OperateManager.getCheatProvider();
        File custom = new File(provider.getCustomCheatPath());
        custom.getParentFile().mkdirs();
        // The custom file must exist before the game starts, so the start merges it with the
        // reply.
        Files.write(custom.toPath(), "C Mine#0050-07\n".getBytes(StandardCharsets.UTF_8));

        ProgramStartTest.startGame();

        CheatDataBean data = OperateManager.getCheatData();
        assertEquals("Game", data.getGameName());
        // The custom cheat comes first, then the fetched ones in file order.
        assertEquals("[Mine*, Life, Weapons2, Time]", names(data).toString());
        // The core's slot 0 holds the list's first cheat; custom cheats go in as "pro" codes.
        assertEquals("[Mine 0050=07 0, Life 0032=09 1, Gun 0045=01 1, Bomb 0046=02 1, Time 0048=99 1]",
                coreCheats().toString());
        // Life's one code line counts as one instruction.
        assertEquals(1, data.getCheatList().get(1).getNumberOfInstructions());
        // The reply is saved where the provider loads it from.
        assertEquals(names(data), names(provider.loadCheatData()));
    }

    @Test
    public void withTheServerDownTheSavedCheatsAreUsed() throws Exception {
        ProgramStartTest.startGame();
        // The first start fetched and saved the reply, so this start must run on the saved copy.
        server.stop();
        GL2JNILib.clear();
        OperateManager.setCheatData(null);

        MainActivity game = ProgramStartTest.startGame();

        assertNotNull(game);
        assertTrue(new File(MainActivity.gamePath).exists());
        assertEquals("[Life, Weapons2, Time]", names(OperateManager.getCheatData()).toString());
        // Only the four fetched slots appear: Life, Gun, Bomb and Time.
        assertEquals(4, GL2JNILib.cheats.size());
        assertEquals("Life", GL2JNILib.cheats.get(0).name);
    }

    /** The app with a config.txt that names a ROM the assets do not hold. */
    public static class MissingRomApp extends MyApp {
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // The asset manager is built once and cached, so every getAssets call sees the same
            // single config.txt.
            if (assets == null) {
                try {
                    File apk = File.createTempFile("config", ".apk", getCacheDir());
                    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                        zip.putNextEntry(new ZipEntry("assets/config.txt"));
                        // The named ROM is absent from this APK, which is what sends the entry
                        // screen into its error path.
                        zip.write("EmuId=25251\nRomFileName=missing.zip\n".getBytes(StandardCharsets.UTF_8));
                    }
                    // An AssetManager reading only the temporary APK replaces the app's own
                    // assets.
                    assets = AssetManager.class.newInstance();
                    assets.addAssetPath(apk.getPath());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            return assets;
        }
    }

    @Test
    @Config(application = MissingRomApp.class)
    public void aConfigNamingAMissingRomShowsTheErrorAndFinishes() throws Exception {
        // Granting both permissions up front makes the entry screen go straight to loading the
        // game.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // The work ends off the main thread, so this polls up to 200 times at 20 ms, about four
        // seconds, idling each time.
        for (int i = 0; i < 200 && !entry.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }

        assertEquals("游戏文件不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // On this error the game screen is never started.
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void aRefusedPermissionShowsTheErrorAndFinishes() {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        String[] asked = shadowOf(entry).getLastRequestedPermission().requestedPermissions;
        // Two permissions are asked for at once.
        assertEquals(2, asked.length);

        entry.onRequestPermissionsResult(shadowOf(entry).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(entry.getString(StringIds.error_no_permissions), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void theFirstNonTextEntryIsUnpackedUnderItsGbkName() throws Exception {
        File zipped = tmp.newFile("rom.zip");
        // Entry names are written in GBK, so reading them back needs that charset.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipped), Charset.forName("GBK"))) {
            zip.putNextEntry(new ZipEntry("说明.txt"));
            zip.write(1);
            zip.putNextEntry(new ZipEntry("魂斗罗.nes"));
            zip.write(new byte[]{'N', 'E', 'S'});
        }

        String path = FileUtils.extractFirstEntry(zipped.getPath());

        // The .txt entry is skipped, and the first other entry lands beside the archive under its
        // decoded name.
        assertEquals(new File(tmp.getRoot(), "魂斗罗.nes").getPath(), path);
        assertEquals("NES", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        // The archive is closed again: no descriptor of this process still points at it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(zipped.getCanonicalPath(), fd.getCanonicalPath());
        }
        // A DOS time has no milliseconds.
        assertEquals(0, ZipUtils.dosDateToMillis(0x5a2c6b4aL) % 1000);
    }
}

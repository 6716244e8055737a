/*
 * Drives the game screen from a real program start under Robolectric. Each test launches
 * MainActivity through ProgramStartTest.startGame, sends MotionEvents to the window's decor view
 * at a control's on-screen centre, and then checks the ordered GL2JNILib.calls log, the stored
 * settings and the views. OperateManager, both SettingsStore singletons and GL2JNILib are static
 * and survive from one test to the next, so setUp puts them back and tearDown returns to mode 1.
 * Key handling runs on another thread, so key checks poll through awaitCount, and turbo timing is
 * stepped with advance. Controls are found by their bean id and bottom-menu buttons by their label
 * text.
 */
package com.norvinor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.norvinor.ProgramStartTest.findView;
import static com.norvinor.ProgramStartTest.idle;
import static com.norvinor.ProgramStartTest.latestPopup;
import static com.norvinor.ProgramStartTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elreto.fceux.GL2JNILib;
import com.elreto.fceux.GL2JNIView;
import com.elreto.fceux2.MainActivity;
import com.norvinor.ColorRes;
import com.norvinor.DrawableIds;
import com.norvinor.ProgramStartTest;
import com.norvinor.SettingsStore;
import com.norvinor.StringIds;
import com.norvinor.ViewIds;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.listener.OperateButtonListener;
import com.norvinor.library.netWork.RequestHelper;
import com.norvinor.library.ui.view.BottomActionBtn;
import com.norvinor.library.ui.view.OperateButton;
import com.norvinor.library.ui.view.OperateClassicRocker;
import com.norvinor.library.ui.view.OperateContainerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import local.server.StandInServer;

/** The game screen's on-screen controls, fast menu and bottom menu, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameScreenTest {

    /**
     * setUp starts it and points RequestHelper at the port that start(0) returns, and tearDown
     * stops it. backAsksToExitOnlyWithoutCheatData gives it a cheat file to serve.
     */
    private final StandInServer server = new StandInServer();
    /**
     * This is the library's util SettingsStore, not com.norvinor.SettingsStore. It holds the fast
     * menu's saved place, its expanded flag and the last key-config position that the tests read.
     */
    private final com.norvinor.library.util.SettingsStore layoutStore = com.norvinor.library.util.SettingsStore.getInstance();
    /**
     * Every start() replaces it, so after a second start it no longer points at the activity that
     * earlier locals came from.
     */
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        // Static state outlives a test: back to mode 1, the landscape default page and stored defaults.
        OperateManager.getInstance().switchMode(1);
        OperateManager.getInstance().useKeyConfig(0);
        // Without this, the place saved by the drag in
        // fastMenuCollapsesDragsSnapsAndSwitchesOrientation would move the fast menu in later
        // tests.
        layoutStore.clearFastLocation();
        // The bottom-menu test toggles from these values: sound on, shake off, video mode 0. Shake
        // off is also why the first test expects no vibration.
        SettingsStore.getInstance().setSoundEnabled(true);
        SettingsStore.getInstance().setShakeEnabled(false);
        SettingsStore.getInstance().setVideoMode(0);
        // serverUrl is static, so each test aims it at its own server's fresh port before any
        // activity starts.
        RequestHelper.serverUrl = "http://127.0.0.1:" + server.start(0);
        // Empties calls, cheats and romPath, so the count and order checks see only this test's
        // calls and the GL view must set romPath anew.
        GL2JNILib.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        OperateManager.getInstance().switchMode(1); // other classes start in play mode
    }

    @Test
    public void controlsSendKeyCodesRepeatTurboAndRock() throws Exception {
        start();
        ViewGroup screen = game.findViewById(com.norvinor.nes_25251.R.id.gameContainer);
        // Creating the GL2JNIView copies MainActivity.gamePath into GL2JNILib.romPath, which the
        // next line checks.
        assertTrue(screen.getChildAt(0) instanceof GL2JNIView);
        assertEquals(MainActivity.gamePath, GL2JNILib.romPath);
        // The loop index gives the codes: A 11, B 12, SELECT 13, START 14. Each press is awaited
        // before its lift, so down and up arrive in that order.
        String[] ids = {"A", "B", "SELECT", "START"};
        for (int i = 0; i < ids.length; i++) {
            touch(control(ids[i]), ACTION_DOWN);
            awaitCount("buttonDown " + (11 + i), 1);
            touch(control(ids[i]), ACTION_UP);
            awaitCount("buttonUp " + (11 + i), 1);
        }
        assertFalse(shadowOf(vibrator()).isVibrating());

        // X is turbo: pressed at once, then released and pressed again every burst period (100 ms).
        View x = control("X");
        // X sends code 11 like A, so without the clear the A press above would add one to every
        // count below.
        GL2JNILib.clear();
        touch(x, ACTION_DOWN);
        awaitCount("buttonDown 11", 1);
        // Burst trace: the press at t=0 gives down 1, t=100 ms gives down 2 and t=200 ms gives
        // down 3. At 99 ms nothing new may have come.
        advance(99);
        assertEquals(1, count("buttonDown 11"));
        advance(1);
        awaitCount("buttonDown 11", 2);
        advance(100);
        awaitCount("buttonDown 11", 3);
        touch(x, ACTION_UP);
        // There are three ups: one before each repeated press at 100 and 200 ms, plus the lift.
        awaitCount("buttonUp 11", 3);
        // Three more periods with no new press show that the repeat stopped on lift.
        advance(300);
        assertEquals(3, count("buttonDown 11"));

        // The classic rocker (type 0): a direction on every move outside the dead zone (0.2 of the
        // radius), a release back in it and on lift.
        View rocker = control("rocker");
        assertTrue(rocker instanceof OperateClassicRocker);
        // r is the rocker's radius in pixels, so every offset below is a fraction of it, measured
        // from the centre.
        float r = rocker.getWidth() / 2f;
        GL2JNILib.clear();
        // At 0.1 r the press is inside the dead zone, so no direction is sent and the expected
        // list starts at the first move.
        touch(rocker, ACTION_DOWN, 0.1f * r, 0);
        touch(rocker, ACTION_MOVE, 0.8f * r, 0);
        touch(rocker, ACTION_MOVE, 0, 0.8f * r);
        // This diagonal lies sqrt(0.36 + 0.36) r ≈ 0.85 r from the centre, outside the dead zone,
        // so it sends a direction.
        touch(rocker, ACTION_MOVE, -0.6f * r, -0.6f * r);
        // At about 0.14 r this move is back inside the dead zone and gives the first rockerUp.
        touch(rocker, ACTION_MOVE, 0.1f * r, 0.1f * r);
        touch(rocker, ACTION_MOVE, 0, -0.8f * r);
        touch(rocker, ACTION_UP, 0, -0.8f * r);
        // The second rockerUp is the last expected call, so once it arrives every event has been
        // handled and the whole list can be compared.
        awaitCount("rockerUp", 2);
        assertEquals(Arrays.asList("rockerDown 6", "rockerDown 4", "rockerDown 1", "rockerUp", "rockerDown 0", "rockerUp"),
                GL2JNILib.calls);
    }

    @Test
    public void singleTapModeBurstStopsAndReleasesOnLift() throws Exception {
        start();
        // Registers the game's own operate listener again under SINGLE_TAP_UP, so only the touch
        // type changes.
        OperateManager.getInstance().setListeners(OperateButton.TouchType.SINGLE_TAP_UP, OperateManager.getInstance().getOperateListener());
        GL2JNILib.clear();
        touch(control("X"), ACTION_DOWN);
        touch(control("X"), ACTION_UP);
        awaitCount("buttonUp 11", 1);
        // 300 ms is three burst periods. Still having one down shows that a lift in this mode ends
        // the burst before any repeat.
        advance(300);
        assertEquals(1, count("buttonDown 11"));
    }

    @Test
    public void liftWithoutOperateListenerDoesNotCrash() throws Exception {
        start();
        // With no listener for DOWN, the press and lift must still clear the button's pressed
        // state without throwing.
        OperateManager.getInstance().setListeners(OperateButton.TouchType.DOWN, null);
        touch(control("A"), ACTION_DOWN);
        touch(control("A"), ACTION_UP);
        assertFalse(control("A").isPressed());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void openFastMenuLeavesSelectsLeftQuarterPressable() throws Exception {
        start();
        assertEquals(View.VISIBLE, game.findViewById(ViewIds.layout_show).getVisibility());
        View select = control("SELECT");
        // Centre minus 3/8 of the width is 1/8 of the width from the left edge, inside SELECT's
        // left quarter. On this 640x360 dp screen that spot must still take the touch while the
        // fast menu is open.
        touch(select, ACTION_DOWN, -select.getWidth() * 3 / 8f, 0);
        awaitCount("buttonDown 13", 1);
        touch(select, ACTION_UP, -select.getWidth() * 3 / 8f, 0);
        awaitCount("buttonUp 13", 1);
    }

    @Test
    public void fastMenuCollapsesDragsSnapsAndSwitchesOrientation() throws Exception {
        start();
        View fast = game.findViewById(ViewIds.fastLayout);
        // The landscape default page shows snap, archive, cheat and orientation, and hides speed
        // and touch.
        for (int id : new int[]{ViewIds.layout_snap, ViewIds.layout_archive, ViewIds.layout_cheat, ViewIds.layout_orientation}) {
            assertEquals(View.VISIBLE, fast.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, fast.findViewById(ViewIds.layout_speed).getVisibility());
        assertEquals(View.GONE, fast.findViewById(ViewIds.layout_touch).getVisibility());

        // Collapse: only the draggable handle is left, and the choice is stored.
        View hide = fast.findViewById(ViewIds.iv_hide);
        fast.findViewById(ViewIds.iv_show).performClick();
        idle();
        // Mode 3 is the collapsed state, and the bottom action bar is hidden along with the menu.
        assertEquals(3, OperateManager.getInstance().getMode());
        assertEquals(View.VISIBLE, hide.getVisibility());
        assertEquals(View.INVISIBLE, fast.findViewById(ViewIds.layout_show).getVisibility());
        assertFalse(layoutStore.isFastMenuExpanded());
        assertEquals(View.INVISIBLE, game.findViewById(ViewIds.bottomActionbar).getVisibility());

        // Drag the handle sideways: the menu moves,
        // its place is saved and kept through a relayout.
        float[] at = centre(hide);
        touchAt(at[0], at[1], ACTION_DOWN);
        touchAt(at[0] + 40, at[1], ACTION_MOVE);
        Thread.sleep(250); // a release within 200 ms (wall clock) counts as a tap
        touchAt(at[0] + 120, at[1], ACTION_MOVE);
        touchAt(at[0] + 120, at[1], ACTION_UP);
        assertEquals(3, OperateManager.getInstance().getMode());
        // The stored place is the drag's total offset: 120 px across and 0 down, since every move
        // kept the same y.
        assertTrue(Arrays.equals(new int[]{120, 0}, layoutStore.getFastLocation()));
        // A relayout reads the stored place back, which puts the container's left edge at 120.
        fast.requestLayout();
        idle();
        assertEquals(120, fast.findViewById(ViewIds.layout_container).getLeft());

        // A short tap on the handle expands the menu again.
        touch(hide, ACTION_DOWN);
        touch(hide, ACTION_UP);
        assertEquals(1, OperateManager.getInstance().getMode());
        assertEquals(View.VISIBLE, fast.findViewById(ViewIds.layout_show).getVisibility());

        // Snap writes a PNG and says where.
        fast.findViewById(ViewIds.layout_snap).performClick();
        // The snap call is the last one recorded, and the text after its prefix is the file path
        // that the toast must name.
        String path = lastCall().substring("snap ".length());
        assertEquals("截图保存到:" + path, ShadowToast.getTextOfLatestToast());
        // Byte 1 of a PNG signature is 'P', so this checks that a PNG was written at that path.
        assertEquals('P', Files.readAllBytes(new File(path).toPath())[1]);

        // Orientation: the portrait default page and a portrait request, kept by the next start; then back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        // START's landscape y is compared after each switch, to show that the layout page changed
        // and then came back.
        int landStartY = bean(control("START")).getY();
        fast.findViewById(ViewIds.layout_orientation).performClick();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        // 21 is the portrait default page. It is stored so that the next start uses it.
        assertEquals(21, layoutStore.getLastConfigPosition());
        assertNotEquals(landStartY, bean(control("START")).getY());
        BaseOperateButtonBean portStart = bean(control("START"));
        // In portrait the screen's width is its shorter side, so START must end within
        // getMinScreenSide.
        assertTrue(portStart.getX() + portStart.getWidthPx() <= com.norvinor.library.util.ScreenUtils.getMinScreenSide());
        assertEquals(game.getString(StringIds.fast_land), ((TextView) fast.findViewById(ViewIds.tv_orientation)).getText().toString());
        // Switching orientation also drops the fast menu's saved place.
        assertNull(layoutStore.getFastLocation());
        // A fresh start reads the stored choice and requests portrait again.
        start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        // fast belongs to the first activity's view tree, so the button is looked up on the new
        // game.
        game.findViewById(ViewIds.layout_orientation).performClick();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        // Back in landscape, START returns to exactly the y it had before.
        assertEquals(landStartY, bean(control("START")).getY());
    }

    @Test
    public void bottomMenuPausesResetsSetsVideoTogglesAndExits() throws Exception {
        start();
        View handle = game.findViewById(ViewIds.layout_resume);
        // Opening the bottom menu pauses the core, and openMenu checks for mode 0.
        openMenu(handle);
        assertEquals("setPause true", lastCall());
        assertEquals(View.GONE, game.findViewById(ViewIds.fastLayout).getVisibility());
        // A touch above the menu closes it and resumes the game.
        touchAt(game.findViewById(ViewIds.bottomActionbar).getWidth() / 2f, 5, ACTION_DOWN);
        assertEquals(1, OperateManager.getInstance().getMode());
        assertEquals("setPause false", lastCall());

        // SOUND and SHAKE: stored, icon follows, sound sent to the core; shake makes presses vibrate.
        openMenu(handle);
        // Sound starts on from setUp, so one click turns it off and sends soundEnable false.
        menuButton(StringIds.menu_sound).performClick();
        assertFalse(SettingsStore.getInstance().isSoundEnabled());
        assertEquals("soundEnable false", lastCall());
        assertIcon(DrawableIds.menu_sound_close, StringIds.menu_sound);
        // Shake starts off, so this click turns it on. The vibration check further down depends on
        // it.
        menuButton(StringIds.menu_shake).performClick();
        assertTrue(SettingsStore.getInstance().isShakeEnabled());
        assertIcon(DrawableIds.menu_shake_open, StringIds.menu_shake);

        // SETTING: the NTSC/PAL dialog pauses the game; PAL is stored and sent, then the game resumes.
        menuButton(StringIds.menu_setting).performClick();
        idle();
        assertEquals("setPause true", lastCall());
        // Item 1 is the second entry in the dialog's list, and it is stored as video mode 1.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        idle();
        assertEquals(1, SettingsStore.getInstance().getVideoMode());
        // The last two calls must be the mode change and then the resume, in that order.
        int n = GL2JNILib.calls.size();
        assertEquals(Arrays.asList("setVideoMode 1", "setPause false"), GL2JNILib.calls.subList(n - 2, n));

        touch(control("A"), ACTION_DOWN);
        // With shake on, a press vibrates for 50 ms.
        assertEquals(50, shadowOf(vibrator()).getMilliseconds());
        touch(control("A"), ACTION_UP);
        // Waiting for the lift keeps the key thread's up from landing among the next menu's calls,
        // which lastCall reads.
        awaitCount("buttonUp 11", 1);

        // RELOAD resets after the confirm.
        openMenu(handle);
        menuButton(StringIds.menu_reload).performClick();
        // confirm presses btn_confirm on the latest popup, and reset is sent only after that.
        confirm();
        assertEquals("reset", lastCall());

        // EXIT confirms, finishes and kills the process (ShadowProcess only records the kill).
        openMenu(handle);
        menuButton(StringIds.menu_exit).performClick();
        confirm();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    @Config(qualifiers = "port")
    public void bottomMenuIndicatorFollowsPageAfterConfigChange() throws Exception {
        // Set before start, so the activity builds its controls and menus from the portrait page.
        OperateManager.getInstance().useKeyConfig(21); // portrait: four menus a row, two pages
        start();
        openMenu(game.findViewById(ViewIds.layout_resume));
        RecyclerView pages = game.findViewById(ViewIds.bottomActionbar).findViewById(ViewIds.rv);
        // Position 1 is the second page. A second of looper time lets the smooth scroll settle.
        pages.smoothScrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A configuration change the game screen handles itself (a keyboard, say) rebuilds the bars.
        game.getWindow().getDecorView().dispatchConfigurationChanged(game.getResources().getConfiguration());
        idle();
        // Scrolling again after the rebuild means the colour checked below comes from the rebuilt
        // bars, not from the first scroll.
        pages.smoothScrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The indicator's first child holds one bar per page, and bar 1 must carry the checked
        // colour.
        ViewGroup bars = (ViewGroup) ((ViewGroup) game.findViewById(ViewIds.indicator)).getChildAt(0);
        assertEquals(game.getColor(ColorRes.indicator_checked), ((ColorDrawable) bars.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void backAsksToExitOnlyWithoutCheatData() throws Exception {
        start();
        // Without cheat data, back opens the exit popup instead of finishing.
        game.onBackPressed();
        PopupWindow exit = latestPopup();
        assertTrue(exit.isShowing());
        exit.dismiss();

        // A one-line cheat file in the cache directory. The server serves it for the given game,
        // so the next start has cheat data.
        File cheats = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cheats.txt");
        Files.write(cheats.toPath(), "C life#0048-09\n".getBytes(StandardCharsets.UTF_8));
        server.setCheat(cheats, "game", "Game");
        start();
        // The second start got its cheat data from the local server before back is pressed.
        assertTrue(OperateManager.hasCurrentCheatData());
        game.onBackPressed();
        idle();
        // With cheat data, back neither leaves a popup showing nor finishes the activity.
        assertFalse(latestPopup().isShowing());
        assertFalse(game.isFinishing());
    }

    private void start() throws InterruptedException {
        // Each call launches a new MainActivity and then runs the main looper's pending work, so
        // posted setup work has run before anything is touched.
        game = ProgramStartTest.startGame();
        idle();
    }

    /** Taps the bottom handle and lets the menu slide up. */
    private void openMenu(View handle) {
        touch(handle, ACTION_DOWN);
        touch(handle, ACTION_UP);
        // One second of looper time covers the slide-up, and mode 0 confirms the menu is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, OperateManager.getInstance().getMode());
    }

    /** DialogUtils' confirm dialog is a PopupWindow (CheatInputDialog). */
    private void confirm() {
        PopupWindow dialog = latestPopup();
        assertTrue(dialog.isShowing());
        // Clicks confirm inside the popup's content view, then lets the work it posts run.
        dialog.getContentView().findViewById(ViewIds.btn_confirm).performClick();
        idle();
    }

    private View menuButton(int label) {
        // Searches only the bottom action bar and matches a BottomActionBtn whose tv text equals
        // the label's string.
        return findView(game.findViewById(ViewIds.bottomActionbar), v -> v instanceof BottomActionBtn
                && ((TextView) v.findViewById(ViewIds.tv)).getText().toString().equals(game.getString(label)));
    }

    private void assertIcon(int drawable, int label) {
        // Compares the resource id that the ImageView's drawable was created from, so the check
        // needs the right icon, not just any drawable.
        assertEquals(drawable, shadowOf(((ImageView) menuButton(label).findViewById(ViewIds.iv)).getDrawable()).getCreatedFromResId());
    }

    /** The overlay view of the button or rocker whose bean has this id. */
    private View control(String id) {
        // Only views that implement OperateButtonListener and sit directly in an
        // OperateContainerLayout count, so the bean id picks out the overlay control.
        return findView(game.findViewById(android.R.id.content), v -> v instanceof OperateButtonListener
                && v.getParent() instanceof OperateContainerLayout && bean(v).getId().equals(id));
    }

    private static BaseOperateButtonBean bean(View v) {
        return ((OperateButtonListener) v).getOperateButtonBean();
    }

    /** A touch at the view's centre plus (dx, dy), dispatched to the window as a finger would be. */
    private void touch(View v, int action) {
        touch(v, action, 0, 0);
    }

    private void touch(View v, int action, float dx, float dy) {
        float[] at = centre(v);
        touchAt(at[0] + dx, at[1] + dy, action);
    }

    private static float[] centre(View v) {
        int[] at = new int[2];
        // getLocationOnScreen gives the top-left corner in screen pixels, and half the size is
        // added to reach the centre.
        v.getLocationOnScreen(at);
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    private void touchAt(float x, float y, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0. Each event is a single pointer
        // at (x, y).
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        // Dispatching from the decor view runs the normal touch routing, so overlapping views such
        // as the fast menu decide who gets the touch.
        game.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
        // Runs what the touch posted to the main looper before the next step.
        idle();
    }

    /** Moves the main looper's clock and gives the key thread time to run what it posted. */
    private static void advance(long ms) throws InterruptedException {
        // Moves Robolectric's main-looper clock by ms and runs the tasks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // 150 ms of real time lets the key thread finish the calls that those tasks handed it.
        Thread.sleep(150);
    }

    private static String lastCall() {
        return GL2JNILib.calls.get(GL2JNILib.calls.size() - 1);
    }

    private static int count(String call) {
        // Copying first takes the synchronized list's lock for one toArray, so the key thread
        // adding calls cannot disturb the count midway.
        return Collections.frequency(new ArrayList<>(GL2JNILib.calls), call);
    }

    /** Key handling runs on the TaskExecutor thread: poll, bounded. */
    private static void awaitCount(String call, int n) throws InterruptedException {
        // After waitUntil, the exact count is asserted with the whole call log as the message, so
        // extra calls fail as well as missing ones.
        waitUntil(100, () -> count(call) >= n);
        assertEquals(GL2JNILib.calls.toString(), n, count(call));
    }

    private static Vibrator vibrator() {
        // Robolectric's shadow of this service records vibration state and duration for the checks
        // above.
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }
}

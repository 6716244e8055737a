/*
 * Exercises the on-screen button layouts: the layout list, the editor reached from it, and the
 * combo (f) and one-key (c) buttons the editor adds. Layouts live in SettingsStore slots, and
 * OperateManager keeps the mode, 1 outside the editor and 2 inside it; both outlive a test, so
 * setUp resets them before starting the game. Tests open popups by clicks, find the newest window
 * with top(), and move buttons with synthetic touch events sent to the OperateContainerLayout.
 * Results are checked in SettingsStore, in the layout rebuilt by restart(), or in the button calls
 * recorded in GL2JNILib.calls.
 */
package com.norvinor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norvinor.ProgramStartTest.findView;
import static com.norvinor.ProgramStartTest.idle;
import static com.norvinor.ProgramStartTest.installMarket;
import static com.norvinor.ProgramStartTest.waitUntil;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elreto.fceux.GL2JNILib;
import com.elreto.fceux2.MainActivity;
import com.norvinor.ProgramStartTest;
import com.norvinor.StringIds;
import com.norvinor.ViewIds;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.ui.view.OperateButton;
import com.norvinor.library.ui.view.OperateContainerLayout;
import com.norvinor.library.ui.view.OperateCrossRocker;
import com.norvinor.library.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The layout list, the layout editor, combo (F) and one-key (C) buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ButtonLayoutsTest {
    /**
     * Replaced by restart(), so every helper reaches the screen through this field anew.
     */
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        // Prefs and OperateManager outlive a test: start each from the default layout in mode 1.
        for (int i = 1; i <= 20; i++) {
            SettingsStore.getInstance().deleteConfig(i);
        }
        // Slot 0 is the default layout, so every test starts from the same button positions.
        OperateManager.getInstance().useKeyConfig(0);
        OperateManager.getInstance().switchMode(1);
        game = ProgramStartTest.startGame();
        idle();
        // Cleared after startup, so buttonCalls sees only presses the test makes.
        GL2JNILib.clear();
    }

    @Test
    public void savedEditSurvivesRestart() throws Exception {
        openEditor();
        View a = ocl().findOperateButton("A");
        int x0 = a.getLeft();
        // Moves A 200 left and 20 up from its centre; the assertion below only needs more than
        // 150, leaving 50 pixels of slack.
        drag(a, -200, -20);
        // btn_size opens a size panel as the new top window, and its btn_add enlarges A, which the
        // drag selected.
        click(ocl(), ViewIds.btn_size);
        click(top(), ViewIds.btn_add);
        a = ocl().findOperateButton("A");
        int x = a.getLeft(), y = a.getTop(), w = a.getWidth();
        assertTrue(x < x0 - 150 && w > 65);
        // The stored config before saving, so the wait below can tell when the new version has
        // been written.
        final String before = SettingsStore.getInstance().getConfig(1);
        click(ocl(), ViewIds.btn_back);
        // Leaving the editor asks whether to keep the changes, and btn_confirm keeps them.
        click(top(), ViewIds.btn_confirm);
        assertTrue(waitUntil(100, () -> !before.equals(SettingsStore.getInstance().getConfig(1))));
        restart();
        a = ocl().findOperateButton("A");
        // After the restart, A must sit exactly where it was left, at the same size.
        assertEquals(Arrays.asList(x, y, w), Arrays.asList(a.getLeft(), a.getTop(), a.getWidth()));
    }

    @Test
    public void cancelledEditLeavesLayout() throws Exception {
        openEditor();
        View a = ocl().findOperateButton("A");
        int x0 = a.getLeft(), y0 = a.getTop();
        drag(a, -200, -20);
        click(ocl(), ViewIds.btn_back);
        click(top(), ViewIds.btn_cancel);
        // Cancelling leaves the editor and puts A back, both on screen and in what a restart
        // reads.
        assertEquals(1, OperateManager.getInstance().getMode());
        assertEquals(x0, ocl().findOperateButton("A").getLeft());
        restart();
        a = ocl().findOperateButton("A");
        assertEquals(Arrays.asList(x0, y0), Arrays.asList(a.getLeft(), a.getTop()));
    }

    @Test
    public void comboF1PressesAandBTogether() throws Exception {
        openEditor();
        // The combo picker lists buttons in a grid. Picking A and then B and saving adds a button
        // with id f1.
        click(ocl(), ViewIds.btn_comb);
        pick(top(), "A", "B");
        click(top(), ViewIds.btn_save);
        saveAndPress("f1");
        // A combo presses both buttons together: the two downs come before either up.
        assertEquals(Arrays.asList("buttonDown 11", "buttonDown 12", "buttonUp 11", "buttonUp 12"), buttonCalls(4));
    }

    @Test
    public void oneKeyC1TapsAThenB() throws Exception {
        openEditor();
        click(ocl(), ViewIds.btn_one_key);
        pick(top(), "A", "B");
        click(top(), ViewIds.btn_save);
        saveAndPress("c1");
        // A one-key button taps its buttons in turn: each up comes before the next down.
        assertEquals(Arrays.asList("buttonDown 11", "buttonUp 11", "buttonDown 12", "buttonUp 12"), buttonCalls(4));
    }

    @Test
    public void copyThenRenameRejectsEmptyName() throws Exception {
        View list = openList();
        click(list, ViewIds.btn_copy);
        // Copying puts the default layout into slot 1, so that slot holds button A.
        assertTrue(SettingsStore.getInstance().getConfig(1).contains("\"id\":\"A\""));
        click(row(list, 1), ViewIds.layout_name);
        View dialog = top();
        ((EditText) dialog.findViewById(ViewIds.et)).setText("");
        click(dialog, ViewIds.btn_confirm);
        assertEquals(game.getString(StringIds.config_name_empty), ShadowToast.getTextOfLatestToast());
        // The empty name is refused with a toast, and no name is stored for slot 1.
        assertNull(SettingsStore.getInstance().getConfigName(1));
        ((EditText) dialog.findViewById(ViewIds.et)).setText("Mine");
        click(dialog, ViewIds.btn_confirm);
        assertEquals("Mine", ((TextView) row(list, 1).findViewById(ViewIds.tv_name)).getText().toString());
    }

    @Test
    public void copyWithAllSlotsFullIsRefused() throws Exception {
        for (int i = 1; i <= 10; i++) {
            // "[]" is enough to mark a slot as used. With slots 1 to 10 taken, the copy has
            // nowhere to go, and slot 11 stays empty.
            SettingsStore.getInstance().saveConfig(i, "[]");
        }
        click(openList(), ViewIds.btn_copy);
        assertEquals(game.getString(StringIds.copy_config_error_full), ShadowToast.getTextOfLatestToast());
        assertNull(SettingsStore.getInstance().getConfig(11));
    }

    @Test
    public void advancedOneKeyReplaysDownSendUp() throws Exception {
        openEditor();
        click(ocl(), ViewIds.btn_one_key);
        View popup = top();
        View advanced = popup.findViewById(ViewIds.cb_advanced_mode);
        // The advanced box is toggled by a raw down and up inside it at (2, 2).
        touch(advanced, MotionEvent.ACTION_DOWN, 2, 2);
        touch(advanced, MotionEvent.ACTION_UP, 2, 2);
        pick(popup, "A");
        click(top(), ViewIds.btn_confirm);
        pick(popup, "B");
        click(top(), ViewIds.btn_confirm);
        click(popup, ViewIds.btn_delete);
        pick(popup, "SEND", "A");
        click(top(), ViewIds.btn_cancel);
        click(popup, ViewIds.btn_save);
        saveAndPress("c1");
        // The saved sequence replays only A's down and up, despite the later steps: B, btn_delete,
        // and a SEND and A choice that was cancelled.
        assertEquals(Arrays.asList("buttonDown 11", "buttonUp 11"), buttonCalls(2));
    }

    @Test
    public void titleBarTogglesActOnSelection() throws Exception {
        openEditor();
        click(ocl(), ViewIds.btn_show);
        assertEquals(game.getString(StringIds.not_selected_button), ShadowToast.getTextOfLatestToast());
        // A zero-length drag is a tap on A. It selects A, so the title bar toggles have something
        // to act on.
        drag(ocl().findOperateButton("A"), 0, 0);
        click(ocl(), ViewIds.btn_show);
        click(ocl(), ViewIds.btn_rocker);
        // btn_rocker switches the container's rocker to the cross form.
        assertTrue(ocl().getCurrentRockerView() instanceof OperateCrossRocker);
        click(ocl(), ViewIds.btn_back);
        click(top(), ViewIds.btn_confirm);
        // The hide set by btn_show is kept when the layout is saved.
        assertEquals(View.GONE, ocl().findOperateButton("A").getVisibility());
    }

    @Test
    public void revertReloadsSavedLayout() throws Exception {
        openEditor();
        View b = ocl().findOperateButton("B");
        int x0 = b.getLeft();
        drag(b, -100, 0);
        assertEquals(x0 - 100, ocl().findOperateButton("B").getLeft());
        click(ocl(), ViewIds.btn_revert);
        // Reverting asks first; after btn_confirm, B is back at its saved x.
        click(top(), ViewIds.btn_confirm);
        assertEquals(x0, ocl().findOperateButton("B").getLeft());
    }

    @Test
    public void dropWithFingerOffTheButtonIsStored() throws Exception {
        openEditor();
        // Dragging by the container's full width ends the touch well past the button.
        drag(ocl().findOperateButton("A"), ocl().getWidth(), 0);
        OperateButton a = ocl().findOperateButton("A");
        // The stored bean x must equal where the button is actually laid out.
        assertEquals(a.getLeft(), a.getOperateButtonBean().getX());
    }

    @Test
    public void useLoadsSavedSlot() throws Exception {
        View list = openList();
        click(list, ViewIds.btn_copy);
        String json = SettingsStore.getInstance().getConfig(1);
        // Group 1 runs from A's id to its "x": key within the same object, since [^}] cannot cross
        // a closing brace. "$1100" is that group followed by 100, so A's x becomes 100.
        SettingsStore.getInstance().saveConfig(1, json.replaceFirst("(\"id\":\"A\"[^}]*\"x\":)\\d+", "$1100"));
        click(row(list, 1), ViewIds.btn_use);
        assertEquals(1, SettingsStore.getInstance().getLastConfigPosition());
        // Using slot 1 records it as the last layout and lays A out at x 100.
        assertEquals(100, ocl().findOperateButton("A").getLeft());
    }

    @Test
    public void deleteAfterConfirm() throws Exception {
        View list = openList();
        click(list, ViewIds.btn_copy);
        click(row(list, 1), ViewIds.btn_delete);
        click(top(), ViewIds.btn_confirm);
        assertTrue(waitUntil(100, () -> SettingsStore.getInstance().getConfig(1) == null));
        // Only the default row is left in the list.
        assertEquals(1, ((ListView) list.findViewById(ViewIds.listView)).getCount());
    }

    // ---- driving the program

    /** Saves the edited layout, starts the program again and presses the button. */
    private void saveAndPress(final String id) throws Exception {
        click(ocl(), ViewIds.btn_back);
        click(top(), ViewIds.btn_confirm);
        // The saved layout must contain the new button before the restart reads it back.
        assertTrue(waitUntil(100, () -> SettingsStore.getInstance().getConfig(1).contains("\"id\":\"" + id + "\"")));
        restart();
        View button = ocl().findOperateButton(id);
        // (5, 5) lies inside the button, in the button's own coordinates.
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
    }

    private View openList() {
        final String label = game.getString(StringIds.menu_operate);
        // The list is opened from the item labelled menu_operate, and the click goes to the
        // label's parent.
        View operate = findView(game.getWindow().getDecorView(), v -> v instanceof TextView && label.equals(((TextView) v).getText().toString()));
        ((View) operate.getParent()).performClick();
        idle();
        return top();
    }

    private void openEditor() {
        installMarket();
        click(openList(), ViewIds.btn_edit);
        // Mode 2 is the editor; cancelling returns to mode 1.
        assertEquals(2, OperateManager.getInstance().getMode());
    }

    /** A new process: the application starts again (its layout read back from prefs), then the game. */
    private void restart() throws Exception {
        // Calling onCreate again on the same application reloads the saved layout from prefs, as a
        // new process would.
        RuntimeEnvironment.getApplication().onCreate();
        game = ProgramStartTest.startGame();
        idle();
    }

    /** Ticks the entries of a popup's grid whose item is or has the given id, in that order. */
    private void pick(View popup, String... ids) {
        GridView grid = popup.findViewById(ViewIds.btn_contain_layout);
        for (String id : ids) {
            for (int i = 0; i < grid.getCount(); i++) {
                Object item = grid.getItemAtPosition(i);
                // Grid items are either button beans, compared by id, or plain values such as
                // "SEND", compared with equals. Every matching position is clicked, following the
                // order of ids.
                if (id.equals(item instanceof BaseOperateButtonBean ? ((BaseOperateButtonBean) item).getId() : item)) {
                    // getChildAt(i) treats grid position i as child index i.
                    grid.performItemClick(grid.getChildAt(i), i, i);
                }
            }
        }
        idle();
    }

    private void drag(View v, int dx, int dy) {
        // The drag starts at the button's centre. The events go to the container, so the button's
        // left and top serve as container coordinates.
        int x = v.getLeft() + v.getWidth() / 2, y = v.getTop() + v.getHeight() / 2;
        touch(ocl(), MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            // Four moves in quarter steps. For dx -200 the x offsets are -50, -100, -150 and -200,
            // using integer division.
            touch(ocl(), MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
        }
        touch(ocl(), MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and metaState is 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool after dispatch, and the looper then runs the work it
        // posted.
        e.recycle();
        idle();
    }

    private List<String> buttonCalls(int n) throws Exception {
        List<String> out = new ArrayList<>();
        // Polls up to 100 times at 20 ms, about two seconds, and returns fewer than n calls if
        // they never arrive.
        for (int i = 0; i < 100 && out.size() < n; i++) {
            Thread.sleep(20);
            out.clear();
            // A copy is iterated so the recorded list can grow meanwhile, and the result is
            // rebuilt from scratch each round.
            for (String c : new ArrayList<>(GL2JNILib.calls)) {
                if (c.startsWith("button")) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static View row(View list, int position) {
        // getChildAt counts laid-out rows starting from the first visible one.
        return ((ListView) list.findViewById(ViewIds.listView)).getChildAt(position);
    }

    private static View top() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last view added to WindowManagerGlobal is the newest window, such as the popup or
        // dialog just opened.
        return windows.get(windows.size() - 1);
    }

    private OperateContainerLayout ocl() {
        // Looked up on every call because restart() replaces game and all its views.
        return (OperateContainerLayout) findView(game.getWindow().getDecorView(), v -> v instanceof OperateContainerLayout);
    }
}

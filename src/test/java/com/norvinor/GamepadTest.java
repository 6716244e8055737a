/*
 * Drives the gamepad features of a started game: key presses reaching GL2JNILib, the list of
 * stored key maps, the key-map editor and Bluetooth connect notices. setUp starts the game, then
 * resets the singletons that outlive a test and clears the core's call record. closeMenu restores
 * the start mode and the default map afterwards. Helpers open the bottom menu by touch, build list
 * rows straight from an adapter, and act on the latest popup's tip and confirm button. Each test
 * asserts the exact buttonDown/buttonUp calls a key now produces or what the stored slots hold.
 */
package com.norvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norvinor.ProgramStartTest.findView;
import static com.norvinor.ProgramStartTest.installMarket;
import static com.norvinor.ProgramStartTest.latestPopup;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elreto.fceux.GL2JNILib;
import com.elreto.fceux2.MainActivity;
import com.norvinor.library.HandleConnectionManager;
import com.norvinor.library.HandleKeyMapper;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.popup.HandleMapPopup;
import com.norvinor.library.ui.act.HandleMapEditActivity;
import com.norvinor.library.ui.view.BottomActionBtn;
import com.norvinor.library.util.HandleConfigStore;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The gamepad-map list, the key-map editor, connect notices and playing with a gamepad. */
@RunWith(RobolectricTestRunner.class)
public class GamepadTest {

    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        game = ProgramStartTest.startGame();
        // Singletons outlive a test: play mode (menu closed), no devices, the map in use re-read.
        OperateManager.getInstance().switchMode(1);
        HandleConnectionManager.getInstance().clearDevices();
        HandleKeyMapper.getInstance().reloadHandleConfig();
        GL2JNILib.clear();
    }

    @After
    public void closeMenu() {
        OperateManager.getInstance().switchMode(1); // later tests expect the start mode
        HandleKeyMapper.getInstance().useHandleConfig(0); // and the default map
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Advances the main looper by 50 ms so posted and short-delayed work, such as a popup
        // opening, runs before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void press(Activity activity, int keyCode) {
        // A full press is a down then an up, giving the core a buttonDown and a buttonUp.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Taps the bottom handle to open the bottom menu, then taps the item with that label; returns its list. */
    private ListView openMenuList(int label) {
        View bar = game.findViewById(ViewIds.bottomActionbar);
        long t = SystemClock.uptimeMillis();
        // The touch lands at the bar's horizontal centre, 5 px above its bottom edge, where the
        // handle sits.
        float x = bar.getWidth() / 2f, y = bar.getHeight() - 5;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms, which makes one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        String text = app().getString(label);
        // The menu item is matched by its visible label, so the label's string resource must match
        // the shown text.
        findView(bar, v -> v instanceof BottomActionBtn && v.findViewById(ViewIds.tv) instanceof TextView
                && text.equals(((TextView) v.findViewById(ViewIds.tv)).getText().toString())).performClick();
        idle();
        return (ListView) latestPopup().getContentView().findViewById(ViewIds.listView);
    }

    private ListView openHandleList() {
        ListView list = openMenuList(StringIds.handle_map);
        assertTrue(latestPopup() instanceof HandleMapPopup);
        return list;
    }

    private static View row(ListView list, int position) {
        // A fresh row is built from the adapter, so its buttons work without the list having laid
        // out any children.
        return list.getAdapter().getView(position, null, list);
    }

    private static String tip() {
        return ((TextView) latestPopup().getContentView().findViewById(ViewIds.tv_tip)).getText().toString();
    }

    private static void confirm() {
        latestPopup().getContentView().findViewById(ViewIds.btn_confirm).performClick();
    }

    /** With the market app installed, Edit on the default map copies it to slot 1 and opens the editor. */
    private HandleMapEditActivity openEditor() {
        installMarket();
        // Editing the default map in slot 0 needs a copy, so the editor is expected to open on
        // slot 1.
        row(openHandleList(), 0).findViewById(ViewIds.btn_edit).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("extra_id", -1));
        return Robolectric.buildActivity(HandleMapEditActivity.class, next).setup().get();
    }

    /** Taps the editor's row, presses the key in the capture dialog, confirms. */
    private static void bind(HandleMapEditActivity edit, int row, int keyCode) {
        RecyclerView rv = edit.findViewById(ViewIds.rv);
        // Scrolling first makes the row's view holder exist before it is looked up.
        rv.scrollToPosition(row);
        idle();
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // Only the key down is sent; the capture dialog takes the key from it.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        input.findViewById(ViewIds.btn_confirm).performClick();
    }

    /** Back, then confirm the save; then Use on the saved map (slot 1). */
    private void saveAndUse(HandleMapEditActivity edit) {
        edit.onBackPressed();
        assertEquals(app().getString(StringIds.save_config_tip), tip());
        confirm();
        assertTrue(edit.isFinishing());
        ListView list = openHandleList();
        // The default map plus the saved copy make two entries.
        assertEquals(2, list.getAdapter().getCount());
        row(list, 1).findViewById(ViewIds.btn_use).performClick();
        // Clearing the record drops calls made while using the map, so later asserts see only the
        // key presses.
        GL2JNILib.clear();
    }

    @Test
    public void defaultMapDrivesDirectionAndButton() {
        press(game, KeyEvent.KEYCODE_DPAD_LEFT);
        press(game, KeyEvent.KEYCODE_BUTTON_A);
        // With the default map, DPAD_LEFT drives core button 2 and BUTTON_A drives button 11.
        assertEquals(Arrays.asList("buttonDown 2", "buttonUp 2", "buttonDown 11", "buttonUp 11"), GL2JNILib.calls);
    }

    @Test
    public void editWithoutMarketOnlyPrompts() {
        row(openHandleList(), 0).findViewById(ViewIds.btn_edit).performClick();
        // Without the market app, Edit opens nothing and only shows a tip.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(app().getString(StringIds.no_market_tip), tip());
    }

    @Test
    public void editedMapDrivesTheBoundKey() {
        HandleMapEditActivity edit = openEditor();
        bind(edit, 5, KeyEvent.KEYCODE_BUTTON_A); // P1 "B"
        saveAndUse(edit);
        // BUTTON_A moved from A (11) to B (12).
        press(game, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(Arrays.asList("buttonDown 12", "buttonUp 12"), GL2JNILib.calls);
    }

    @Test
    public void comboCodePressesTheOnScreenButton() throws Exception {
        HandleMapEditActivity edit = openEditor();
        bind(edit, 10, KeyEvent.KEYCODE_BUTTON_L1); // P1 "F1" (901)
        saveAndUse(edit);
        // Put an F1 combo on screen: OPERATE, edit the layout, combo, tick one button, save, back.
        row(openMenuList(StringIds.menu_operate), 0).findViewById(ViewIds.btn_edit).performClick();
        game.findViewById(ViewIds.btn_comb).performClick();
        GridView grid = latestPopup().getContentView().findViewById(ViewIds.btn_contain_layout);
        // Ticking the grid's first button puts that button in the combo.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The expected core code is read from the ticked button itself, not written out as a
        // number.
        int code = ButtonKeys.getKeyCode(((BaseOperateButtonBean) grid.getAdapter().getItem(0)).getId());
        latestPopup().getContentView().findViewById(ViewIds.btn_save).performClick();
        game.findViewById(ViewIds.btn_back).performClick();
        confirm();
        idle();
        GL2JNILib.clear();
        press(game, KeyEvent.KEYCODE_BUTTON_L1);
        // The combo's calls arrive asynchronously, so this waits up to 100 × 20 ms for both of
        // them.
        for (int i = 0; i < 100 && GL2JNILib.calls.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("buttonDown " + code, "buttonUp " + code), GL2JNILib.calls);
    }

    @Test
    public void editorOpensOnASlotWithNothingStored() {
        // Slot 3 is emptied first so the editor must open with nothing stored.
        HandleConfigStore.getInstance().deleteConfig(3);
        Intent open = new Intent(app(), HandleMapEditActivity.class).putExtra("extra_id", 3);
        HandleMapEditActivity edit = Robolectric.buildActivity(HandleMapEditActivity.class, open).setup().get();
        // The title joins the map label and "三" for slot 3.
        assertEquals(app().getString(StringIds.handle_map) + "三", ((TextView) edit.findViewById(ViewIds.tv_title)).getText().toString());
    }

    @Test
    public void nothingBoundCannotBeSaved() {
        HandleMapEditActivity edit = openEditor();
        CheckBox multi = edit.findViewById(ViewIds.cb_multi_handle);
        multi.setPressed(true);
        // Pressing before the click makes the checkbox change read as user-made.
        multi.performClick();
        assertEquals(app().getString(StringIds.multi_handle_tip), tip());
        confirm(); // clears every binding
        edit.onBackPressed();
        // Back with nothing bound offers no save, only a tip, and confirming it simply finishes.
        assertEquals(app().getString(StringIds.handle_map_can_not_save_tip), tip());
        confirm();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void listCopiesRenamesAndDeletes() throws Exception {
        ListView list = openHandleList();
        row(list, 0).findViewById(ViewIds.btn_copy).performClick();
        assertEquals(2, list.getAdapter().getCount());
        // The copy is stored in slot 1 right away.
        assertFalse(HandleConfigStore.getInstance().isConfigEmpty(1));
        row(list, 1).findViewById(ViewIds.layout_name).performClick();
        EditText name = latestPopup().getContentView().findViewById(ViewIds.et);
        name.setText("");
        confirm();
        // An empty name is refused with a toast, and the same rename dialog keeps its field for
        // the next try.
        assertEquals(app().getString(StringIds.config_name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Pad");
        confirm();
        assertEquals("Pad", ((TextView) row(list, 1).findViewById(ViewIds.tv_name)).getText().toString());
        row(list, 1).findViewById(ViewIds.btn_delete).performClick();
        assertEquals(app().getString(StringIds.delete_config_tip), tip());
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        // The slot is cleared in the background, so this polls up to two seconds until it reads
        // empty.
        for (int i = 0; i < 100 && !HandleConfigStore.getInstance().isConfigEmpty(1); i++) {
            Thread.sleep(20);
        }
        assertTrue(HandleConfigStore.getInstance().isConfigEmpty(1));
    }

    @Test
    public void aCopyIntoADeletedSlotDoesNotKeepItsScreenButtons() throws Exception {
        HandleMapEditActivity edit = openEditor();
        // Turns on screen buttons for the copied map; this raises a tip first.
        edit.findViewById(ViewIds.cb_screen_buttons).performClick();
        confirm(); // the tip
        saveAndUse(edit);
        ListView list = openHandleList();
        // Slot 0 is put back in use so slot 1 can be deleted.
        row(list, 0).findViewById(ViewIds.btn_use).performClick();
        row(list, 1).findViewById(ViewIds.btn_delete).performClick();
        confirm();
        for (int i = 0; i < 100 && !HandleConfigStore.getInstance().isConfigEmpty(1); i++) {
            Thread.sleep(20);
        }
        // Copying into the freed slot 1 again, then using it, must give the default behaviour.
        row(list, 0).findViewById(ViewIds.btn_copy).performClick();
        row(list, 1).findViewById(ViewIds.btn_use).performClick();
        press(game, KeyEvent.KEYCODE_DPAD_LEFT);
        // DPAD_LEFT still drives button 2 as in the default map, so the deleted slot's
        // screen-button choice did not come back.
        assertEquals(Arrays.asList("buttonDown 2", "buttonUp 2"), GL2JNILib.calls);
    }

    @Test
    public void bluetoothConnectKeepsDeviceAndTells() {
        // The address only identifies the device; the system broadcast of connect and disconnect
        // is what gets handled.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        Intent connect = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        app().sendBroadcast(connect);
        idle();
        assertTrue(HandleConnectionManager.getInstance().getDevices().contains(device));
        // A connect both stores the device and shows a toast.
        assertEquals(app().getString(StringIds.handle_connected), ShadowToast.getTextOfLatestToast());
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        assertFalse(HandleConnectionManager.getInstance().getDevices().contains(device));
        assertEquals(app().getString(StringIds.handle_disconnected), ShadowToast.getTextOfLatestToast());
        // Once the game screen is gone, nothing listens.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(game);
        app().sendBroadcast(connect);
        idle();
        // The same connect is now ignored, so the device stays absent.
        assertFalse(HandleConnectionManager.getInstance().getDevices().contains(device));
    }
}

/*
 * Exercises the save-state popup reached from the game screen's archive item. Each test starts the
 * game, deletes slot files 0 to 10 in the data directory and clears GL2JNILib.calls, the native
 * calls recorded as strings that the assertions read in order. The popup is driven through its
 * insert button and row buttons, and each row action passes through a confirm popup. Rows exist
 * only after list() measures and lays out the ListView. Most tests install the market package
 * first, because without it the archive item shows a tip popup instead.
 */
package com.norvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norvinor.ProgramStartTest.idle;
import static com.norvinor.ProgramStartTest.installMarket;
import static com.norvinor.ProgramStartTest.latestPopup;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elreto.fceux.GL2JNILib;
import com.elreto.fceux2.MainActivity;
import com.norvinor.library.popup.ArchivePopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Save states from the fast menu's archive item (ArchivePopupWindow). */
@RunWith(RobolectricTestRunner.class)
public class SaveStatesTest {

    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        // Cleared before startup. calls is cleared again after startup so that startup calls do
        // not appear in the asserted lists.
        GL2JNILib.clear();
        game = ProgramStartTest.startGame();
        // Slot 10 is deleted too, because allTenSlotsFullToastsAndWritesNothing checks that no
        // eleventh save file appears.
        for (int i = 0; i <= 10; i++) {
            slotFile(i, ".fc").delete();
            slotFile(i, ".png").delete();
        }
        GL2JNILib.calls.clear();
    }

    /** ".fc" gives "<data>/game.nes.fcN", ".png" its picture "<data>/game.nes_N.png". */
    private static File slotFile(int slot, String kind) {
        String base = StoragePaths.getDataDirectory() + "/" + new File(MainActivity.gamePath).getName();
        // For slot 3 this gives ".../game.nes.fc3" and ".../game.nes_3.png"; any kind other than
        // ".fc" gives the picture.
        return new File(kind.equals(".fc") ? base + ".fc" + slot : base + "_" + slot + ".png");
    }

    private ArchivePopupWindow openArchives() {
        game.findViewById(ViewIds.layout_archive).performClick();
        idle();
        // The cast holds only with the market installed, which is why
        // withoutMarketPromptsAndListsNothing reads latestPopup itself.
        return (ArchivePopupWindow) latestPopup();
    }

    private static ListView list(PopupWindow popup) {
        ListView listView = popup.getContentView().findViewById(ViewIds.listView);
        // A ListView has no child rows until it is measured and laid out. 800 wide by up to 2000
        // high leaves room for the rows these tests create.
        listView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        listView.layout(0, 0, 800, 2000);
        return listView;
    }

    private static String rowText(PopupWindow popup, int row, int id) {
        return ((TextView) list(popup).getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Clicks a row's button, then the confirm dialog's btn_confirm. */
    private static void confirmRow(PopupWindow popup, int row, int buttonId) {
        list(popup).getChildAt(row).findViewById(buttonId).performClick();
        idle();
        PopupWindow dialog = latestPopup();
        // The confirm popup must be a new window, not the archive popup itself.
        assertTrue(dialog != popup && dialog.isShowing());
        dialog.getContentView().findViewById(ViewIds.btn_confirm).performClick();
        idle();
    }

    private static void insert(PopupWindow popup) {
        popup.getContentView().findViewById(ViewIds.btn_insert).performClick();
        idle();
    }

    @Test
    public void saveToNewSlotTwiceListsTwoRowsAndPausesGame() {
        installMarket();
        ArchivePopupWindow popup = openArchives();
        assertTrue(popup.isShowing());
        assertTrue(GL2JNILib.calls.contains("setPause true"));
        insert(popup);
        insert(popup);
        // Opening the popup pauses the game, and each insert takes the lowest free slot, here 0
        // and then 1.
        assertEquals(Arrays.asList("setPause true", "saveState 0", "saveState 1"), GL2JNILib.calls);
        assertEquals(2, list(popup).getChildCount());
        assertEquals("存档1", rowText(popup, 0, ViewIds.tv_name));
        assertEquals("存档2", rowText(popup, 1, ViewIds.tv_name));
        // The second row's time has the form yyyy/MM/dd HH:mm.
        assertTrue(rowText(popup, 1, ViewIds.tv_time).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));
    }

    @Test
    public void overwriteSavesThatRowsSlotAndStaysOpen() {
        installMarket();
        ArchivePopupWindow popup = openArchives();
        insert(popup);
        insert(popup);
        confirmRow(popup, 1, ViewIds.btn_cover_archive);
        // Row 1 holds slot 1, so overwriting saves to slot 1 again, and the popup stays open.
        assertEquals("saveState 1", GL2JNILib.calls.get(GL2JNILib.calls.size() - 1));
        assertTrue(popup.isShowing());
    }

    @Test
    public void readLoadsThatSlotClosesPopupAndResumes() {
        installMarket();
        ArchivePopupWindow popup = openArchives();
        insert(popup);
        insert(popup);
        confirmRow(popup, 1, ViewIds.btn_read_archive);
        assertTrue(GL2JNILib.calls.contains("loadState 1"));
        assertFalse(popup.isShowing());
        // Resuming is the second-to-last recorded call; one more call follows it.
        assertEquals("setPause false", GL2JNILib.calls.get(GL2JNILib.calls.size() - 2));
        // The slot 1 file written by the earlier insert is still there after loading it.
        assertTrue(slotFile(1, ".fc").exists());
    }

    @Test
    public void deleteRemovesRowAndFilesAndFreesTheSlot() {
        installMarket();
        ArchivePopupWindow popup = openArchives();
        insert(popup);
        insert(popup);
        confirmRow(popup, 0, ViewIds.btn_delete_archive);
        // With row 0 removed, the former second save is now the only row.
        assertEquals(1, list(popup).getChildCount());
        assertEquals("存档2", rowText(popup, 0, ViewIds.tv_name));
        assertFalse(slotFile(0, ".fc").exists());
        assertFalse(slotFile(0, ".png").exists());
        assertFalse(GL2JNILib.calls.toString().contains("loadState"));
        // The lowest free slot is taken again, and the list stays in slot order.
        insert(popup);
        assertEquals("saveState 0", GL2JNILib.calls.get(GL2JNILib.calls.size() - 1));
        assertEquals("存档1", rowText(popup, 0, ViewIds.tv_name));
    }

    @Test
    public void allTenSlotsFullToastsAndWritesNothing() throws Exception {
        installMarket();
        for (int i = 0; i < 10; i++) {
            // Empty files for slots 0 to 9 fill all ten slots before the popup reads them.
            assertTrue(slotFile(i, ".fc").createNewFile());
        }
        ArchivePopupWindow popup = openArchives();
        // getCount counts adapter items whether or not each row was laid out.
        assertEquals(10, list(popup).getCount());
        insert(popup);
        assertEquals(game.getString(com.norvinor.nes_25251.R.string.insert_archive_error_full),
                ShadowToast.getTextOfLatestToast());
        assertFalse(GL2JNILib.calls.toString().contains("saveState"));
        assertFalse(slotFile(10, ".fc").exists());
        // Slot 0 still has zero bytes, so a full list overwrites no existing save either.
        assertEquals(0, slotFile(0, ".fc").length());
    }

    @Test
    public void withoutMarketPromptsAndListsNothing() {
        game.findViewById(ViewIds.layout_archive).performClick();
        idle();
        PopupWindow prompt = latestPopup();
        assertFalse(prompt instanceof ArchivePopupWindow);
        assertTrue(prompt.isShowing());
        assertEquals(game.getString(StringIds.no_market_tip),
                ((TextView) prompt.getContentView().findViewById(ViewIds.tv_tip)).getText().toString());
        // Unlike opening the archive popup, the tip leaves the game unpaused.
        assertFalse(GL2JNILib.calls.contains("setPause true"));
    }
}

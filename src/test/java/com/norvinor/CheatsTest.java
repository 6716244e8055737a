package com.norvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norvinor.ProgramStartTest.idle;
import static com.norvinor.ProgramStartTest.installMarket;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elreto.fceux.GL2JNILib;
import com.norvinor.library.OperateManager;
import com.norvinor.library.netWork.RequestHelper;

import local.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Cheats: the fetched cheats reach the core; switching, adding and deleting from the cheat list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CheatsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        GL2JNILib.clear();
        installMarket();
        // Core slots after entry (added last to first): 0 三条; 1-2 九条; 3-4 无敌.
        File cheat = tmp.newFile("cheat.txt");
        // The group "生命" runs from the D line to E and holds 三条 and 九条; 无敌 stands alone. One byte
        // of value takes one slot, so 0909 and 1234 take two slots each.
        Files.write(cheat.toPath(), "D 生命\nC 三条#0075-03\nC 九条#0075-0909\nE\nC 无敌#00C0-1234\n"
                .getBytes(StandardCharsets.UTF_8));
        server = new StandInServer().setCheat(cheat, "game", "Game");
        // Port 0 lets the server pick a free port, and start returns the one it took.
        RequestHelper.serverUrl = "http://127.0.0.1:" + server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The shown view with this id in the topmost window that has one. */
    private static View find(int id) {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        String[] names = g.getViewRootNames();
        // The roots are walked from the last added down, so an open dialog's view wins over the
        // same id in the game screen below it.
        for (int i = names.length - 1; i >= 0; i--) {
            View v = g.getRootView(names[i]).findViewById(id);
            // isShown skips views that are still attached but hidden, such as a dismissed dialog's
            // fields, which is why find(et_code) turns null after a confirm.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private static void tap(View v) {
        // The view reads as pressed during performClick, as it would under a real finger, and idle
        // then runs whatever the click posted.
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        idle();
    }

    private static ExpandableListView openCheats() throws Exception {
        ProgramStartTest.startGame().findViewById(ViewIds.layout_cheat).performClick();
        idle();
        // The list lives in the window that the cheat item opens, so it is looked up through find
        // rather than in the game activity.
        return (ExpandableListView) find(ViewIds.listView);
    }

    /** The list row named so, or null when no such row shows. */
    private static View row(ExpandableListView list, String name) {
        // Idling first lets the list lay out rows for data that just changed; only laid-out
        // children are searched, so a row scrolled or filtered out gives null.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(ViewIds.tv_name);
            if (t != null && name.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static CheckBox box(ExpandableListView list, String name, int id) {
        // The named row must be shown, or this throws from the null row.
        return row(list, name).findViewById(id);
    }

    private static void addCheat(String code, String desc) {
        // The insert button opens the input dialog, whose fields are then found in its window
        // above the list.
        tap(find(ViewIds.btn_insert));
        ((EditText) find(ViewIds.et_code)).setText(code);
        ((EditText) find(ViewIds.et_desc)).setText(desc);
        tap(find(ViewIds.btn_confirm));
    }

    /** The core slots switched on, as "slot+name" words. */
    private static String on() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < GL2JNILib.cheats.size(); i++) {
            if (GL2JNILib.cheats.get(i).enabled) {
                // With both 无敌 slots on, this gives "3无敌 4无敌": slot index and name per enabled
                // slot, space separated.
                b.append(i).append(GL2JNILib.cheats.get(i).name).append(' ');
            }
        }
        return b.toString().trim();
    }

    private static String names() {
        StringBuilder b = new StringBuilder();
        for (GL2JNILib.Cheat c : GL2JNILib.cheats) {
            b.append(c.name);
        }
        return b.toString();
    }

    /** The core slots as "address=value/isEncry" words. */
    private static String slots() {
        StringBuilder b = new StringBuilder();
        for (GL2JNILib.Cheat c : GL2JNILib.cheats) {
            // isEncry reads 1 for slots from the fetched file and 0 for custom ones, as seen in
            // "0075=03/1".
            b.append(c.address).append('=').append(c.value).append('/').append(c.isEncry).append(' ');
        }
        return b.toString().trim();
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String customFile() throws Exception {
        File f = new File(OperateManager.getCheatProvider().getCustomCheatPath());
        // An absent file reads as "", so checks can run before the first custom cheat is saved.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static String jsonFile() throws Exception {
        return new String(Files.readAllBytes(new File(OperateManager.getCheatProvider().getCheatJsonPath()).toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void groupSwitchTurnsItsCoreSlotsOnAndOff() throws Exception {
        ExpandableListView list = openCheats();
        assertEquals("三条九条九条无敌无敌", names());
        // One tap on a group's box switches every slot of that cheat, here slots 3 and 4.
        tap(box(list, "无敌", ViewIds.cb_enable));
        assertEquals("3无敌 4无敌", on());
        tap(box(list, "无敌", ViewIds.cb_enable));
        assertEquals("", on());
        // Turning the group off reaches the core slot by slot, ending with slot 4 being set to 0.
        assertTrue(GL2JNILib.calls.contains("setCheatEnabled 4 0"));
        // The game is paused while the list shows.
        assertTrue(GL2JNILib.calls.contains("setPause true"));
        tap(find(ViewIds.btn_close));
        // Closing the list resumes the game as its very last core call.
        assertEquals("setPause false", GL2JNILib.calls.get(GL2JNILib.calls.size() - 1));
    }

    @Test
    public void childOnSwitchesItsSiblingOff() throws Exception {
        ExpandableListView list = openCheats();
        View group = row(list, "生命");
        // Clicking the group row expands it, so its children get rows of their own.
        list.performItemClick(group, list.getPositionForView(group), 0);
        tap(box(list, "三条", ViewIds.cb_enable));
        assertEquals("0三条", on());
        tap(box(list, "九条", ViewIds.cb_enable));
        // Turning 九条 on leaves 三条's slot 0 off: children of one group exclude each other.
        assertEquals("1九条 2九条", on());
        assertFalse(box(list, "三条", ViewIds.cb_enable).isChecked());
    }

    @Test
    public void addValidInvalidAndEmptyCodes() throws Exception {
        ExpandableListView list = openCheats();
        addCheat("", "x");
        // An empty code is refused with its own message, and the dialog stays open for the next
        // attempts.
        assertEquals(str(StringIds.insert_cheat_empty), toast());
        ((EditText) find(ViewIds.et_code)).setText("not a code");
        tap(find(ViewIds.btn_confirm));
        assertEquals(str(StringIds.insert_cheat_error), toast());
        // Neither refusal added a slot; the five fetched ones remain.
        assertEquals(5, GL2JNILib.cheats.size());
        // A refused later line (by the pattern, then by the core) leaves none of the call's slots.
        for (String code : new String[]{"0500-01\n05-", "0500-01\n0501-0G"}) {
            ShadowToast.reset();
            ((EditText) find(ViewIds.et_code)).setText(code);
            tap(find(ViewIds.btn_confirm));
            assertEquals(str(StringIds.insert_cheat_error), toast());
            assertEquals("三条九条九条无敌无敌", names());
        }
        // The code field's hint comes from the cheat provider.
        assertEquals(OperateManager.getCheatProvider().getCodeHint(), ((EditText) find(ViewIds.et_code)).getHint());
        tap(find(ViewIds.btn_cancel));

        addCheat("645D-7F\n645e-96", "满血");
        // A valid code closes the dialog.
        assertNull(find(ViewIds.et_code));
        assertEquals(7, GL2JNILib.cheats.size());
        // The new custom cheat is listed first.
        assertEquals("满血", ((TextView) list.getChildAt(0).findViewById(ViewIds.tv_name)).getText().toString());
        // The lower-case "645e" is saved upper-case, and the code lines are joined by commas on
        // one "C name#code" line.
        assertEquals("C 满血#645D-7F,645E-96\n", customFile());
        assertTrue(jsonFile().contains("645D-7F,645E-96"));
        // The new cheat sits at slots 0-1, so the standalone cheat moved to 5-6.
        tap(box(list, "满血", ViewIds.cb_enable));
        tap(box(list, "无敌", ViewIds.cb_enable));
        assertEquals("0满血 1满血 5无敌 6无敌", on());
    }

    @Test
    public void deletedCustomCheatsStayGoneAfterReopening() throws Exception {
        ExpandableListView list = openCheats();
        tap(find(ViewIds.btn_delete));
        // With no custom cheats yet, the delete button only tells so.
        assertEquals(str(StringIds.delete_cheat_no_item), toast());
        addCheat("0100-01", "甲");
        addCheat("0200-02", "乙");
        assertEquals(7, GL2JNILib.cheats.size());

        tap(find(ViewIds.btn_delete));
        // In delete mode only custom cheats are listed, so the fetched 无敌 row disappears.
        assertNull(row(list, "无敌"));
        tap(find(ViewIds.btn_delete));
        // A second delete with nothing ticked asks for a selection instead of deleting.
        assertEquals(str(StringIds.delete_cheat_empty), toast());
        tap(find(ViewIds.btn_cancel));
        // Cancelling leaves delete mode and lists the fetched cheats again.
        assertNotNull(row(list, "无敌"));

        for (String name : new String[]{"乙", "甲"}) {
            // Each round enters delete mode, ticks one cheat, deletes and confirms the prompt.
            tap(find(ViewIds.btn_delete));
            tap(box(list, name, ViewIds.cb_selected));
            tap(find(ViewIds.btn_delete));
            tap(find(ViewIds.btn_confirm));
            assertNull(row(list, name));
        }
        assertEquals("三条九条九条无敌无敌", names());
        assertEquals("", customFile().trim());
        assertFalse(jsonFile().contains("甲") || jsonFile().contains("乙"));

        GL2JNILib.clear();
        // After the core record is cleared, opening the game again rebuilds the slots from the
        // saved files, which must no longer hold 甲 or 乙.
        list = openCheats();
        assertNotNull(row(list, "无敌"));
        assertNull(row(list, "甲"));
        assertNull(row(list, "乙"));
        assertEquals("三条九条九条无敌无敌", names());
    }

    @Test
    public void deletingACustomCheatRemovesOnlyItsWholeLine() throws Exception {
        ExpandableListView list = openCheats();
        addCheat("0600-11", "金");
        addCheat("0600-11\n0601-22", "金");
        tap(find(ViewIds.btn_delete));
        // The older cheat is listed second, under the newer one.
        tap(list.getChildAt(1).findViewById(ViewIds.cb_selected));
        tap(find(ViewIds.btn_delete));
        tap(find(ViewIds.btn_confirm));
        // Only the ticked cheat's own line goes, not every line sharing its name or first code.
        assertEquals("C 金#0600-11,0601-22\n", customFile());
    }

    @Test
    public void customCheatAddedWithoutCheatDataStaysListed() throws Exception {
        // Stopping the server before the game starts leaves no fetched cheat data.
        server.stop();
        View cheatItem = ProgramStartTest.startGame().findViewById(ViewIds.layout_cheat);
        cheatItem.performClick();
        idle();
        addCheat("0100-01", "甲");
        tap(find(ViewIds.btn_close));
        cheatItem.performClick();
        idle();
        // After reopening, the empty view stays hidden because the custom cheat alone fills the
        // list.
        assertNull(find(ViewIds.emptyView));
        assertNotNull(row((ExpandableListView) find(ViewIds.listView), "甲"));
    }

    @Test
    public void twoLineCustomCheatReachesTheCoreAfterRestartWithAndWithoutServer() throws Exception {
        openCheats();
        addCheat("03C1-07\n03C2-1F2E", "我的#跳跃"); // the code follows the name's last '#'.
        String added = slots();
        // The three-slot cheat is ahead of the fetched ones, last line first; its two-byte 1F2E at
        // 03C2 splits into 2E at 03C2 and 1F at 03C3.
        assertTrue(added, added.startsWith("03C3=1F/0 03C2=2E/0 03C1=07/0 0075=03/1 "));
        // The first pass restarts with the server up; the server is stopped at the end of it, so
        // the second pass runs on saved data.
        for (int start = 0; start < 2; start++) {
            GL2JNILib.clear();
            ExpandableListView list = openCheats();
            assertNotNull(row(list, "生命"));
            assertEquals(added, slots());
            tap(box(list, "无敌", ViewIds.cb_enable));
            // The three new slots push 无敌 from 3-4 to 6-7.
            assertEquals("6无敌 7无敌", on());
            server.stop();
        }
    }
}

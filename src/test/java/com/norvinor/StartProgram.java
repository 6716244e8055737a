/*
 * Launches the program as the tests do, then prints the game path and what the game screen offers.
 * After the content view is laid out at 1920 by 1080, one walk over the view tree collects overlay
 * buttons, rockers and bottom menu buttons. A separate pass over layout_show lists the visible
 * fast menu items by their first label.
 */
package com.norvinor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elreto.fceux2.MainActivity;
import com.norvinor.library.ui.view.BaseOperateRocker;
import com.norvinor.library.ui.view.BottomActionBtn;
import com.norvinor.library.ui.view.OperateButton;
import com.norvinor.library.ui.view.OperateContainerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher (README, "Start"): Robolectric plays the Android host. It creates the application,
 * starts EntryActivity on the shipped game, follows it to MainActivity and prints what the game
 * screen shows. Not part of the test run; started with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        MainActivity game = ProgramStartTest.startGame();
        View root = game.findViewById(android.R.id.content);
        // EXACTLY fixes the size, so every child has a measured size and position before the tree
        // is walked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 1080);
        System.out.println("Game: " + MainActivity.gamePath);
        List<String> overlay = new ArrayList<>();
        List<String> bottom = new ArrayList<>();
        collect(root, overlay, bottom);
        System.out.println("Overlay buttons: " + overlay);
        List<String> fast = new ArrayList<>();
        ViewGroup show = (ViewGroup) game.findViewById(ViewIds.layout_show);
        for (int i = 0; i < show.getChildCount(); i++) {
            View item = show.getChildAt(i);
            // Hidden items are skipped, as are plain views that cannot hold a label.
            if (item instanceof ViewGroup && item.getVisibility() == View.VISIBLE) {
                fast.add(text((ViewGroup) item));
            }
        }
        System.out.println("Fast menu: " + fast);
        System.out.println("Bottom menu: " + bottom);
    }

    private static void collect(View view, List<String> overlay, List<String> bottom) {
        // Only buttons sitting directly in an OperateContainerLayout count as overlay. A matched
        // view is not searched further, so nothing nested in a rocker or bottom button is listed
        // twice.
        if (view instanceof OperateButton && view.getParent() instanceof OperateContainerLayout) {
            // Overlay buttons are listed by their bean's id.
            overlay.add(((OperateButton) view).getOperateButtonBean().getId());
        } else if (view instanceof BaseOperateRocker) {
            overlay.add(view.getClass().getSimpleName());
        } else if (view instanceof BottomActionBtn) {
            bottom.add(text((ViewGroup) view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), overlay, bottom);
            }
        }
    }

    private static String text(ViewGroup group) {
        // Only direct children are checked. The first TextView found wins, and a group with none
        // gives an empty string.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                return ((TextView) group.getChildAt(i)).getText().toString();
            }
        }
        return "";
    }
}

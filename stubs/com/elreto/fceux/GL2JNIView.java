// Stand-in for the emulator core's GL view (not rebuilt): a plain black View that hands the game
// from MainActivity.gamePath to the GL2JNILib stand-in when it is created.
package com.elreto.fceux;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elreto.fceux2.MainActivity;

public class GL2JNIView extends View {

    public GL2JNIView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // Records the path only; nothing is run or drawn.
        GL2JNILib.romPath = MainActivity.gamePath;
    }
}

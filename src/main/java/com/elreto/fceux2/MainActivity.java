/*
 * Runs an NES emulator screen: it reads a ROM path from the launching intent, embeds a GL2JNIView,
 * and turns input from gamepads, on-screen buttons, macro buttons and an 8-direction rocker into
 * GL2JNILib button calls. Touch callbacks queue their key work on TaskExecutor, where the 50 ms
 * pauses between presses take place. The fields heldButtons and oneKeyRunning carry state across
 * those queued tasks. Save slots are files named from archiveBasePath plus ".fc" and an index,
 * each with a matching "_index.png" image, and the archive listener lists, writes, deletes and
 * loads them. Menu callbacks pause or resume the core, toggle sound and vibration, and open the
 * reset, exit and video-mode dialogs.
 */
package com.elreto.fceux2;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.norvinor.ButtonKeys;
import com.norvinor.SettingsStore;
import com.norvinor.StoragePaths;
import com.norvinor.library.App;
import com.norvinor.library.HandleKeyMapper;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.Action;
import com.norvinor.library.bean.ArchiveBean;
import com.norvinor.library.bean.ClickOperateButtonBean;
import com.norvinor.library.bean.Direction;
import com.norvinor.library.bean.Menu;
import com.norvinor.library.bean.OneKeyOperate;
import com.norvinor.library.listener.ArchiveActionListener;
import com.norvinor.library.listener.MenuListener;
import com.norvinor.library.listener.OneKeyOperateListener;
import com.norvinor.library.listener.ViewProvider;
import com.norvinor.library.receiver.BluetoothMonitorReceiver;
import com.norvinor.library.ui.view.BaseOperateRocker;
import com.norvinor.library.ui.view.OperateButton;
import com.norvinor.library.util.ApkUtils;
import com.norvinor.library.util.DialogUtils;
import com.norvinor.library.util.TaskExecutor;
import com.norvinor.library.util.ToastUtils;
import com.norvinor.nes_25251.R;
import com.elreto.fceux.GL2JNILib;
import com.elreto.fceux.GL2JNIView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
{
    /**
     * GL surface of the running game, created in onCreate and placed inside the layout's
     * gameContainer.
     */
    GL2JNIView glView;
    /**
     * Intent extra key under which the starter passes the ROM path.
     */
    public static String extraFilePath = "filePath";
    /**
     * Static, and overwritten on each onCreate with the intent extra, which is null when the extra
     * is absent.
     */
    public static String gamePath = "";

    /**
     * Last rocker direction pressed; onDirectionPressed compares against it so that vibration
     * fires only when the direction changes, not on every move callback.
     */
    private Direction lastDirection;
    /**
     * Set true only once a queued macro task starts, and back to false when it ends;
     * onOneKeyOperate drops new macros while it is true.
     */
    private boolean oneKeyRunning;
    /**
     * Prefix of every slot and image path, e.g. ROM "/roms/game.nes" gives dataDir + "/game.nes",
     * so slot 3 is ".../game.nes.fc3" with image ".../game.nes_3.png".
     */
    private String archiveBasePath = "";
    /**
     * Key codes of the sticky on-screen button currently latched down, or null when none is
     * latched.
     */
    private int[] heldButtons;
    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches this activity.
     */
    private final BluetoothMonitorReceiver bluetoothReceiver = new BluetoothMonitorReceiver();

    @Override
    public void onBackPressed() {
        // Back opens the exit prompt only when OperateManager reports no current cheat data; super
        // is never called, so Back never closes the screen by itself.
        if (!OperateManager.hasCurrentCheatData()) {
            confirmExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView at the content step below, or
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The screen takes the orientation of the button page in use (6 sensor landscape, 1
        // portrait), as the fast menu's orientation switch does.
        setRequestedOrientation(OperateManager.getOrientation());

        gamePath = getIntent().getStringExtra(extraFilePath);
        if ( ! TextUtils.isEmpty(gamePath))
        {
            // lastIndexOf gives -1 when there is no slash, so the +1 start becomes 0 and the whole
            // path is used as the name.
            String fileName = gamePath.substring(gamePath.lastIndexOf('/') + 1);
            archiveBasePath = StoragePaths.getDataDirectory() + "/" + fileName;
        }

        setContentView(R.layout.main);
        glView = new GL2JNIView(this);
        ViewGroup container = (ViewGroup) findViewById(R.id.gameContainer);
        // The GL view is built in code and added to the container from the inflated layout.
        container.addView(glView);
        // Popups and prompts of the overlay are anchored on the game screen's content view.
        OperateManager.setOperateCallback(new ViewProvider() {
            @Override
            public View getView() {
                return findViewById(android.R.id.content);
            }
        });

        ApkUtils.incrementStartCount();
        ApkUtils.showStartPopup(this);
        // 设置操作相关
        setupControls();
        // 设置存档回调
        setupArchiveCallbacks();
        bluetoothReceiver.register(this);
    }

    @Override
    protected void onDestroy() {
        bluetoothReceiver.unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A gamepad key reaches the core with the code that the map in use gives it.
        int code = HandleKeyMapper.getInstance().getKeyCode(event);
        // A negative code means the mapper has no mapping for this key, so the event gets the
        // activity's default handling.
        if (code < 0) {
            return super.dispatchKeyEvent(event);
        }
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        // Repeats are skipped, so a held key sends one down and one up. When pressButton returns
        // true the mapper has taken the key itself, and only otherwise does the core get it.
        // Returning true below consumes every mapped event.
        if (event.getRepeatCount() == 0 && !HandleKeyMapper.getInstance().pressButton(code, down)) {
            sendButtons(down, code);
        }
        return true;
    }

    private void setupControls() {
        // The same stored sound flag is applied to both the core and the overlay, so they start in
        // step.
        GL2JNILib.soundEnable(SettingsStore.getInstance().isSoundEnabled());
        OperateManager.setSoundEnabled(SettingsStore.getInstance().isSoundEnabled());
        OperateManager.setShakeEnabled(SettingsStore.getInstance().isShakeEnabled());
        //设置菜单事件监听
        OperateManager.setOperateListeners(new MenuListener() {
            @Override
            public void dismissMenu() {
                // dismissMenu pauses the core and hideMenu resumes it, as coded here.
                GL2JNILib.setPause(true);
            }

            @Override
            public void hideMenu() {
                GL2JNILib.setPause(false);
            }

            @Override
            public void showMenu(View v, Menu menu, boolean isChecked) {
                // Menu values with no case here are ignored.
                switch (menu) {
                    case FAST_SNAP:
                        takeScreenshot();
                        break;
                    case BOTTOM_SETTING:
                        showVideoModeDialog();
                        break;
                    case BOTTOM_SOUND:
                        // Sound is stored and applied to the core at once. Shake is only stored,
                        // because vibrate() reads the setting on each call.
                        SettingsStore.getInstance().setSoundEnabled(isChecked);
                        GL2JNILib.soundEnable(isChecked);
                        break;
                    case BOTTOM_SHAKE:
                        SettingsStore.getInstance().setShakeEnabled(isChecked);
                        break;
                    case BOTTOM_RELOAD:
                        confirmReset();
                        break;
                    case BOTTOM_EXIT:
                        confirmExit();
                        break;
                }
            }

            @Override
            public void onOrientationChanged(int requestedOrientation) {
                MainActivity.this.setRequestedOrientation(requestedOrientation);
            }
        }, OperateButton.TouchType.DOWN, new OneKeyOperateListener() {
            @Override
            public void onClickOperate(View v, final boolean isStick, final ClickOperateButtonBean... buttons) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        int[] keys = ButtonKeys.toKeyCodes(buttons);
                        // For a sticky press, any latched keys are released first, then after 50
                        // ms the new keys go down and are latched. E.g. A latched, tap B: up(A),
                        // wait 50 ms, down(B), heldButtons = B. A non-sticky press only sends
                        // down, and its release comes from onClickOperateCancel.
                        if (isStick) {
                            if (heldButtons == null) {
                                sendButtons(true, keys);
                            } else {
                                sendButtons(false, heldButtons);
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                                sendButtons(true, keys);
                            }
                            heldButtons = keys;
                        } else {
                            sendButtons(true, keys);
                        }
                    }
                });
                // Vibration is triggered on the callback's thread right away, without waiting for
                // the queued key task.
                MainActivity.this.vibrate();
            }

            @Override
            public void onClickOperateCancel(View v, final boolean isStick, final ClickOperateButtonBean... buttons) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A sticky cancel clears the latch before releasing, so the next sticky
                        // press has nothing to release first.
                        if (isStick) {
                            heldButtons = null;
                        }
                        int[] keys = ButtonKeys.toKeyCodes(buttons);
                        sendButtons(false, keys);
                    }
                });
            }

            @Override
            public void onOneKeyOperate(View v, final boolean isStick, final List<OneKeyOperate> operates) {
                // The check runs before queuing, while the flag is set inside the task.
                if (oneKeyRunning)
                    return;
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        oneKeyRunning = true;
                        // Sticky macros replay every step in order: DOWN and UP send one key, and
                        // SEND acts as a 50 ms pause except as the last step. E.g. [DOWN A, SEND,
                        // UP A] gives down A, 50 ms, up A.
                        if (isStick) {
                            for (int i = 0; i < operates.size(); i++) {
                                OneKeyOperate operate = operates.get(i);
                                switch (operate.getAction()) {
                                    case SEND:
                                        if (i != operates.size() - 1) {
                                            try {
                                                Thread.sleep(50);
                                            } catch (InterruptedException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                        break;
                                    case DOWN:
                                        sendButtons(true, ButtonKeys.getKeyCode(operate.getKeyId()));
                                        break;
                                    case UP:
                                        sendButtons(false, ButtonKeys.getKeyCode(operate.getKeyId()));
                                        break;
                                }
                            }
                        } else {
                            // Non-sticky macros use only DOWN steps, each turned into a tap (down,
                            // 50 ms, up) with a 50 ms gap before the next step unless it is the
                            // last. E.g. [DOWN A, DOWN B] gives down A, 50, up A, 50, down B, 50,
                            // up B. UP and SEND steps are ignored here.
                            for (int i = 0; i < operates.size(); i++) {
                                OneKeyOperate operate = operates.get(i);
                                if (operate.getAction() == Action.DOWN) {
                                    sendButtons(true, ButtonKeys.getKeyCode(operate.getKeyId()));
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                    sendButtons(false, ButtonKeys.getKeyCode(operate.getKeyId()));
                                    if (i != operates.size() - 1) {
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        oneKeyRunning = false;
                    }
                });
                MainActivity.this.vibrate();
            }
        }, BaseOperateRocker.DirectionMode.DIRECTION_8,
                BaseOperateRocker.CallBackMode.CALL_BACK_MODE_MOVE,
                new BaseOperateRocker.ShakeListener() {
                    @Override
                    public void onDirectionReleased(final Direction direction) {
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Release takes no key, so the direction argument is unused.
                                GL2JNILib.rockerUp();
                            }
                        });
                    }

                    @Override
                    public void onDirectionPressed(final Direction direction) {
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The enum constant's name is looked up in ButtonKeys to get the
                                // core key code.
                                GL2JNILib.rockerDown(ButtonKeys.getKeyCode(direction.name()));
                            }
                        });
                        if (lastDirection != direction) {
                            MainActivity.this.vibrate();
                        }
                        lastDirection = direction;
                    }

                    // Shake gestures from the rocker have no action here.
                    @Override
                    public void onShake() {

                    }
                });
    }

    private void setupArchiveCallbacks() {
        //设置存档监听
        OperateManager.setArchiveListener(new ArchiveActionListener() {
            @Override
            public void onRefresh() {
                // A refresh request creates a new save in the first free slot.
                saveToNewSlot();
            }

            @Override
            public List<ArchiveBean> getArchives() {
                return listArchives();
            }

            @Override
            public void onCover(int position) {
                saveState(position);
            }

            @Override
            public void onRemove(int position) {
                deleteArchive(position);
            }

            @Override
            public void onRead(int position) {
                loadArchive(position);
            }
        });
    }

    private void confirmExit() {
        DialogUtils.showDialog(this, "您确定要退出游戏吗?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() is followed by killing the process, so the process does not stay alive
                // after the screen closes.
                MainActivity.this.finish();
                Process.killProcess(Process.myPid());
            }
        }, null);
    }

    private void confirmReset() {
        DialogUtils.showDialog(this, "您确定要重置游戏吗?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GL2JNILib.reset();
            }
        }, null);
    }

    private void showVideoModeDialog() {
        // The core stays paused while the dialog is up. The dismiss listener resumes it on any
        // dismissal: a choice, Back or a tap outside.
        GL2JNILib.setPause(true);
        //底部菜单的视频模式
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("视频模式");

        // The item index is the stored mode (0 NTSC, 1 PAL), so getVideoMode also preselects the
        // current choice.
        builder.setSingleChoiceItems(new String[]{"NTSC", "PAL"},
                SettingsStore.getInstance().getVideoMode(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsStore.getInstance().setVideoMode(which);
                        GL2JNILib.setVideoMode(which);
                        dialog.dismiss();
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GL2JNILib.setPause(false);
            }
        });
        builder.show();
    }

    private void takeScreenshot() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        File file = new File(Environment.getExternalStorageDirectory()+"/Pictures/Screenshots", "fc_" + df.format(date) + ".png");
        // Creates Pictures/Screenshots if needed. The result is ignored, and it is false when the
        // folder already exists.
        file.getParentFile().mkdirs();
        String filename = file.getAbsolutePath();
        GL2JNILib.snap(filename);
        Toast.makeText(MainActivity.this, "截图保存到:" + filename,
                Toast.LENGTH_SHORT).show();

        // The media scan broadcast makes the new PNG visible to gallery apps.
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        App.getContext().sendBroadcast(intent);
    }

    private void saveToNewSlot() {
        int slot = -1;
        //判断那个序号文件没有则为那个
        for (int i = 0; i < 10; i++) {
            File file = new File(archiveBasePath + ".fc" + i);
            if ( ! file.exists()) {
                slot = i;
                break;
            }
        }
        if (slot == -1) {
            ToastUtils.showToast(R.string.insert_archive_error_full);
            return;
        }
        saveState(slot);
    }

    private List<ArchiveBean> listArchives() {
        List<ArchiveBean> archiveBeans = new ArrayList<ArchiveBean>();
        // Slot 10 lies outside the 0–9 range that saveToNewSlot fills, and is put at the head of
        // the list when its file exists.
        ArchiveBean archiveBean = getArchive(10);
        if (archiveBean != null) {
            archiveBeans.add(archiveBean);
        }
        for (int i = 0; i < 10; i++) {
            archiveBean = getArchive(i);
            if (archiveBean != null)
                archiveBeans.add(archiveBean);
        }
        return archiveBeans;
    }

    private void deleteArchive(int position) {
        //删除该序号的存档文件及其截图
        File file = new File(archiveBasePath + ".fc" + position);
        // Return values are ignored, so a missing save or image file is silently skipped.
        file.delete();
        file = new File(getArchiveImagePath(position));
        file.delete();
    }

    private ArchiveBean getArchive(int position) {
        File file = new File(archiveBasePath + ".fc" + position);
        if(!file.exists()) {
            return null;
        }
        String name = getArchiveName(position);
        // The listed time is the save file's last-modified time, so overwriting a slot updates it.
        String time = DateFormat.format("yyyy/MM/dd HH:mm",
                file.lastModified()).toString();
        String imagePath = getArchiveImagePath(position);
        // The first constructor argument is always 0, and the slot index is passed as the
        // position.
        return new ArchiveBean(0, position, name, time, imagePath);

    }

    private String getArchiveName(int position) {
        // Shown names are one-based: slot 0 gets the suffix 1, slot 9 gets 10.
        return "存档" + (position + 1);
    }

    private String getArchiveImagePath(int position) {
        // The image sits beside the save file with "_index.png" replacing ".fcindex".
        return archiveBasePath + "_" + position + ".png";
    }

    private void saveState(final int position) {
        // The slot index reaches the core as a decimal string, e.g. 3 becomes "3". Nothing here
        // checks whether the native save succeeded.
        GL2JNILib.saveState("" + position);
        if (OperateManager.getStateCallback() != null) {
            // The saved-state callback is posted to the app handler, so it runs there and not on
            // the caller's thread.
            App.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The callback is fetched again when the posted runnable runs, not captured at
                    // post time.
                    OperateManager.getStateCallback().reset();
                }
            });
        }
    }

    void loadArchive(int position) {
        // Reads the same decimal slot string that saveState writes.
        GL2JNILib.loadState("" + position);
    }

    private void vibrate() {
        // The setting is read on every call, so the menu toggle takes effect at once; each buzz
        // lasts 50 ms.
        if(SettingsStore.getInstance().isShakeEnabled()) {
            Vibrator vibrator = (Vibrator) App.getContext().getSystemService(Service.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(50);
            }
        }
    }

    private void sendButtons(boolean down, int... keyCodes) {
        // A null array is ignored and an empty one sends nothing. Otherwise each code gets the
        // same up or down call, in array order.
        if (keyCodes == null) {
            return;
        }
        for (int keyCode : keyCodes) {
            if (down) {
                GL2JNILib.buttonDown(keyCode);
            } else {
                GL2JNILib.buttonUp(keyCode);
            }

        }
    }
}

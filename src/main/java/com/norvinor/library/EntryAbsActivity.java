/*
 * Abstract launcher activity that checks the permissions the subclass asks for, requests the
 * missing ones, and once all are granted prepares the ROM on a worker thread. It then hands the
 * ROM path to onDataReady on the UI thread. fetchCheatData, protected for subclasses, loads the
 * cheats from the server or from the saved JSON, adds them to the core through the cheat provider
 * and ends in onEntryReady. Shared state goes into OperateManager: gameDataPath is set here and
 * the cheat data is stored there. A denied permission shows a toast and finishes the activity.
 */
package com.norvinor.library;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.Response;
import com.norvinor.StringIds;
import com.norvinor.library.bean.CheatAddResult;
import com.norvinor.library.bean.CheatBaseBean;
import com.norvinor.library.bean.CheatChildBean;
import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.bean.CheatGroupBean;
import com.norvinor.library.listener.CheatOperations;
import com.norvinor.library.netWork.BaseBean;
import com.norvinor.library.netWork.CheatResponseParser;
import com.norvinor.library.netWork.RequestHelper;
import com.norvinor.library.util.ApkUtils;
import com.norvinor.library.util.FileUtils;
import com.norvinor.library.util.TaskExecutor;
import com.norvinor.library.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 入口页：申请权限，准备游戏文件，获取作弊数据
 */
public abstract class EntryAbsActivity extends Activity {

    /**
     * The request code that onRequestPermissionsResult matches, so results of other requests are
     * ignored.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * 需要的运行时权限
     */
    public abstract String[] getRequiredPermissions();

    /**
     * Whether the packed game data is unpacked before use. Nothing is decrypted: the data step is
     * the zip unpacking that FileUtils offers.
     */
    public abstract boolean shouldDecryptData();

    /**
     * 游戏文件已准备好
     *
     * @param dataPath 游戏文件路径
     * @param isLocal 是否来自本地（assets）
     */
    public abstract void onDataReady(String dataPath, boolean isLocal);

    /**
     * 作弊数据已就绪，可以进入游戏
     */
    public abstract void onEntryReady();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only permissions not yet granted are requested. When all are already granted,
        // preparation starts at once and no dialog is shown.
        List<String> missing = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            prepareData();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // An empty result means the request was interrupted: nothing was granted.
        boolean granted = grantResults.length > 0;
        // Every result must be granted: one denial among several fails the whole set, so {GRANTED,
        // DENIED} gives false.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            prepareData();
        } else {
            showErrorAndExit(getString(StringIds.error_no_permissions));
        }
    }

    /**
     * Off the UI thread: copies the ROM named in assets/config.txt into the cache and unpacks a
     * zipped one next to it; then onDataReady on the UI thread. When nothing could be copied the
     * path is empty, which onDataReady finds missing.
     */
    private void prepareData() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String path = ApkUtils.extractRomAsset();
                if (path == null) {
                    path = "";
                } else if (shouldDecryptData() && path.endsWith(".zip")) {
                    path = FileUtils.extractFirstEntry(path);
                }
                // Set on the worker thread before onDataReady is posted, so code run from that
                // callback reads the new path.
                OperateManager.gameDataPath = path;
                // A final copy for the inner Runnable, since path is reassigned above.
                final String dataPath = path;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isLocal is always true here, because the ROM always comes from the
                        // assets.
                        onDataReady(dataPath, true);
                    }
                });
            }
        });
    }

    /**
     * Shows the message as a toast and closes this activity; a denied permission ends here.
     */
    protected void showErrorAndExit(String msg) {
        ToastUtils.showToast(msg);
        finish();
    }

    /**
     * Requests this game's cheats (the game id is EmuId in config.txt). A reply is kept and saved
     * as the cheat JSON; a failed request falls back to the saved JSON. onEntryReady follows
     * either way.
     */
    protected void fetchCheatData() {
        // Only element 0 of readRomConfig's result is sent with the request.
        String emuId = ApkUtils.readRomConfig()[0];
        RequestHelper.get(RequestHelper.serverUrl + "/cheat?EmuId=" + emuId, this)
                .execute(new CheatResponseParser() {
                    @Override
                    public void onSuccess(Response<BaseBean<CheatDataBean>> response) {
                        // A reply with no body or no data is treated like onError and falls back
                        // to the saved JSON.
                        BaseBean<CheatDataBean> bean = response.body();
                        CheatOperations provider = OperateManager.getCheatProvider();
                        if (bean == null || bean.getData() == null) {
                            takeCheatData(provider.loadCheatData());
                        } else {
                            // The JSON is written before takeCheatData, so it holds the server
                            // data before any instruction counts are set on the beans.
                            provider.writeText(provider.getCheatJsonPath(), JSON.toJSONString(bean.getData()));
                            takeCheatData(bean.getData());
                        }
                        // In both branches the cheats are added to the core before onEntryReady
                        // runs.
                        onEntryReady();
                    }

                    @Override
                    public void onError(Response<BaseBean<CheatDataBean>> response) {
                        takeCheatData(OperateManager.getCheatProvider().loadCheatData());
                        onEntryReady();
                    }
                });
    }

    /**
     * Keeps the cheat data and adds every cheat to the core. The core inserts each cheat at slot 0,
     * so the list is added from its last cheat to its first: then the list's first cheat sits at
     * slot 0, and each bean's instruction count (0 if the core refused it) gives the slot
     * arithmetic of the cheat list.
     */
    private void takeCheatData(CheatDataBean data) {
        // Stored even when null, so hasCurrentCheatData tells later screens whether any cheat data
        // arrived.
        OperateManager.setCheatData(data);
        if (data == null || data.getCheatList() == null) {
            return;
        }
        List<CheatGroupBean> groups = data.getCheatList();
        // For example, with groups A (no children) and B (children b1, b2), the add order is b2,
        // b1, A. Each insert at slot 0 then leaves A, b1, b2 in list order.
        for (int i = groups.size() - 1; i >= 0; i--) {
            CheatGroupBean group = groups.get(i);
            // A null group is skipped and gets no instruction count.
            if (group == null) {
                continue;
            }
            // A group with children adds only its children, never its own code, and children
            // always go in as non-custom.
            if (group.haveChildren()) {
                List<CheatChildBean> children = group.getChildren();
                for (int j = children.size() - 1; j >= 0; j--) {
                    addCheat(children.get(j), children.get(j).getDesc(), children.get(j).getCheatCode(), false);
                }
            } else {
                addCheat(group, group.getDesc(), group.getCheatCode(), group.isCustom());
            }
        }
    }

    private void addCheat(CheatBaseBean bean, String desc, String code, boolean isCustom) {
        // A null code is passed on as an empty string, so neither the comma replace nor the
        // provider receives null.
        String content = code == null ? "" : code;
        // A custom cheat is stored comma-joined; the pro branch splits on newlines.
        CheatAddResult result = OperateManager.getCheatProvider().addCheat(desc, isCustom ? content.replace(',', '\n') : content, isCustom);
        bean.setNumberOfInstructions(result.isSuccess() ? result.getNumberOfInstructions() : 0);
    }
}

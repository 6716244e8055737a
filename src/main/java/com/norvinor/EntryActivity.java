/*
 * Entry screen that asks for storage permissions and decrypted data, checks that the game file
 * exists, loads cheat data, then starts MainActivity with the stored game path.
 */
package com.norvinor;

import android.Manifest;
import android.content.Intent;

import com.norvinor.library.EntryAbsActivity;
import com.norvinor.library.OperateManager;
import com.elreto.fceux2.MainActivity;

import java.io.File;

public class EntryActivity extends EntryAbsActivity {

    @Override
    public String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }


    @Override
    public boolean shouldDecryptData() {
        return true;
    }

    @Override
    public void onDataReady(String dataPath, boolean isLocal) {
        // A missing file stops here, so fetchCheatData is never reached.
        if (!new File(dataPath).exists()) {
            showErrorAndExit("游戏文件不存在");
            return;
        }
        fetchCheatData();
    }

    @Override
    public void onEntryReady() {
        Intent intent = new Intent(this, MainActivity.class);
        // The path comes from OperateManager.gameDataPath, not from the dataPath passed to
        // onDataReady.
        intent.putExtra(MainActivity.extraFilePath, OperateManager.gameDataPath);
        // If MainActivity already exists in the task, the activities above it are cleared instead
        // of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}

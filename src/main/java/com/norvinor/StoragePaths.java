/*
 * Builds the app folder under external storage at Android/data/<package>, creating it if needed
 * and returning the path even if mkdirs fails.
 */
package com.norvinor;

import android.os.Environment;

import com.norvinor.library.App;

import java.io.File;

public class StoragePaths {

    /**
     * 获取外部存储中的应用数据目录，不存在时创建
     */
    public static String getDataDirectory() {
        String directory = Environment.getExternalStorageDirectory() + "/Android/data/" + App.getInstance().getPackageName();
        File file = new File(directory);
        file.mkdirs();
        return directory;
    }

}

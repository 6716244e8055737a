/*
 * Helps the user get a separate market app installed and supplies the ROM file the app needs. When
 * the market package is missing, checkMarketAndPrompt or showStartPopup asks the user, and
 * confirming calls downloadApk, which fetches the APK into the cache directory behind a progress
 * dialog. On success it calls installApk, which builds the installer intent through
 * createInstallIntent. extractRomAsset copies the ROM named in the asset config file into the same
 * cache directory. A launch counter and a "don't remind me" flag live in the default shared
 * preferences; showStartPopup only reads the counter, which rises only through
 * incrementStartCount.
 */
package com.norvinor.library.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.norvinor.LayoutRes;
import com.norvinor.StringIds;
import com.norvinor.ViewIds;
import com.norvinor.library.App;
import com.norvinor.library.OperateManager;
import com.norvinor.library.netWork.RequestHelper;
import com.norvinor.library.popup.DownloadProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ApkUtils {

    /**
     * Returns true at once if the market package is present. Otherwise it shows a dialog on the
     * operate callback's view, whose confirm button starts downloadApk, and returns false, so
     * callers should stop their action on false. With no callback or no view it returns false
     * without any prompt.
     */
    public static boolean checkMarketAndPrompt() {
        if (isMarketInstalled()) {
            return true;
        }
        if (OperateManager.getOperateCallback() != null) {
            View parentView = OperateManager.getOperateCallback().getView();
            if (parentView != null) {
                DialogUtils.showDialog(parentView, StringIds.no_market_tip, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The clicked view's context becomes both the progress dialog's context
                        // and the OkGo cancel tag inside downloadApk.
                        ApkUtils.downloadApk(view.getContext());
                    }
                }, null);
            }
        }
        return false;
    }

    /**
     * Shows the prompt only when the recorded start count is 6 or more, the market is absent and
     * the user has not opted out. The opt-out is saved in the dismiss listener, so a ticked box is
     * recorded whether the dialog closes via cancel, confirm, back or an outside touch.
     */
    public static void showStartPopup(final Context context) {
        if (getStartCount() <= 5 || isMarketInstalled() || isDownloadTipDisabled()) {
            return;
        }
        View contentView = View.inflate(context, LayoutRes.pop_start_num_download, null);
        final CheckBox checkBox = contentView.findViewById(ViewIds.cb_not_tip);
        Button btnCancel = contentView.findViewById(ViewIds.btn_cancel);
        Button btnConfirm = contentView.findViewById(ViewIds.btn_confirm);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (checkBox.isChecked()) {
                    disableDownloadTip();
                }
            }
        });
        // The dialog returned here is captured for the button listeners below; dismissing it is
        // what runs the opt-out check.
        final Dialog dialog = builder.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            WindowManager.LayoutParams params = window.getAttributes();
            float maxWidth;
            float ratio;
            // The width is a fraction of the screen: 80% of the shorter side in portrait, 50% of
            // the longer side in landscape. For example, a 1080x1920 screen gives 864 px in
            // portrait and 960 px in landscape.
            if (ScreenUtils.isPortrait()) {
                maxWidth = ScreenUtils.getMinScreenSide();
                ratio = 0.8f;
            } else {
                maxWidth = ScreenUtils.getMaxScreenSide();
                ratio = 0.5f;
            }
            params.width = (int) (maxWidth * ratio);
            window.setAttributes(params);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the progress dialog's listener, this dialog's dismiss listener cancels no
                // requests, so dismissing right after starting the download leaves the download
                // running.
                downloadApk(context);
                dialog.dismiss();
            }
        });
    }

    /**
     * Takes the ROM name from the config and uses it both as an asset path and as a path relative
     * to the cache directory. The asset is copied only once; later calls return the existing copy
     * without opening the asset. Returns null if the config names no ROM, no asset manager is
     * available or the copy throws.
     */
    public static String extractRomAsset() {
        String[] config = readRomConfig();
        String path = config[1];
        if (path == null) {
            return null;
        }
        File file = new File(getCacheDirPath(), path);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        // The ROM name may contain subfolders, so the parent directories must exist before
        // FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        try {
            AssetManager assetManager = App.getContext().getAssets();
            if (assetManager != null) {
                try (InputStream inputStream = assetManager.open(path);
                     FileOutputStream outputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                }
                // Reached only after try-with-resources has closed both streams, so the returned
                // path points at a complete copy.
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy would pass the exists check above on the next call.
            file.delete();
        }
        return null;
    }

    /**
     * Returns a two-element array {emuId, romName}, and either element may be null. Only the first
     * two lines count: the first must contain "EmuId=" and the second "RomFileName=". The key text
     * is removed and the rest trimmed, so "RomFileName= games/a.zip " gives "games/a.zip". A
     * missing file or a single line yields {null, null}.
     */
    public static String[] readRomConfig() {
        List<String> configList = new ArrayList<>();
        AssetManager assetManager = App.getContext().getAssets();
        try {
            InputStream inputStream = assetManager.open("config.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                configList.add(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String emuId = null;
        String romName = null;
        if (configList.size() >= 2) {
            String config = configList.get(0);
            if (config.contains("EmuId=")) {
                // replace removes every occurrence of the key, not only a leading one.
                emuId = config.replace("EmuId=", "").trim();
            }
            config = configList.get(1);
            if (config.contains("RomFileName=")) {
                romName = config.replace("RomFileName=", "").trim();
            }
        }
        return new String[]{emuId, romName};
    }

    /**
     * Uses the external cache when storage is mounted and that directory resolves, and the
     * internal cache otherwise. Downloads and extracted ROMs both land here, so the location can
     * change between runs if storage availability changes.
     */
    public static String getCacheDirPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && App.getContext().getExternalCacheDir() != null) {
            return App.getContext().getExternalCacheDir().getPath();
        } else {
            return App.getContext().getCacheDir().getPath();
        }
    }

    private static SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public static int getStartCount() {
        return getDefaultPrefs().getInt("start_num", 0);
    }

    /**
     * showStartPopup compares this stored count with its threshold; nothing in this class calls
     * this method itself.
     */
    public static void incrementStartCount() {
        int startCount = getStartCount();
        getDefaultPrefs().edit().putInt("start_num", startCount + 1).apply();
    }

    private static boolean isDownloadTipDisabled() {
        return getDefaultPrefs().getBoolean("no_download_tip", false);
    }

    private static void disableDownloadTip() {
        getDefaultPrefs().edit().putBoolean("no_download_tip", true).apply();
    }

    /**
     * Returns false for a null or empty name without querying. Otherwise the package counts as
     * installed exactly when getPackageInfo succeeds; NameNotFoundException is logged and treated
     * as absent.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Shows a progress dialog that back presses and outside touches cannot close, so only onFinish
     * dismisses it. The download request is tagged with the context; the dismiss listener cancels
     * that tag, which stops the transfer if the dialog is closed before the request ends.
     */
    private static void downloadApk(final Context context) {
        final DownloadProgressDialog dialog = new DownloadProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OkGo.getInstance().cancelTag(context);
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            WindowManager.LayoutParams params = window.getAttributes();
            float maxWidth;
            float ratio;
            if (ScreenUtils.isPortrait()) {
                maxWidth = ScreenUtils.getMinScreenSide();
                ratio = 0.8f;
            } else {
                maxWidth = ScreenUtils.getMaxScreenSide();
                ratio = 0.5f;
            }
            params.width = (int) (maxWidth * ratio);
            window.setAttributes(params);
        }

        String url = RequestHelper.marketDownloadUrl;
        RequestHelper.get(url, context)
                .headers("Referer", "http://www.appstore.example/")
                .execute(new FileCallback(getCacheDirPath(), "") {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        File file = response.body();
                        if (file != null) {
                            installApk(file);
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        ToastUtils.showToast(StringIds.download_error);
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // fraction is scaled to a whole percentage; for example, 0.375 becomes 37
                        // after truncation.
                        dialog.setProgress((int) (progress.fraction * 100));
                    }
                });
    }

    /**
     * Returns silently if the file is missing. Below Android N it uses a file URI; from N on it
     * uses a FileProvider content URI under the "<package>.provider" authority, which must match
     * the provider declared for the app. The installer is started from the application context,
     * which is why the intent needs the new-task flag.
     */
    public static void installApk(File file) {
        if (!file.exists()) {
            return;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            String authority = App.getContext().getPackageName() + ".provider";
            uri = FileProvider.getUriForFile(App.getContext(), authority, file);
        }
        Intent intent = createInstallIntent(uri);
        if (intent == null) {
            return;
        }
        App.getContext().startActivity(intent);
    }

    /**
     * Returns null for a null URI. On N and later, setFlags installs the read grant, replacing any
     * earlier flags, and addFlags then adds FLAG_ACTIVITY_NEW_TASK, so both flags survive.
     */
    public static Intent createInstallIntent(Uri uri) {
        if (uri == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Checks for one fixed package name; both prompts and checkMarketAndPrompt depend on this
     * result.
     */
    public static boolean isMarketInstalled() {
        return isPackageInstalled(App.getContext(), "com.norvinor.market");
    }
}

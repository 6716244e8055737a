/*
 * On application start, builds one OperateConfig from a landscape layout and a portrait layout,
 * registers the menu entries, and installs a cheat provider that passes codes to native GL2JNILib
 * calls. addCheat splits a code into lines and the value on each line into two-character chunks.
 * It adds one native slot per chunk at consecutive addresses made by offsetHex. The slot count it
 * returns is what notifyCheatChanged and removeCheat later receive as instructionCount.
 */
package com.norvinor;

import com.norvinor.library.App;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.BurstOperateButtonBean;
import com.norvinor.library.bean.CheatAddResult;
import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.bean.ClickOperateButtonBean;
import com.norvinor.library.bean.Menu;
import com.norvinor.library.bean.OperateConfig;
import com.norvinor.library.bean.RockerOperateButtonBean;
import com.norvinor.library.cheat.BaseCheatManager;
import com.norvinor.library.util.LogUtils;
import com.norvinor.library.util.ScreenUtils;
import com.norvinor.nes_25251.R;
import com.elreto.fceux.GL2JNILib;

import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyApp extends App {


    @Override
    public void onCreate() {
        super.onCreate();
        setupOperate();
    }

    /**
     * 设置操作相关配置项
     */
    private void setupOperate() {
        OperateManager.setDebug(false);
        // The landscape builder is created first because it holds the button set, rocker type and
        // handle map; configurePortrait only adds portrait positions to that same builder before
        // build.
        OperateConfig.Builder builder = buildLandscapeConfig();
        configurePortrait(builder);

        OperateManager.setConfig(builder.build(),
                Menu.FAST_SNAP,
                Menu.FAST_CHEAT,
                Menu.FAST_ORIENTATION,
                Menu.FAST_ARCHIVE,
                Menu.BOTTOM_RELOAD,
                Menu.BOTTOM_SETTING,
                Menu.BOTTOM_OPERATE,
                Menu.BOTTOM_HANDLE,
                Menu.BOTTOM_SOUND,
                Menu.BOTTOM_SHAKE,
                Menu.BOTTOM_EXIT);

        OperateManager.setCheatProvider(new BaseCheatManager() {
            /**
             * 金手指开关回调
             */
            @Override
            public void notifyCheatChanged(int groupId, int childId, int locationIndex, int instructionCount, boolean enable, boolean isGroup) {
                // One cheat covers instructionCount consecutive native slots starting at
                // locationIndex. This matches the slotCount that addCheat returns.
                for (int i = 0; i < instructionCount; i++) {
                    int slot = locationIndex + i;
                    LogUtils.logDebug("MyApp", "开关金手指" + slot + ":" + GL2JNILib.setCheatEnabled(slot, enable ? 1 : 0));
                }
            }

            /**
             * 添加作弊码
             */
            @Override
            public CheatAddResult addCheat(String title, String code, boolean isPro) {
                // Non-pro codes are comma-separated and sent with isEncry 1; pro codes are one per
                // line and sent with 0.
                int isEncry = 1;
                if (isPro) {
                    isEncry = 0;
                }
                int slotCount = 0;
                String[] lines;
                if (isPro) {
                    // Upper-casing lets lower-case input match the regex's A-F class and
                    // offsetHex's upper-case digit table.
                    lines = code.toUpperCase().trim().split("\\n");
                } else {
                    lines = code.toUpperCase().trim().split(",");
                }
                // Group 1 is a 3–4 digit hex address, the optional group 3 is a 1–2 character type
                // ("-1" when absent), and group 4 is a value of up to 8 characters.
                String pattern = "([A-F0-9]{3,4})(-([A-Z0-9]{1,2}))?-([A-Z0-9]{1,8})";
                Pattern p = Pattern.compile(pattern);
                StringBuilder codeOriginalText = new StringBuilder();
                for (String line : lines) {
                    Matcher matcher = p.matcher(line);
                    // 是否符合格式,是则处理
                    if (matcher.matches()) {
                        // On a match, groups 1 and 4 always take part, so only group 3 can be
                        // null; for example, 645D-7F gives address 645D, type -1 and value 7F.
                        String address = matcher.group(1) == null ? "" : matcher.group(1);
                        String value = matcher.group(4) == null ? "" : matcher.group(4);
                        String type = matcher.group(3) == null ? "-1" : matcher.group(3);
                        // 位数
                        int end = value.length();
                        int k = 0;
                        // The value is used two characters at a time from its end, and each chunk
                        // goes to address + k. For 1234 at 645D, 34 goes to 645D and 12 to 645E,
                        // so k becomes 2; an odd value such as 123 ends with the single character
                        // 1 at the second address.
                        while (end > 0) {
                            // addCheat2 must return 1 for every chunk; any other result starts the
                            // rollback.
                            if (GL2JNILib.addCheat2(title, offsetHex(address, k), value.substring(Math.max(end - 2, 0), end), type, isEncry) != 1) {
                                // After a native rejection, deleteCheat(0) is called once for each
                                // slot this call has already added (earlier lines and this one).
                                for (int i = 0; i < slotCount + k; i++) {
                                    GL2JNILib.deleteCheat(0);
                                }
                                return new CheatAddResult(false);
                            }
                            k++;
                            end -= 2;
                        }
                        // Only lines that fully succeeded are appended, so the joined text reads
                        // like 645D-7F,645E-96.
                        codeOriginalText.append(line);
                        codeOriginalText.append(",");
                        // k now equals the number of slots this line added.
                        slotCount += k;
                    } else {
                        // A single malformed line fails the whole call and removes the earlier lines' slots.
                        for (int i = 0; i < slotCount; i++) {
                            GL2JNILib.deleteCheat(0);
                        }
                        return new CheatAddResult(false);
                    }
                }
                // 去除结尾的 ,
                int lastIndex = codeOriginalText.lastIndexOf(",");
                if (lastIndex != -1) {
                    codeOriginalText.replace(lastIndex, codeOriginalText.length(), "");
                }
                LogUtils.logDebug("MyApp", "添加金手指：" + title + "---" + codeOriginalText.toString() + "---" + slotCount);
                // slotCount is the total number of native slots across all lines.
                return new CheatAddResult(true, title, codeOriginalText.toString(), slotCount, null);
            }

            // locationIndex is not advanced, so both native calls get the same index on each of
            // the instructionCount passes; true is returned without checking their results.
            @Override
            public boolean removeCheat(int groupId, int locationIndex, int instructionCount) {
                // 关闭并删除 locationIndex 位置上的金手指，共 instructionCount 次
                for (int i = 0; i < instructionCount; i++) {
                    GL2JNILib.setCheatEnabled(locationIndex, 0);
                    GL2JNILib.deleteCheat(locationIndex);
                }
                return true;
            }

            @Override
            public String getCodeHint() {
                return "输入作弊码内容,格式：XXXX-XX-XX或者XXXX-XX\n多条换行显示例如：\n645D-7F\n645E-96";
            }


            // saveCheatData stores nothing and toCheatText returns null.
            @Override
            public void saveCheatData(String cheatText, CheatDataBean cheatData) {
            }

            @Override
            public String toCheatText(CheatDataBean cheatData) {
                return null;
            }

        });
    }

    /**
     * 配置竖屏摇杆摇杆按键
     */
    private void configurePortrait(OperateConfig.Builder builder) {
        // Portrait takes width from the shorter side and uses a 6 dp margin, with two-margin gaps
        // between A/B and X/Y; SELECT and START sit 15 margins plus their own height above the
        // rocker top.
        int width = ScreenUtils.getMinScreenSide();
        int height = ScreenUtils.getMaxScreenSide();
        int margin = ScreenUtils.dpToPx(6);
        int keySizeWidth = ScreenUtils.dpToPx(BurstOperateButtonBean.DEFAULT_SIZE_DP);
        int startHeight = ScreenUtils.dpToPx(ClickOperateButtonBean.DEFAULT_HEIGHT_DP);
        int rockerSize = ScreenUtils.dpToPx(RockerOperateButtonBean.DEFAULT_SIZE_DP);
        int rightX = width - keySizeWidth - margin;
        // At density 1: rightX = width - 71 and leftX = rightX - 77.
        int leftX = rightX - keySizeWidth - margin * 2;
        int keyY = height - keySizeWidth - margin * 2;
        int rockerY = height - margin - rockerSize;

        // LinkedHashSet keeps insertion order, so the buttons stay in the order SELECT, START, A,
        // B, X, Y.
        LinkedHashSet<ClickOperateButtonBean> buttonSet = new LinkedHashSet<>();
        buttonSet.add(new ClickOperateButtonBean("SELECT", margin, rockerY - startHeight - margin * 15, R.drawable.button_select, R.drawable.button_select_press));
        buttonSet.add(new ClickOperateButtonBean("START", width - ScreenUtils.dpToPx(ClickOperateButtonBean.DEFAULT_WIDTH_DP) - margin, rockerY - startHeight - margin * 15, R.drawable.button_start, R.drawable.button_start_press));
        buttonSet.add(new BurstOperateButtonBean("A", rightX, keyY, R.drawable.button_a, R.drawable.button_a_press, false));
        buttonSet.add(new BurstOperateButtonBean("B", leftX, keyY, R.drawable.button_b, R.drawable.button_b_press, false));
        // X and Y reuse the A and B columns, one key height and two margins higher; the last flag
        // is true only for these two.
        buttonSet.add(new BurstOperateButtonBean("X", rightX, keyY - keySizeWidth - margin * 2, R.drawable.button_x, R.drawable.button_x_press, true));
        buttonSet.add(new BurstOperateButtonBean("Y", leftX, keyY - keySizeWidth - margin * 2, R.drawable.button_y, R.drawable.button_y_press, true));
        builder.setPortraitButtons(buttonSet).setPortRockerX(margin).setPortRockerY(rockerY);
    }

    private OperateConfig.Builder buildLandscapeConfig() {
        // Landscape swaps the sides: width is the longer screen side and height the shorter one,
        // and a single 16 dp margin separates the keys, so leftX = width - 2 keys - 2 margins.
        int width = ScreenUtils.getMaxScreenSide();
        int height = ScreenUtils.getMinScreenSide();
        int margin = ScreenUtils.dpToPx(16);
        int keySizeWidth = ScreenUtils.dpToPx(BurstOperateButtonBean.DEFAULT_SIZE_DP);
        int startWidth = ScreenUtils.dpToPx(ClickOperateButtonBean.DEFAULT_WIDTH_DP);
        int startHeight = ScreenUtils.dpToPx(ClickOperateButtonBean.DEFAULT_HEIGHT_DP);
        int rockerSize = ScreenUtils.dpToPx(RockerOperateButtonBean.DEFAULT_SIZE_DP);
        int rightX = width - keySizeWidth - margin;
        int leftX = rightX - keySizeWidth - margin;
        int keyY = height - keySizeWidth - margin;
        int rockerY = height - margin - rockerSize;

        LinkedHashSet<ClickOperateButtonBean> buttonSet = new LinkedHashSet<>();
        // SELECT sits at the left margin and START at the right edge, both at rockerY -
        // startHeight - 3 margins.
        buttonSet.add(new ClickOperateButtonBean("SELECT", margin, rockerY - startHeight - margin * 3, R.drawable.button_select, R.drawable.button_select_press));
        buttonSet.add(new ClickOperateButtonBean("START", width - startWidth - margin, rockerY - startHeight - margin * 3, R.drawable.button_start, R.drawable.button_start_press));
        buttonSet.add(new BurstOperateButtonBean("A", rightX, keyY, R.drawable.button_a, R.drawable.button_a_press, false));
        buttonSet.add(new BurstOperateButtonBean("B", leftX, keyY, R.drawable.button_b, R.drawable.button_b_press, false));
        buttonSet.add(new BurstOperateButtonBean("X", rightX, keyY - keySizeWidth - margin, R.drawable.button_x, R.drawable.button_x_press, true));
        buttonSet.add(new BurstOperateButtonBean("Y", leftX, keyY - keySizeWidth - margin, R.drawable.button_y, R.drawable.button_y_press, true));
        // Only this builder sets the rocker type, handle map and player count; the portrait pass
        // adds positions only.
        return new OperateConfig.Builder(buttonSet, RockerOperateButtonBean.CLASSIC)
                .setHandleMap(ButtonKeys.getButtonIds(), ButtonKeys.getButtonLabels(), ButtonKeys.getKeyMap())
                .setSupportPlayerNum(2)
                .setLandRockerX(margin)
                .setLandRockerY(rockerY).setClassicRockerCallbackRatio(0.2f)
                .setAlpha(0.6f);
    }

    /**
     * Adds offset to an upper-case hex string, starting at the last digit and carrying into higher
     * ones. Digits left of where the carry stops are copied unchanged, and the string grows only
     * on overflow: 645D+1 = 645E, 64FF+1 = 6500, FF+1 = 100. Any character outside 0-9 and A-F
     * makes it return an error message instead of hex.
     */
    public static String offsetHex(String hex16, int offset) {
        int flag = 1;
        String hex = "";
        char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int len = hex16.length();
        int thisFlagValue;
        for (int i = len - 1; flag != 0 && i >= 0; i--) {
            char hex16_indexChar = hex16.charAt(i);// 获取当前位字符（上面）
            int hex16_indexVal = indexOfChar(hexChar, hex16_indexChar);// 获取在数组中的值
            if (hex16_indexVal == -1) {// 异常判断
                return "所传的字符串参数非法！";
            }
            // After the first digit, offset holds the carry passed into each higher digit.
            thisFlagValue = hex16_indexVal + offset;
            if (thisFlagValue < 16) {// 无进位
                hex = hexChar[thisFlagValue] + hex;// 得出当前位的结果
                hex = hex16.substring(0, i) + hex;// 得出进位后的最终结果
                flag = 0;
            } else {// 有进位
                hex = hexChar[(thisFlagValue % 16)] + hex;//当前位的结果
                offset = thisFlagValue / 16;// 计算进位值
            }
        }
        // Runs only when every digit carried, and prepends the leftover carry in base 16.
        while (flag != 0) {
            if (offset < 16) {
                hex = hexChar[offset] + hex;
                flag = 0;
            } else {
                hex = hexChar[(offset % 16)] + hex;
                offset = offset / 16;
            }
        }
        return hex;
    }

    /**
     * Linear search that returns -1 when a is absent, which offsetHex treats as invalid input.
     */
    public static int indexOfChar(char[] charArray, char a) {// 查找字符a在字符数组中的下标值
        int len = charArray.length;
        for (int i = 0; i < len; i++) {
            if (charArray[i] == a) {
                return i;
            }
        }
        return -1;
    }
}

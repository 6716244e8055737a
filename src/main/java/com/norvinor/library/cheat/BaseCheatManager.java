/*
 * Supplies the file-based parts of CheatOperations: cheat file locations beside the game data,
 * loading parsed cheat data from JSON, and editing the custom cheat text line by line. Subclasses
 * supply the rest, such as toggling cheats and saving data.
 */
package com.norvinor.library.cheat;

import android.text.TextUtils;

import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.listener.CheatOperations;
import com.norvinor.library.util.FileUtils;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 作弊数据管理基类
 */
public abstract class BaseCheatManager implements CheatOperations {

    @Override
    public String getCheatJsonPath() {
        // Both files sit in the parent directory of OperateManager.gameDataPath as hidden
        // dot-files.
        return new File(OperateManager.gameDataPath).getParent() + "/.cheat_json.aiwu";
    }

    @Override
    public String getCustomCheatPath() {
        return new File(OperateManager.gameDataPath).getParent() + "/.cheat_custom.aiwu";
    }

    @Override
    public CheatDataBean loadCheatData() {
        String content = FileUtils.readText(getCheatJsonPath());
        // A null or empty read gives null rather than an empty bean.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        return JSON.parseObject(content, CheatDataBean.class);
    }

    @Override
    public void writeText(String filePath, String content) {
        FileUtils.writeText(filePath, content);
    }

    @Override
    public void prependCheat(String filePath, String name, String value) {
        // Each cheat is one line of the form C name#value; a null read writes the new line alone.
        String newContent = "C " + name + "#" + value + "\n";
        String oldContent = FileUtils.readText(filePath);
        FileUtils.writeText(filePath, oldContent != null ? newContent + oldContent : newContent);
    }

    @Override
    public void removeCheatLines(String filePath, List<Integer> lineIndexes) {
        String content = FileUtils.readText(filePath);
        if (content != null) {
            // Lines are split once from the text as read, so indexes refer to the original file
            // and earlier removals do not shift them. Each removal deletes the first remaining
            // line with the same text, so among duplicate lines the earliest copy goes.
            String[] items = content.split("\n");
            for (Integer lineIndex : lineIndexes) {
                if (lineIndex < items.length) {
                    // 整行连同换行一起删除；行内容按字面匹配，不当作正则
                    content = content.replaceFirst("(?m)^" + Pattern.quote(items[lineIndex]) + "(\n|$)", "");
                }
            }

            FileUtils.writeText(filePath, content);
        }
    }
}

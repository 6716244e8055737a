package com.norvinor.library.listener;

import com.norvinor.library.bean.CheatAddResult;
import com.norvinor.library.bean.CheatDataBean;

import java.util.List;

/**
 * 作弊代码提供者
 */
public interface CheatOperations {

    /**
     * 读取已解析的作弊数据
     */
    CheatDataBean loadCheatData();

    /**
     * 启用或停用作弊代码
     *
     * @param groupId          组位置
     * @param childId          子项位置，由组开关触发时为-1
     * @param locationIndex    作弊码起始行下标
     * @param instructionCount 作弊码行数
     * @param enable           是否启用
     * @param isGroup          是否由组开关触发
     */
    void notifyCheatChanged(int groupId, int childId, int locationIndex, int instructionCount, boolean enable, boolean isGroup);

    /**
     * Turns off and deletes a cheat's native slots. Takes the same group and start-line indexes and
     * instruction count as notifyCheatChanged.
     */
    boolean removeCheat(int groupId, int locationIndex, int instructionCount);

    /**
     * @return 作弊码输入格式提示
     */
    String getCodeHint();

    /**
     * @return 作弊数据 json 文件路径
     */
    String getCheatJsonPath();

    /**
     * @return 自定义作弊文件路径
     */
    String getCustomCheatPath();

    /**
     * 保存作弊数据
     */
    void saveCheatData(String cheatText, CheatDataBean cheatData);

    /**
     * 将文本写入文件
     */
    void writeText(String filePath, String content);

    /**
     * 添加作弊代码到最上面
     */
    void prependCheat(String file, String name, String code);

    /**
     * 删除指定下标的作弊代码行
     *
     * @param lineIndexes 行下标
     */
    void removeCheatLines(String file, List<Integer> lineIndexes);

    /**
     * Adds one cheat from a title and its code text. The result reports the outcome.
     */
    CheatAddResult addCheat(String title, String code, boolean isCustom);

    /**
     * Builds the text form of the given parsed cheat data.
     */
    String toCheatText(CheatDataBean item);

}

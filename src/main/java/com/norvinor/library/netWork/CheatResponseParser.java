/*
 * Turns a cheat-lookup response into a BaseBean holding a CheatDataBean, merging the cheats stored
 * at the local cheat path ahead of the server's cheat text. The JSON envelope supplies the code,
 * message, ROM name and game name, and the combined text is parsed line by line into a list of
 * cheat groups. Any parse failure is caught, so the caller gets null instead of an exception.
 */
package com.norvinor.library.netWork;

import android.text.TextUtils;

import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.CheatChildBean;
import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.bean.CheatGroupBean;
import com.norvinor.library.util.FileUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.AbsCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 自定义Response转换器
 */
public abstract class CheatResponseParser extends AbsCallback<BaseBean<CheatDataBean>> {
    @Override
    public BaseBean<CheatDataBean> convertResponse(Response response) {
        // Stays null until every step succeeds, so any exception below makes the method return
        // null.
        BaseBean<CheatDataBean> bean = null;
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        try {
            String jsonStr = body.string();
            JSONObject jsonObject = JSON.parseObject(jsonStr);
            // Reads the envelope fields; a missing "Data" object makes the data lookups below
            // throw, so the result is null.
            int code = jsonObject.getIntValue("Code");
            String message = jsonObject.getString("Message");
            JSONObject data = jsonObject.getJSONObject("Data");
            String romName = data.getString("RomName");
            String gameName = data.getString("GameName");
            String cheatCode = data.getString("Cheat");
            // Local cheats come first so their lines keep indexes 0 to localLineCount-1 in the
            // combined text. For example, a 2-line local file plus 5 server lines gives indexes 0
            // and 1 as local.
            String localCheat = FileUtils.readText(OperateManager.getInstance().getCheatPath());
            int localLineCount = 0;
            if (!TextUtils.isEmpty(localCheat)) {
                cheatCode = localCheat + '\n' + cheatCode;
                localLineCount = localCheat.split("\\n").length;
            }
            List<CheatGroupBean> list = new ArrayList<>();
            String[] lines = cheatCode.split("\\n");
            CheatGroupBean groupBean = null;
            List<CheatChildBean> childList = null;
            // True between a "D " line and the next "E" line; it decides whether a "C " line
            // becomes a child or a top-level entry.
            boolean inGroup = false;
            for (int i = 0; i < lines.length; i++) {
                String item = lines[i];
                if (item.startsWith("C ")) {
                    if (inGroup) {
                        // Splits only at the last '#', because the lookahead allows no '#' after
                        // the match.
                        String[] split = item.split("#(?=[^#]*$)");
                        String itemChildName = split[0].replace("C ", "");
                        // Text after the last '#' is the code, so a name may hold '#'. A line with
                        // no '#' throws here and the whole parse returns null.
                        String childCheat = split[1];
                        childList.add(new CheatChildBean(itemChildName, childCheat));
                    } else {
                        String[] split = item.split("#(?=[^#]*$)");
                        String itemChildName = split[0].replace("C ", "");
                        String childCheat = split[1];
                        // A standalone cheat is flagged as local when its index falls inside the
                        // prepended local block.
                        list.add(new CheatGroupBean(itemChildName, childCheat, i < localLineCount));
                    }
                } else if (item.startsWith("D ")) {
                    // Each "D " line starts a fresh group and child list; the group joins the
                    // result only when its "E" line arrives.
                    groupBean = new CheatGroupBean();
                    groupBean.setDesc(item.replace("D ", ""));
                    childList = new ArrayList<>();
                    groupBean.setChildren(childList);
                    inGroup = true;
                } else if (item.startsWith("E")) {
                    list.add(groupBean);
                    inGroup = false;
                }
            }
            CheatDataBean cheatData = new CheatDataBean();
            cheatData.setRomName(romName);
            cheatData.setGameName(gameName);
            cheatData.setCheatList(list);
            bean = new BaseBean<>();
            bean.setCode(code);
            bean.setMessage(message);
            bean.setData(cheatData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

}

/*
 * Top-level cheat record for one game: its game and ROM names and an ordered list of cheat groups,
 * which starts empty rather than null.
 */
package com.norvinor.library.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheatDataBean implements Serializable {
    private String gameName;
    private String romName;
    private List<CheatGroupBean> cheatList = new ArrayList<>();

    public List<CheatGroupBean> getCheatList() {
        return cheatList;
    }

    public String getGameName() {
        return gameName;
    }

    public String getRomName() {
        return romName;
    }

    /**
     * Replaces the list reference outright; passing null removes the empty default.
     */
    public void setCheatList(List<CheatGroupBean> cheatList) {
        this.cheatList = cheatList;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setRomName(String romName) {
        this.romName = romName;
    }
}

/*
 * Carries the outcome of adding a cheat: a success flag, plus the description, the code text, a
 * joiner string for the code and a count of instructions. The one-argument constructor sets only
 * the flag and leaves every string null. The four-argument constructor keeps the instruction count
 * at its default of 1.
 */
package com.norvinor.library.bean;

/**
 * 金手指 - 添加返回
 */
public class CheatAddResult {

    private boolean success;
    /**
     * Stays 1 unless the five-argument constructor or the setter replaces it.
     */
    private int numberOfInstructions = 1;
    private String desc;
    private String cheatCode;
    /**
     * Stored as given; nothing here uses it to split or join the code.
     */
    private String codeJoiner;

    public CheatAddResult(boolean success) {
        this.success = success;
    }

    public CheatAddResult(boolean success, String desc, String cheatCode, String codeJoiner) {
        this.success = success;
        this.desc = desc;
        this.cheatCode = cheatCode;
        this.codeJoiner = codeJoiner;
    }

    public CheatAddResult(boolean success, String desc, String cheatCode, int numberOfInstructions, String codeJoiner) {
        this.success = success;
        this.desc = desc;
        this.cheatCode = cheatCode;
        this.numberOfInstructions = numberOfInstructions;
        this.codeJoiner = codeJoiner;
    }

    public String getCheatCode() {
        return cheatCode;
    }

    public String getCodeJoiner() {
        return codeJoiner;
    }

    public String getDesc() {
        return desc;
    }

    public int getNumberOfInstructions() {
        return numberOfInstructions;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCheatCode(String cheatCode) {
        this.cheatCode = cheatCode;
    }

    public void setCodeJoiner(String codeJoiner) {
        this.codeJoiner = codeJoiner;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setNumberOfInstructions(int numberOfInstructions) {
        this.numberOfInstructions = numberOfInstructions;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}

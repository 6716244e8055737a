/*
 * Holds an instruction count, defaulting to 1, that cheat groups and children inherit.
 */
package com.norvinor.library.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 金手指 - 基础Bean
 */
public class CheatBaseBean {

    /**
     * Left out of fastjson serialization, so JSON written from a bean never holds the count.
     */
    @JSONField(serialize = false)
    private int numberOfInstructions = 1;

    public int getNumberOfInstructions() {
        return numberOfInstructions;
    }

    public void setNumberOfInstructions(int numberOfInstructions) {
        this.numberOfInstructions = numberOfInstructions;
    }
}

/*
 * Models the on-screen rocker as a button bean that also records a rocker type: CLASSIC, CROSS or
 * NULL, where NULL tells OperateConfig.Builder to add no rocker.
 */
package com.norvinor.library.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 摇杆实体类
 */
public class RockerOperateButtonBean extends BaseOperateButtonBean {

    public static final int CLASSIC = 0;
    public static final int CROSS = 1;
    public static final int NULL = -1;
    public static final int DEFAULT_SIZE_DP = 150;

    private int rockerType;

    /**
     * Leaves rockerType at 0, which equals CLASSIC.
     */
    public RockerOperateButtonBean() {
    }

    /**
     * Declares no values and is kept only in source, so it marks the type parameters without
     * checking them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RockerType {
    }

    /**
     * 获取摇杆类型
     */
    @RockerType
    public int getRockerType() {
        return rockerType;
    }

    /**
     * 设置摇杆类型
     */
    public void setRockerType(@RockerType int rockerType) {
        this.rockerType = rockerType;
    }

    public RockerOperateButtonBean(int x, int y, int rockerType) {
        // Uses the fixed name "rocker" and passes DEFAULT_SIZE_DP for both width and height,
        // giving a square 150 by 150 bean.
        super("rocker", x, y, DEFAULT_SIZE_DP, DEFAULT_SIZE_DP);
        this.rockerType = rockerType;
    }

}

/*
 * Immutable record of one save slot: the constructor sets type, slot id, name, time and picture
 * path once, and only getters read them back, so changing a slot means building a new instance.
 */
package com.norvinor.library.bean;

/**
 * 存档实体类
 */
public class ArchiveBean {
    /**
     * 0 marks a row that may be overwritten and deleted; other types can only be read.
     */
    private int type;
    private int id;
    private String name;
    /**
     * Kept exactly as the string passed in; no parsing or format check happens here.
     */
    private String time;
    private String picturePath;

    public ArchiveBean(int type, int id, String name, String time, String picturePath) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.time = time;
        this.picturePath = picturePath;
    }

    public int getType() {
        return type;
    }

    /**
     * 存档槽位
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getPicturePath() {
        return picturePath;
    }
}

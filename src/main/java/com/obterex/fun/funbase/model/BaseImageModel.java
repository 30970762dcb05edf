/*
 * Mutable bean: select and selectIndex are changed in place through the setters, so every holder
 * of the same object sees the new pick state.
 */
package com.obterex.fun.funbase.model;

/**
 * One image of an album, with its pick state and its 1-based pick number.
 */
public class BaseImageModel {

    private long id;
    private String name;
    private String path;
    /**
     * These default to false and 0, so a new image is unpicked, and 0 is never one of the 1-based
     * pick numbers.
     */
    private boolean select;
    private int selectIndex;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}

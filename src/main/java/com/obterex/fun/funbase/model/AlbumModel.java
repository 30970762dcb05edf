/*
 * Immutable pair set only in the constructor; with no setters, a changed album needs a new
 * instance.
 */
package com.obterex.fun.funbase.model;

/**
 * One image album: its name and the path of its cover image.
 */
public class AlbumModel {

    private String name;
    private String cover;

    public AlbumModel(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}

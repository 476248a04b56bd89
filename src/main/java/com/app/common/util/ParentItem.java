package com.app.common.util;

/**
 * A parent row of a gallery list: the id keys its child loader, the title heads the row and
 * where is the argument of the child query.
 */
public class ParentItem {

    private int id;
    private String title;
    private String where;

    public ParentItem(int id, String title, String where) {
        this.id = id;
        this.title = title;
        this.where = where;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getWhere() {
        return where;
    }
}

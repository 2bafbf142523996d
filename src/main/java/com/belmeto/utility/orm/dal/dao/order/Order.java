/*
 * Holds one sort key, a column name and a direction, and renders it as a text fragment.
 */
package com.belmeto.utility.orm.dal.dao.order;

import java.io.Serializable;

public class Order implements Serializable {

    protected String col = null;

    protected String type = null;

    public static final String DESC = "desc";

    public static final String ASC = "asc";

    /**
     * The type is stored as given; nothing limits it to ASC or DESC.
     */
    public Order(String col, String type) {
        this.col = col;
        this.type = type;
    }


    public static Order asc(String col) {
        return new Order(col, ASC);
    }

    public static Order desc(String col) {
        return new Order(col, DESC);
    }


    public String getCol() {
        return col;
    }

    public String getType() {
        return type;
    }

    /**
     * Joins column, a space, the type and a trailing space, e.g. asc("name") gives "name asc ".
     */
    public String toOrderString() {
        return col + " " + type + " ";
    }
}

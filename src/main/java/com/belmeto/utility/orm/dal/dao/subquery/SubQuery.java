/*
 * Pairs the SQL text of a subquery with the alias of the column its result is selected as; both
 * are fixed once constructed.
 */
package com.belmeto.utility.orm.dal.dao.subquery;

import java.io.Serializable;

public class SubQuery implements Serializable {

    private String sql = null;

    private String asColName = null;


    public static final String SUBQUERY = ".$SubQuery";

    public SubQuery(String sql, String asColName) {
        this.sql = sql;
        this.asColName = asColName;
    }


    public String getSql() {
        return sql;
    }

    public String getAsColName() {
        return asColName;
    }
}

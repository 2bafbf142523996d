/*
 * Immutable pair of join text and join kind, where the kind is compared against the LEFT or NORMAL
 * constants; note that the constructor takes the text before the type.
 */
package com.belmeto.utility.orm.dal.dao.join;

import java.io.Serializable;

public class Join implements Serializable {
  public static final String LEFT = "LEFT";
  public static final String NORMAL = "NORMAL";
  private String type = null;
  private String joinString = null;

  public Join(String joinString, String type) {
    this.joinString = joinString;
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public String getJoinString() {
    return joinString;
  }
}

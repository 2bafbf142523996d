/*
 * Marker interface with no methods; it only makes every command Serializable.
 */
package com.belmeto.utility.orm.dal.module;

import java.io.Serializable;

public interface ICommand extends Serializable {


}

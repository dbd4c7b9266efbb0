/*
 * Anything SpinnerEntityAdapter can show as one line of text.
 */
package com.ralnelor.market.diarios.core.data.entities;

public interface IEntity {

	String getShortText();
}

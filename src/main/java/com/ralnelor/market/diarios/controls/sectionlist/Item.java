/*
 * Row type of the section list; isSection tells header rows from entry rows.
 */
package com.ralnelor.market.diarios.controls.sectionlist;

/**
 * A row of EntryAdapter: either a section header or an entry.
 */
public interface Item {

	boolean isSection();
}

/*
 * Immutable entry row of the section list holding a title, a subtitle and the entity it shows;
 * isSection is always false, so adapters draw it as a normal row.
 */
package com.ralnelor.market.diarios.controls.sectionlist;

/**
 * An entry row; entity is what the row stands for (a Sites when the adapter shows checks or icons).
 */
public class EntryItem implements Item {

	public final String title;
	public final String subtitle;
	public final Object entity;

	public EntryItem(String title, String subtitle, Object entity) {
		this.title = title;
		this.subtitle = subtitle;
		this.entity = entity;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}

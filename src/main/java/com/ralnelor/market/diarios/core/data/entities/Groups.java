/*
 * Region group from the web service: its id is used to request its sites, and its name is the
 * short text.
 */
package com.ralnelor.market.diarios.core.data.entities;

public class Groups implements IEntity {

	private int idGroup;
	private String name;

	public Groups(int idGroup, String name) {
		this.idGroup = idGroup;
		this.name = name;
	}

	public int getIdGroup() {
		return this.idGroup;
	}

	public String getShortText() {
		return this.name;
	}
}

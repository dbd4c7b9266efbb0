/*
 * Country from the web service; spinners show its name, and id is the service's country id.
 */
package com.ralnelor.market.diarios.core.data.entities;

public class Country implements IEntity {

	public int id;
	private String name;

	public Country(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getShortText() {
		return this.name;
	}
}

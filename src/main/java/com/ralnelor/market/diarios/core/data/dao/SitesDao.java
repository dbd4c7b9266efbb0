/*
 * Reads and writes stored Sites through the helper's ORMLite DAO. Favourites are the rows whose
 * IS_FAVOURITE column equals 1, and the sorted variant adds ORDER BY clauses to that same query.
 */
package com.ralnelor.market.diarios.core.data.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.ralnelor.market.diarios.core.data.entities.Sites;

import java.sql.SQLException;
import java.util.List;

public class SitesDao {

	private final DatabaseHelper helper;

	SitesDao(DatabaseHelper helper) {
		this.helper = helper;
	}

	private Dao<Sites, Integer> dao() throws SQLException {
		return helper.getDao(Sites.class);
	}

	public List<Sites> getAll() throws SQLException {
		return dao().queryForAll();
	}

	public Sites getById(int idSite) throws SQLException {
		return dao().queryForId(idSite);
	}

	/**
	 * Sites picked from a service list are not stored yet, so this inserts them.
	 */
	public void update(Sites site) throws SQLException {
		// createOrUpdate matches on the id: a site already stored is updated, and any other is
		// inserted.
		dao().createOrUpdate(site);
	}

	public List<Sites> getFavourites() throws SQLException {
		return favourites().query();
	}

	/**
	 * 1 by name, 2 by country, any other value by country and region; ties go by name.
	 */
	public List<Sites> getFavourites(int sortPreference) throws SQLException {
		QueryBuilder<Sites, Integer> query = favourites();
		// Preference 2 orders by country then name; 3, the default, orders by country, group name,
		// then name; 1 orders by name only.
		if (sortPreference != 1) {
			query.orderBy(Sites.ID_COUNTRY, true);
			if (sortPreference != 2) {
				query.orderBy(Sites.GROUP_NAME, true);
			}
		}
		return query.orderBy(Sites.SHORTTEXT, true).query();
	}

	private QueryBuilder<Sites, Integer> favourites() throws SQLException {
		QueryBuilder<Sites, Integer> query = dao().queryBuilder();
		// SelectArg binds the 1 as a query parameter instead of writing it into the SQL text.
		query.where().eq(Sites.IS_FAVOURITE, new SelectArg(1));
		return query;
	}
}

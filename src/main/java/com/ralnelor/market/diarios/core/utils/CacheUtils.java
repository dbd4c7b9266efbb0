/*
 * Holds four cached lists in static fields: top-ranked sites, countries, and sites and groups
 * keyed by country id. Each has a dirty flag. A getter returns null when its flag is set or the
 * SPHelper period has elapsed, so the caller reloads the data and calls the matching setter, which
 * stores a copy and clears the flag.
 */
package com.ralnelor.market.diarios.core.utils;

import android.util.SparseArray;

import com.ralnelor.market.diarios.core.data.entities.Country;
import com.ralnelor.market.diarios.core.data.entities.Groups;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;

import java.util.ArrayList;
import java.util.List;

public class CacheUtils
{

	/**
	 * All flags start true, so each getter returns null until its setter has run once.
	 */
	private static boolean dirtyTopRank = true;
	private static boolean dirtySitesByCountry = true;
	private static boolean dirtyGroupsByCountry = true;
	private static boolean dirtyCountries = true;

	private static List<Sites> topRank;
	private static SparseArray<List<Sites>> sitesByCountry;
	private static SparseArray<List<Groups>> groupsByCountry;
	private static List<Country> countries;
	public static boolean searchOnce = false;

	/**
	 * Once the period in SPHelper has elapsed, this marks all four caches dirty, empties the
	 * per-country maps and starts a new period. So a check made by any getter invalidates all the
	 * others too.
	 */
	private static boolean isTimeToClearCache()
	{

		boolean rc = false;

		if (SPHelper.isTimeToClearCache())
		{
			dirtyTopRank = true;
			dirtyCountries = true;
			dirtySitesByCountry = true;
			dirtyGroupsByCountry = true;
			sitesByCountry = null;
			groupsByCountry = null;
			SPHelper.updateTimeToClearCache();
			rc = true;
		}

		return rc;
	}

	/*
	 * Ranking Top Sites
	 */

	public static List<Sites> getTopRankingItems()
	{
		// The period check runs first, so even a clean cache returns null once the period elapses,
		// and stays null until the setter runs again.
		return isTimeToClearCache() || dirtyTopRank ? null : topRank;
	}

	public static void setTopRankingItems(List<Sites> value)
	{
		// Copied so that later changes to the caller's list do not alter the cached one.
		topRank = new ArrayList<Sites>(value);
		dirtyTopRank = false;
	}

	/*
	 * Countries with sites
	 */
	public static List<Country> getCountries()
	{
		return isTimeToClearCache() || dirtyCountries ? null : countries;
	}

	public static void setCountries(List<Country> value)
	{
		CacheUtils.countries = new ArrayList<Country>(value);
		dirtyCountries = false;
	}

	/*
	 * Newspapers
	 */
	public static List<Sites> getSitesByCountry(int idCountry)
	{
		// One flag covers the whole map, so once any country is set, an id never stored still gets
		// null from SparseArray.get; for example, getSitesByCountry(2) after only
		// setSitesByCountry(1, list).
		return isTimeToClearCache() || dirtySitesByCountry ? null : sitesByCountry.get(idCountry);
	}

	public static void setSitesByCountry(int idCountry, List<Sites> value)
	{
		// The period clear sets the map to null, so it is created again here on the next store.
		if (sitesByCountry == null)
		{
			sitesByCountry = new SparseArray<List<Sites>>();
		}

		sitesByCountry.put(idCountry, new ArrayList<Sites>(value));
		dirtySitesByCountry = false;
	}

	public static void setGroupsByCountry(int idCountry, List<Groups> value)
	{
		if (groupsByCountry == null)
		{
			groupsByCountry = new SparseArray<List<Groups>>();
		}

		groupsByCountry.put(idCountry, new ArrayList<Groups>(value));
		dirtyGroupsByCountry = false;
	}

	public static List<Groups> getGroupsByCountry(int idCountry)
	{
		return isTimeToClearCache() || dirtyGroupsByCountry ? null : groupsByCountry.get(idCountry);
	}

}

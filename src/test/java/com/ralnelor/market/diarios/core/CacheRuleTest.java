/*
 * Robolectric tests of CacheUtils' expiry: lists stored for the ranking and for each country are
 * read back until the last_cache_clear time in SharedPreferences is a full day old, and after that
 * they read as null. moveLastCacheClearBack ages the cache by moving that stored time back.
 */
package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import com.ralnelor.market.diarios.core.data.entities.Groups;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.CacheUtils;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A list from the service is reused until SPHelper's one-day cache period is over.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheRuleTest {

	@Test
	public void cachedRankingIsReusedUntilOneDayHasPassed() {
		// Nothing is cached yet, so the read gives null.
		assertNull(CacheUtils.getTopRankingItems());
		List<Sites> ranking = Collections.singletonList(new Sites(101, 11, "Clarín", null, "http://clarin.example.com/",
				"Buenos Aires", 1, null, false, null, null, null));
		CacheUtils.setTopRankingItems(ranking);

		// 23 hours back is still inside the day, so the list is returned; one more hour makes 24
		// and the list expires.
		moveLastCacheClearBack(Duration.ofHours(23));
		assertEquals(ranking, CacheUtils.getTopRankingItems());

		moveLastCacheClearBack(Duration.ofHours(1));
		assertNull(CacheUtils.getTopRankingItems());
	}

	@Test
	public void expiredPeriodDropsTheListsOfEveryCountryNotOnlyTheReloadedOne() {
		List<Groups> regions = Collections.singletonList(new Groups(11, "Buenos Aires"));
		assertNull(CacheUtils.getSitesByCountry(1));
		// Both countries are filled so the test can see that country 2 expires even though only
		// country 1 is reloaded.
		for (int country = 1; country <= 2; country++) {
			CacheUtils.setSitesByCountry(country, Collections.<Sites>emptyList());
			CacheUtils.setGroupsByCountry(country, regions);
		}
		assertEquals(regions, CacheUtils.getGroupsByCountry(2));

		moveLastCacheClearBack(Duration.ofDays(1));
		// The first read after a full day clears every list; refilling country 1 must not bring
		// back the lists of country 2.
		assertNull(CacheUtils.getSitesByCountry(1));
		CacheUtils.setSitesByCountry(1, Collections.<Sites>emptyList());
		CacheUtils.setGroupsByCountry(1, regions);
		assertNull(CacheUtils.getSitesByCountry(2));
		assertNull(CacheUtils.getGroupsByCountry(2));
	}

	/**
	 * The app's code reads the real clock, so the stored time of the last clearing moves instead.
	 */
	private static void moveLastCacheClearBack(Duration duration) {
		SharedPreferences preferences = SPHelper.getSharedPreferencies();
		// Defaults to 0 when no time is stored, in which case the subtraction gives a negative
		// time.
		long last = preferences.getLong("last_cache_clear", 0);
		preferences.edit().putLong("last_cache_clear", last - duration.toMillis()).commit();
	}
}

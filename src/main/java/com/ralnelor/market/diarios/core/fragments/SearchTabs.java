/*
 * Shows a ViewPager with three pages, built by a FragmentPagerAdapter on the child fragment
 * manager. getItem creates each page fragment when the pager first needs it, and getPageTitle
 * reads the matching TITLES entry. getCount comes from TITLES, so the titles array and the switch
 * in getItem must stay in the same order.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnelor.market.diarios.core.R;

/**
 * Pages of the search screen: top ranking, ranking by country and search by region. The pager
 * adapter tells each page when it becomes the visible one (setUserVisibleHint).
 */
public class SearchTabs extends Fragment {

	/**
	 * Index order matches getItem: 0 top ranking, 1 ranking by country, 2 search by region.
	 */
	private static final int[] TITLES = { R.string.tab_top_ranking, R.string.tab_ranking_by_country,
			R.string.tab_search_by_region };

	public static SearchTabs newInstance(Bundle args) {
		SearchTabs fragment = new SearchTabs();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager pager = (ViewPager) inflater.inflate(R.layout.search_tabs, container, false);
		// The child fragment manager ties the pages to this fragment, so they are restored and
		// destroyed with it.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return TopRankingFragment.newInstance(null);
				case 1:
					return RankingByCountryFragment.newInstance(null);
				// Covers position 2; getCount keeps positions below TITLES.length.
				default:
					return SearchByRegionFragment.newInstance(null);
				}
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(TITLES[position]);
			}
		});
		return pager;
	}
}

package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnelor.market.diarios.controls.sectionlist.EntryAdapter;
import com.ralnelor.market.diarios.controls.sectionlist.EntryItem;
import com.ralnelor.market.diarios.controls.sectionlist.Item;
import com.ralnelor.market.diarios.controls.sectionlist.SectionItem;
import com.ralnelor.market.diarios.core.adapters.ListItemAdapter;
import com.ralnelor.market.diarios.core.data.entities.Country;
import com.ralnelor.market.diarios.core.data.entities.Sites;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * EntryAdapter's sectioned list and ListItemAdapter's filter.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionListAndFilterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void entryAdapterShowsSectionsAndEntriesWithChecksAndIcons() {
		Sites clarin = new Sites(101, 11, "Clarín", null, "http://clarin.example.com/", "Buenos Aires", 1, null, false,
				null, "C", "#1E88E5");
		clarin.setFavourite(1);
		Sites pagina = new Sites(103, 11, "Página 12", null, "http://pagina12.example.com/", "Buenos Aires", 1, null,
				false, null, null, null);
		List<Item> items = Arrays.<Item>asList(new SectionItem("Argentina"), new EntryItem("Clarín", "Buenos Aires", clarin),
				new EntryItem("Página 12", "Buenos Aires", pagina));
		EntryAdapter adapter = new EntryAdapter(context, items, true, true);

		assertEquals("Argentina", text(adapter.getView(0, null, null), R.id.list_item_section_text));
		View row = adapter.getView(1, null, null);
		assertEquals("Clarín", text(row, android.R.id.text1));
		assertEquals("Buenos Aires", text(row, android.R.id.text2));
		assertEquals("C", text(row, R.id.txt_icon));
		assertTrue(((CheckBox) row.findViewById(android.R.id.checkbox)).isChecked());
		row = adapter.getView(2, row, null);
		assertEquals("ar", text(row, R.id.txt_icon));
		assertFalse(((CheckBox) row.findViewById(android.R.id.checkbox)).isChecked());
	}

	@Test
	public void oneWordMatchesWordStartsSeveralWordsMatchAnywhereAndEmptyRestoresAll() throws Exception {
		List<Country> items = new ArrayList<Country>(Arrays.asList(new Country(1, "La Nación"),
				new Country(2, "Canal Nueve"), new Country(3, "Clarín")));
		ListItemAdapter<Country> adapter = new ListItemAdapter<Country>(context, items, false);

		assertEquals("[La Nación]", filter(adapter, "na"));
		assertEquals("[Canal Nueve]", filter(adapter, "l n"));
		assertEquals("[La Nación, Canal Nueve, Clarín]", filter(adapter, ""));
	}

	private static String filter(ListItemAdapter<Country> adapter, String constraint) throws InterruptedException {
		final boolean[] done = { false };
		adapter.getFilter().filter(constraint, count -> done[0] = true);
		MainLooper.waitFor(() -> done[0]);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).getShortText());
		}
		return names.toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}

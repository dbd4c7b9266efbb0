/*
 * Renders a mixed list of section headers and entry rows, choosing the branch per item through
 * isSection. Section rows are inflated fresh on every call, while entry rows are recycled through
 * a ViewHolder kept as the view's tag. Two constructor flags pick what entry rows show: showChecks
 * uses a layout whose checkbox reports toggles to onCheckSite, and showIcons fills a country icon
 * from the entry's Sites entity.
 */
package com.ralnelor.market.diarios.controls.sectionlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.ThemeUtils;

import java.util.List;

public class EntryAdapter extends ArrayAdapter<Item>{

    private LayoutInflater inflater;
	/**
	 * Both flags are set only in the constructor and decide which holder fields get filled, so
	 * getView relies on them matching the views it inflated.
	 */
	private boolean showChecks = false;
	private boolean showIcons = false;
	
    public EntryAdapter(Context context, List<Item> items, boolean showChecks, boolean showIcons) {
            // Resource id 0 is passed because getView inflates every row itself instead of letting
            // ArrayAdapter do it.
            super(context, 0, items);
            this.showChecks = showChecks;
            this.showIcons = showIcons;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Item item = getItem(position);
        if (item.isSection())
        { 
            SectionItem si = (SectionItem) item;           
            // Section rows are never reused: a new header is inflated each time, and its click
            // listeners are cleared and long click turned off.
            convertView = inflater.inflate(R.layout.list_item_section, null);                       
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setLongClickable(false);
            
            final TextView sectionView = (TextView) convertView.findViewById(R.id.list_item_section_text);
            sectionView.setText(si.getTitle());
        } 
        else 
        {
            final EntryItem ei = (EntryItem) item;        
            // A missing view, or a recycled one that is a TextView, gets a fresh layout and
            // holder; any other convertView is taken to carry a ViewHolder tag from an earlier
            // entry row.
            if (convertView == null || (convertView instanceof TextView))
            {            	
              // Inflate a view, and create a holder
              convertView = inflater.inflate(showChecks ? R.layout.list_item_entry : android.R.layout.simple_list_item_2, null);
              ViewHolder holder = new ViewHolder();

              holder.text = (TextView) convertView.findViewById(android.R.id.text1);
              holder.subtext = (TextView) convertView.findViewById(android.R.id.text2);

              if(showChecks){
            	  holder.check = (CheckBox) convertView.findViewById(android.R.id.checkbox);
            	  // One listener per inflated row reads the EntryItem from the checkbox tag at
            	  // click time, so it stays right when the row is rebound to another position.
            	  holder.check.setOnClickListener(new View.OnClickListener() {	
	  		   			@Override
	  		   			public void onClick(View v) {
	  		   				final CheckBox check = (CheckBox)v;
	  		   				onCheckSite((EntryItem)check.getTag(), check.isChecked());
	  		   			}
	  		   		});
              }

              if(showIcons){
            	  holder.icon = (TextView) convertView.findViewById(R.id.txt_icon);
              }
              
              // Bind the data efficiently with the holder
              convertView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.text.setText(ei.title);
            holder.subtext.setText(ei.subtitle);
            
            if(showChecks){
  			  // The tag is reset on every bind so the listener above reports the item shown now,
  			  // not the one the row was first built for.
  			  holder.check.setTag(ei);
          	  // Only Sites entities carry a favourite state; any other entity shows unchecked.
          	  if(ei.entity instanceof Sites) {
                  holder.check.setChecked(((Sites)ei.entity).isFavourite());
          	  }
          	  else
          		  holder.check.setChecked(false);
            }

            if(showIcons){
            	// With icons on, every entry's entity is cast to Sites.
            	Sites site = (Sites)ei.entity;
            	// A site's own icon text and colour win when both are set; otherwise the icon
            	// falls back to per-country resources.
            	if(site.getIconText() != null && site.getIconColor() != null){
            		holder.icon.setText(site.getIconText()); 
            		CompatUtils.setTextViewBackground(holder.icon, ThemeUtils.createCountryIconShape(getContext(), site.getIconColor()));
            	}
            	else{            		
      		   	  // getIdCountry is 1-based: country id 1 reads index 0 of country_domains, and
      		   	  // the same index names a drawable in country_shapes that is looked up by name in
      		   	  // this package.
      		   	  holder.icon.setText(getContext().getResources().getStringArray(R.array.country_domains)[site.getIdCountry() - 1]);      		   	  
      		   	  holder.icon.setBackgroundResource(getContext().getResources().getIdentifier(getContext().getResources().getStringArray(R.array.country_shapes)[site.getIdCountry() - 1], "drawable", getContext().getPackageName()));
            	}
            }
        }
        return convertView;
    }
    
    /**
     * Empty hook called from each checkbox click with the bound item and its new checked state;
     * overriding it is how a subclass acts on the toggle.
     */
    public void onCheckSite(EntryItem entryItem, boolean isChecked) {
	}

	/**
	 * Caches a row's child views so rebinding skips findViewById; icon and check stay null unless
	 * the matching flag was set.
	 */
	final class ViewHolder {
        TextView text;
        TextView subtext;
        TextView icon;
        CheckBox check;
      }
}

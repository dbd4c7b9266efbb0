/*
 * Renders Sites rows with a title, a "country - group" subtitle and a country badge, and can add a
 * favourite checkbox. It reuses the parent's list handling and filtering but overrides getView. It
 * keeps its own showChecks and resourceLayout, because every constructor here builds the parent
 * with checks turned off. A layout passed in takes precedence over the built-in ones, and checkbox
 * clicks go to onCheckSite.
 */
package com.ralnelor.market.diarios.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.ThemeUtils;

import java.util.List;

public class SiteAdapter extends ListItemAdapter<Sites> {


	/**
	 * This field is separate from the parent's field of the same name, and only this one drives
	 * the layout and binding below.
	 */
	private boolean showChecks = false;
	/**
	 * Zero means no layout was given. Only the third constructor sets it, and that constructor
	 * leaves showChecks false.
	 */
	private int resourceLayout;
	
	public SiteAdapter(Context context, List<Sites> items) {
		
		super(context, items, false);
	}
	
	public SiteAdapter(Context context, List<Sites> items, boolean showChecks) {
		
		this(context, items);
		
		this.showChecks  = showChecks;
	}
	
	public SiteAdapter(Context context, List<Sites> items, int resourceLayout) {
		
		this(context, items);
		
		this.resourceLayout  = resourceLayout;
	}
	
	final class ViewHolder {
		 
        TextView text;	        
        TextView subtext;
        TextView icon;
        CheckBox check;
	 }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Sites site = getItem(position);
		
		if (convertView == null){
			
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is chosen only on first inflation, so a recycled row keeps whichever
			// layout it was created with.
			if(resourceLayout != 0)
			convertView = inflater.inflate(resourceLayout, null);
			else
			convertView = inflater.inflate((showChecks)?R.layout.list_item_entry:R.layout.list_item_site, null);	
			ViewHolder holder=new ViewHolder();

            holder.text=(TextView)convertView.findViewById(android.R.id.text1);
            holder.subtext = (TextView)convertView.findViewById(android.R.id.text2);
            holder.icon = (TextView)convertView.findViewById(R.id.txt_icon);
 
            if (this.showChecks){
            	
            	holder.check=(CheckBox)convertView.findViewById(android.R.id.checkbox);
            	holder.check.setOnClickListener(new View.OnClickListener() {
			
					public void onClick(View v) {
						CheckBox check = (CheckBox)v;
						onCheckSite( ( (Sites)check.getTag() ), check.isChecked());					
					}
				});    
            	
            }
            
            convertView.setTag(holder);
		}
		
		ViewHolder holder=(ViewHolder)convertView.getTag();
		
		holder.text.setText((site != null)?site.getShortText():"");
        holder.subtext.setText(getSubText(site));
        // A custom badge is drawn only when both iconText and iconColor are present; otherwise the
        // bundled per-country resources are used.
        if(site.getIconText()!=null && site.getIconColor()!=null){
        	holder.icon.setText(site.getIconText());
        	CompatUtils.setTextViewBackground(holder.icon, ThemeUtils.createCountryIconShape(context, site.getIconColor()));
        }
        else{
        	// fall back to the bundled per-country domain text and shape
        	holder.icon.setText(context.getResources().getStringArray(R.array.country_domains)[site.getIdCountry()-1]);
    		// idCountry counts from 1, so country 1 reads index 0 of both country_domains and
    		// country_shapes. The shape name is then looked up as a drawable in this package.
    		holder.icon.setBackgroundResource(context.getResources().getIdentifier(context.getResources().getStringArray(R.array.country_shapes)[site.getIdCountry()-1], "drawable", context.getPackageName()));
        }
        
			
        if (this.showChecks){
        	
        	// The checkbox listener reads this tag, so it has to be updated on every bind.
        	holder.check.setTag(site);	        	
        	
        	holder.check.setChecked(site.isFavourite());        		
        }
		
		return convertView;
	}
	
	/**
	 * Empty hook that callers override to handle a favourite toggle; it receives the row's Sites
	 * and the new checked state.
	 */
	public void onCheckSite(Sites site, boolean isChecked) {}

	/**
	 * Example: a site with idCountry 1 and no countryName gets entry 0 of country_names, a space,
	 * a hyphen, a space and the group name. A null group name prints as "null" through %s.
	 */
	public String getSubText(Sites site){
		
		String result = "";
		
		if (site.getCountryName() != null)
			result = String.format("%s - %s", site.getCountryName(), site.getGroupName());
		else
			try{
				String countryName = context.getResources().getStringArray(R.array.country_names)[site.getIdCountry()-1];
				result = String.format("%s - %s",countryName, site.getGroupName());
		        
			}catch(Exception ex){
				// Any failure of the lookup ends up here; for example, idCountry 0 gives index -1.
				// The country part is then shown as a hyphen.
				result = String.format("- - %s", site.getGroupName());
			}
		
		return result;
	}
	
	

}

/*
 * Shows a list of entities as rows of short text, optionally with a checkbox, and narrows them by
 * a typed word or phrase through Android's Filter. The adapter keeps two lists: a private copy of
 * the original items, which is the source for every filter pass, and the caller's list, which the
 * ArrayAdapter displays. ItemFilter builds the matches from the copy in performFiltering;
 * publishResults then empties the shown list, refills it and notifies the view. Checkbox clicks
 * reach the overridable onCheckItem hook.
 */
package com.ralnelor.market.diarios.core.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.entities.IEntity;
import com.ralnelor.market.diarios.core.data.entities.Sites;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences lint's warning about the toLowerCase calls below, which use the default locale.
 */
@SuppressLint("DefaultLocale")
public class ListItemAdapter<T extends IEntity> extends ArrayAdapter<T>  {
	
	protected Context context;
	
	private List<T> items;
	// backing list shared with the ArrayAdapter; holds the currently shown items
	private List<T> filteredItems;
	private ItemFilter filter;
	
	private boolean showChecks = false;
	
	public ListItemAdapter(Context context, List<T> items, boolean showChecks) {
		
		super(context, 0, items);
		this.context = context;
		// The copy keeps the full set out of reach of clear(), so later filters can still start
		// from every item after the shown list has been emptied and refilled.
		this.items = new ArrayList<T>(items);
		this.filteredItems = items;
		this.showChecks  = showChecks;
	}

	/**
	 * clear and add work on the shown list directly and do not call the ArrayAdapter versions;
	 * publishResults calls notifyDataSetChanged once after refilling.
	 */
	@Override
	public void clear() {
		
		this.filteredItems.clear();
	}
	
	@Override
	public void add(T element) {
		
		filteredItems.add(element);
	}
	
	/**
	 * Created on first use and reused by every later call.
	 */
	public Filter getFilter() {
		
		if (filter == null) 
			filter = new ItemFilter();
		
		return filter;
	}
	
	final class ViewHolder {
		 
        TextView text;	        
        CheckBox check;
	 }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		T item = getItem(position);
		
		if (convertView == null){
			
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is picked only when a row view is first inflated, and recycled views keep
			// it, so showChecks has to stay fixed after construction.
			convertView = inflater.inflate((showChecks)?R.layout.list_item_entry_simple_check:R.layout.list_item_simple, null);	
			ViewHolder holder=new ViewHolder();

            holder.text=(TextView)convertView.findViewById(android.R.id.text1);

 
            if (this.showChecks){
            	
            	holder.check=(CheckBox)convertView.findViewById(android.R.id.checkbox);
            	// The listener is attached once per row view and reads its item from the checkbox
            	// tag, which each bind resets, so a recycled row reports the item it shows now.
            	holder.check.setOnClickListener(new View.OnClickListener() {
			
					public void onClick(View v) {
						CheckBox check = (CheckBox)v;
						onCheckItem( ( (Sites)check.getTag() ), check.isChecked());					
					}
				});    
            	
            }
            
            convertView.setTag(holder);
		}
		
		ViewHolder holder=(ViewHolder)convertView.getTag();
        
        holder.text.setText(item.getShortText());
        
        if (this.showChecks){
        	
        	holder.check.setTag(item);	        	
        	// Items that are not Sites always render unchecked.
        	if (item instanceof Sites)
        		holder.check.setChecked(((Sites)item).isFavourite());
        	else
        		holder.check.setChecked(false);
        }

		
		return convertView;
	}

	private class ItemFilter extends Filter {
		
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

        	Filter.FilterResults result = new Filter.FilterResults();
        	String filterString = constraint.toString().toLowerCase();
        	
            if (filterString != null && filterString.length() != 0) {
                        
            	// Sized to the full list, since no more items than that can match.
            	List<T> filteredItems = new ArrayList<T>(items.size());
	            	
                for ( T item: items) {
	            	
	            	if(evaluateItem(item, constraint))
	                    filteredItems.add(item);
                }
                
                result.values = filteredItems;
                result.count = filteredItems.size();

                
            }else {
            	// An empty constraint restores the whole original list.
            	result.values = items;
            	result.count = items.size();
            }

            return result;
        }
        
        // single word: matches the start of any word; several words: matches anywhere
        private boolean evaluateItem(T item, CharSequence constraint){
    		boolean result = false;
    		
    		String stringItem = item.getShortText().toLowerCase();
    		String stringConstraint = constraint.toString().toLowerCase();
    		
    		if (!stringConstraint.contains(" ")){
    			
    			// Example: the item "el pais" with the constraint "pa" splits into "el" and
    			// "pais", and "pais" starts with "pa", so it matches.
    			String[] itemWords = stringItem.split(" ");
    			
    			for (String itemWord : itemWords)
    				if (itemWord.startsWith(stringConstraint)){
    					return true;
    				} 				
    		}else{
   		
    			// Example: the constraint "l p" matches "el pais" because that exact text, space
    			// included, occurs inside it.
    			result = stringItem.contains(stringConstraint);	
    		}
    		
    		return result;
    	}

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	
            List<T> filteredItems = (List<T>) results.values;
            
            // This empties the adapter's backing list, and the results are never that same list:
            // they are either items or a new list.
            ListItemAdapter.this.clear();
            
            for (T item: filteredItems)
            	ListItemAdapter.this.add(item);
            
            notifyDataSetChanged();
            
        }

    }
	
	/**
	 * Empty hook that subclasses override to react to a checkbox click; it receives the row's item
	 * and the box's new state.
	 */
	public void onCheckItem(Sites favourite, boolean checked) {}
	
	
}

/*
 * Keeps its own copy of the suggestions and overrides getCount and getItem, so ArrayAdapter's
 * internal list is never used for display. setData only swaps the list. The dropdown redraws when
 * publishResults calls notifyDataSetChanged, which happens after the text view runs a filter.
 */
package app.films;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Search_Activity's dropdown: shows the "name-type" suggestions last given to setData, as the
 * server sent them (its filter keeps the whole list).
 */
public class SuggestionAdapter extends ArrayAdapter<String> {
    private List<String> data = new ArrayList<>();

    public SuggestionAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void setData(List<String> list) {
        // Copies the list, so later changes to the caller's list do not appear; null becomes an
        // empty list.
        data = list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public Filter getFilter() {
        // A new filter on every call. The typed constraint is ignored and the count is the full
        // list size.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = data;
                results.count = data.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}

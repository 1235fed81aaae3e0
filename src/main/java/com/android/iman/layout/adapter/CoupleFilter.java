/*
 * Case-insensitive substring search over couple names. performFiltering runs on the filter's
 * worker thread against the adapter's full list, and publishResults makes the result the adapter's
 * shown list and redraws it. A null or empty constraint hands back the full list object itself.
 */
package com.android.iman.layout.adapter;

import android.widget.Filter;

import com.android.iman.api.model.Couple;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter - filters couples by their name
 */
class CoupleFilter extends Filter {

  final CoupleAdapter adapter;

  CoupleFilter(CoupleAdapter coupleAdapter) {
    super();
    adapter = coupleAdapter;
  }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {
    FilterResults filterResults = new FilterResults();
    if (constraint != null && constraint.length() != 0) {
      List<Couple> filteredItems = new ArrayList<Couple>();

      for (Couple couple : adapter.filteredCouples) {
        // Both sides are upper-cased before comparing, so "ab" matches the name "Tab".
        if (couple
            .getAccount()
            .getName()
            .toUpperCase()
            .contains(constraint.toString().toUpperCase())) {
          filteredItems.add(couple);
        }
      }

      filterResults.values = filteredItems;
      filterResults.count = filteredItems.size();
    } else {
      filterResults.values = adapter.filteredCouples;
      filterResults.count = adapter.filteredCouples.size();
    }
    return filterResults;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void publishResults(CharSequence constraint,
      FilterResults filterResults) {
    adapter.couples = (List<Couple>) filterResults.values;
    adapter.notifyDataSetChanged();
  }

}

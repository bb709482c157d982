package app;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Key-wallet list rows: the entry's title with its date below.
 */
public class KeyListAdapter extends SimpleAdapter {

    /** listId is the id of the ListView the adapter is set on. */
    public KeyListAdapter(Context context, int listId, ArrayList<Map<String, String>> keyList) {
        super(context, keyList, android.R.layout.simple_list_item_2,
                new String[]{"title", "date"}, new int[]{android.R.id.text1, android.R.id.text2});
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}

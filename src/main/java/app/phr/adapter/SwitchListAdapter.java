/*
 * Adapter that shows a list of MeasureItem objects, each as a text line with a Switch. Tapping the
 * row or the switch flips that item's checked flag inside the list itself. getItems hands the same
 * list back, so the caller can read the chosen states.
 */
package app.phr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import app.model2.MeasureItem;

import com.galvonex.app.phr.R;

import java.util.List;

public class SwitchListAdapter extends BaseAdapter {

    private Context context;
    private List items;

    /**
     * Keeps the given list itself, so flag changes made by taps are visible in the caller's list.
     */
    public SwitchListAdapter(Context context, List models){
        this.context = context;
        this.items = models;
    }

    public List getItems(){
        return items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        RowHolder holder;
        View rowView = view;
        if(rowView == null){
            holder = new RowHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.list_item_switch, viewGroup, false);
            holder.rowView = rowView.findViewById(R.id.root_view);
            holder.titleText = (TextView) rowView.findViewById(R.id.title_text);
            holder.toggle = (Switch) rowView.findViewById(R.id.toggle);
            rowView.setTag(holder);
        }else{
            holder = (RowHolder) rowView.getTag();
        }

        // Read by position on each bind; the listeners below capture position and update the item
        // at that index.
        String title = ((MeasureItem) items.get(position)).title;
        final String label = ((MeasureItem) items.get(position)).label;
        boolean checked = ((MeasureItem) items.get(position)).checked;

        // A null title shows the label alone; otherwise it shows title, a full-width colon, then
        // label (title "A", label "B" gives "A：B").
        if(title!=null) {
            holder.titleText.setText(title + "："+label );
        }else {
            holder.titleText.setText(label);
        }

        holder.toggle.setChecked(checked);

        // A row tap flips the flag and calls notifyDataSetChanged so the rebind moves the Switch
        // to the new state.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MeasureItem) items.get(position)).checked = !((MeasureItem) items.get(position)).checked;
                notifyDataSetChanged();
            }
        });

        // A direct tap on the Switch already toggles its own display, so only the flag needs to
        // change here.
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MeasureItem) items.get(position)).checked = !((MeasureItem) items.get(position)).checked;

            }
        });

        return rowView;
    }

    private class RowHolder {
        View rowView;
        TextView titleText;
        Switch toggle;
    }
}

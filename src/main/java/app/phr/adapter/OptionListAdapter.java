/*
 * Shows a list of MeasureItem options as rows with an icon, a label and a tappable area. Each
 * row's icon is chosen from the item's code string. A tap reports the item through
 * ItemClickListener, with expandable items sent under category "6" together with their own code.
 * The listener is read at tap time and may be set after construction.
 */
package app.phr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model2.MeasureItem;

import com.galvonex.app.phr.R;

import java.util.List;

public class OptionListAdapter extends BaseAdapter {

    private Context context;
    /**
     * List of MeasureItem objects indexed by row position. getCount reports zero while it is null.
     */
    private List items;
    private ItemClickListener listener;

    public OptionListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // No item object or meaningful id is exposed; row data reaches callers only through the
        // click listener.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        ItemViewHolder h;

        if (rowView == null) {
            h = new ItemViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.item_option_list, parent, false);
            h.iconView = rowView.findViewById(R.id.icon);
            h.labelView = rowView.findViewById(R.id.label);
            h.imageView = rowView.findViewById(R.id.image_item);

            rowView.setTag(h);
        } else {
            h = (ItemViewHolder) rowView.getTag();
        }

        MeasureItem item = ((MeasureItem) items.get(position));

        final boolean expandable = item.expandable;
        String itemCode = item.code;
        String itemTitle = item.title;

        String label;

        // Expandable items prefix the label with their title and a fullwidth colon; for example,
        // title "A" and label "B" become "A：B".
        if (expandable) {
            label = itemTitle + "\uff1a" + item.label;
        } else {
            label = item.label;
        }

        final String clickLabel = label;
        final String clickCode = itemCode;

        h.labelView.setText(label);

        // Codes not listed in the switch keep the measuring icon as the default.
        int imageId = R.drawable.icon_measuring;
        switch (itemCode) {
            case "1":
            case "9":
            case "11":
            case "13":
                imageId = R.drawable.icon_drug;
                break;
            case "2":
            case "3":
            case "4":
            case "5":
            case "7":
                imageId = R.drawable.ic_doctor;
                break;
            case "8":
                imageId = R.drawable.icon_other;
                break;
            case "10":
            case "12":
            case "14":
                imageId = R.drawable.icon_examination;
                break;
            default:
                break;
        }

        h.imageView.setImageDrawable(context.getResources().getDrawable(imageId));

        // The listener is attached to the icon view only, so taps elsewhere on the row are not
        // reported here.
        h.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // expandable items are reported under category "6" with their own code
                    if (expandable) {
                        listener.onItemClick("6", clickLabel, clickCode);
                    } else {
                        // Non-expandable items pass their code as the category and null as the
                        // third argument.
                        listener.onItemClick(clickCode, clickLabel, null);
                    }
                }
            }
        });

        return rowView;
    }

    private class ItemViewHolder {
        View iconView;
        TextView labelView;
        ImageView imageView;
    }

    /**
     * category is the code, or "6" for expandable items, label is the displayed text, and expanded
     * is the item's own code or null.
     */
    public interface ItemClickListener {
        void onItemClick(String category, String label, String expanded);
    }
}

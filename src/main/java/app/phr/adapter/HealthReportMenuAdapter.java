/*
 * Feeds an ExpandableListView with a fixed array of HealthReportMenuInfo groups, in which only the
 * first group has child rows. Group rows get an icon picked from the group's category and an
 * indicator. Group 0 shows up or down according to expansion. The other groups show nothing on
 * tablets and a right arrow on phones. Child rows show the strings from the first group's children
 * array.
 */
package app.phr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;

import com.galvonex.app.phr.HealthReportMenuInfo;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.management.report.ReportFragment;

public class HealthReportMenuAdapter  extends BaseExpandableListAdapter {

    /**
     * Layout resources are supplied by the caller. The code expects the group layout to contain
     * image, title and indicater ids, and the child layout to contain a title id.
     */
    private int groupLayoutRes;
    private int childLayoutRes;
    private LayoutInflater inflater;
    /**
     * Fixed menu array whose length is the group count. Positions double as ids.
     */
    private HealthReportMenuInfo[] menuInfos;
    private Context context;

    public HealthReportMenuAdapter(Context context, int groupLayoutRes, int childLayoutRes, HealthReportMenuInfo[] object) {
        super();

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupLayoutRes = groupLayoutRes;
        this.childLayoutRes = childLayoutRes;
        this.menuInfos = object;
    }

    @Override
    public int getGroupCount() {
        return menuInfos.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // only the first group can be expanded
        if (groupPosition == 0) {
            // getChild and getChildView index the same array.
            return (menuInfos[0].getChildren().length);
        } else {
            // Other groups report no children, so the list never requests child views for them.
            return (0);
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menuInfos[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child objects are the entries of the group's children array, indexed directly.
        return menuInfos[groupPosition].getChildren()[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids are declared while ids are plain positions, which holds only as long as the
        // menu array is not reordered.
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null)
            rowView = inflater.inflate(childLayoutRes, null);

        TextView title = rowView.findViewById(R.id.title);
        title.setText(menuInfos[groupPosition].getChildren()[childPosition]);
        return (rowView);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder;
        View rowView = convertView;

        if (rowView == null)
        {
            rowView = inflater.inflate(groupLayoutRes, null);

            holder = new GroupViewHolder();
            holder.icon = rowView.findViewById(R.id.image);
            holder.title = rowView.findViewById(R.id.title);
            holder.indicator = rowView.findViewById(R.id.indicater);
            rowView.setTag(holder);
        }
        else
        {
            holder = (GroupViewHolder) rowView.getTag();
        }

        holder.title.setText(menuInfos[groupPosition].getName());

        // The group's category picks the icon; any value not listed leaves whatever icon a
        // recycled view already had.
        switch(menuInfos[groupPosition].getGroup())
        {
            case MEASURE:
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_measuring));
                break;
            case INSPECTION:
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_examination));
                break;
            case MEDICAL:
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_drug));
                break;
            case CARE:
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_doctor));
                break;
            case OTHERS:
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_other));
                break;
            default:
                break;
        }

        // Only the expandable first group shows an expansion state, with up when open and down
        // when closed.
        if (groupPosition == 0)
        {
            if (isExpanded)
                holder.indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.up));
            else
            {
                holder.indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.down));
            }

            return (rowView);
        }
        else
        {
            // On tablets, non-expandable groups clear the indicator and return early; the right
            // arrow below is reached only on phones.
            if (AppUtils.isTablet())
            {
                holder.indicator.setImageDrawable(null);
                return (rowView);
            }
        }

        holder.indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right));

        return (rowView);
    }

    /**
     * Caches the icon, title and indicator views of a group row in its tag.
     */
    private class GroupViewHolder {
        private ImageView icon;
        private TextView title;
        private ImageView indicator;
    }
}

/*
 * Lists hospitals from a cursor, one row per hospital with its name and an on/off switch that is
 * on when the State column equals 1. Turning a switch reports the row's hospitalId and new state
 * to the listener given through setListener. Column positions are looked up once in swapCursor and
 * reused by every bindView. On tablets the pad layout is inflated and each row gets a background
 * by its place in the list.
 */
package com.galvonex.app.phr.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.cursoradapter.widget.CursorAdapter;

import com.galvonex.app.phr.R;

import app.util.AppUtils;

public class AuthorizedHospitalListAdapter extends CursorAdapter
{
    public interface OnHospitalCheckedListener
    {
        void onHospitalChecked(String hospitalId, boolean state);
    }

    /**
     * Built once per row view in newView and kept in its tag, so bindView needs no view lookups.
     */
    private class AuthorizedHospitalViewHolder
    {
        View rowView;
        TextView nameView;
        Switch switchView;
    }

    /**
     * Resolved in swapCursor; getColumnIndex gives -1 for a missing column.
     */
    private int hospitalNameIndex;
    private int stateIndex;
    private int hospitalIdIndex;


    /**
     * Must be set before any switch is toggled, because the switch callback calls it directly.
     */
    private OnHospitalCheckedListener listener;

    private boolean tablet;

    public AuthorizedHospitalListAdapter(Activity activity)
    {
        // No cursor yet and flags 0 mean no auto requery and no content observer; data arrives
        // through swapCursor.
        super(activity, null, 0);

        // Read once here and reused by both newView and bindView.
        tablet = AppUtils.isTablet();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        AuthorizedHospitalViewHolder holder =
                (AuthorizedHospitalViewHolder) view.getTag();

        final String hospitalName = cursor.getString(hospitalNameIndex);
        final int state = cursor.getInt(stateIndex);
        final String hospitalId = cursor.getString(hospitalIdIndex);

        holder.nameView.setText(hospitalName);

        // Clearing the listener first keeps setChecked on a recycled row from firing the old
        // listener with the previous row's hospitalId.
        holder.switchView.setOnCheckedChangeListener(null);
        holder.switchView.setChecked(state == 1);
        holder.switchView.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked)
                {
                    listener.onHospitalChecked(hospitalId, isChecked);
                }
            });

        // On tablets rows get a top, middle or bottom background by position.
        if (tablet)
        {
            int count = cursor.getCount();

            // A single row takes the top background alone. With three rows, positions 0, 1 and 2
            // get the top, middle and bottom backgrounds.
            if (count == 1)
            {
                holder.rowView.setBackgroundResource(
                        R.drawable.list_item_b_top_layer);
                return;
            }

            int position = cursor.getPosition();
            if (position == 0)
            {
                holder.rowView.setBackgroundResource(
                        R.drawable.list_item_b_top_layer);
            }
            else if (position == count - 1)
            {
                holder.rowView.setBackgroundResource(
                        R.drawable.list_item_b_bottom_layer);
            }
            else
            {
                holder.rowView.setBackgroundResource(
                        R.drawable.list_item_b_middle_layer);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        @LayoutRes
        int layoutId = tablet ? R.layout.listview_item_authorized_hospital_pad:
                                R.layout.listview_item_authorized_hospital;

        // Inflating against the parent without attaching lets the row take its layout parameters
        // from the list.
        View view =
                LayoutInflater.from(context).inflate(layoutId, parent, false);

        AuthorizedHospitalViewHolder holder =
              new AuthorizedHospitalViewHolder();
        holder.rowView = view.findViewById(R.id.row_view);
        holder.nameView = view.findViewById(R.id.name_view);
        holder.switchView = view.findViewById(R.id.switch_view);

        view.setTag(holder);

        return view;
    }

    public void setListener(OnHospitalCheckedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Indexes are refreshed before the cursor is handed to the superclass, so binds of the new
     * data use them; a null cursor keeps the old ones.
     */
    @Override
    public Cursor swapCursor(Cursor c)
    {
        if (c != null)
        {
            hospitalNameIndex = c.getColumnIndex("hospitalName");
            stateIndex = c.getColumnIndex("State");
            hospitalIdIndex = c.getColumnIndex("hospitalId");
        }

        return super.swapCursor(c);
    }
}

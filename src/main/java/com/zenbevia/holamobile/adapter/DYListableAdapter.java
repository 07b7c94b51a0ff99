/*
 * Renders DYListable items as list rows, inflating listable_row_layout and filling its title,
 * icon, label, badge and detail views from the item's DYListable getters. The adapter keeps its
 * own reference to the same list it hands to ArrayAdapter, and getView reads items from it by
 * position. Rows are recycled: a new row caches its subviews in a ViewHolder stored as the view
 * tag, and a reused row takes that holder back. Every row passed in as convertView must therefore
 * have been built here.
 */
package com.zenbevia.holamobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.model.DYListable;

import java.util.AbstractList;
import java.util.List;

public class DYListableAdapter extends ArrayAdapter<DYListable>
{
    private final Context context;
    private final List<DYListable> list;

    /**
     * Wraps one item in a fixed one-element list whose get returns that item for any index;
     * AbstractList rejects add and remove, so this adapter's contents cannot change.
     */
    public DYListableAdapter(Context context, final DYListable item)
    {
        this(context, new AbstractList<DYListable>()
        {
            @Override
            public DYListable get(int location)
            {
                return item;
            }

            @Override
            public int size()
            {
                return 1;
            }
        });
    }

    public DYListableAdapter(Context context, List<DYListable> list)
    {
        super(context, R.layout.listable_row_layout, list);

        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        ViewHolder holder;
        // A null convertView means no recycled row is available, so the row and its holder are
        // built once here and reused afterwards.
        if (convertView==null)
        {
            // Create a new view.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView=inflater.inflate(R.layout.listable_row_layout, null);

            // Hold all subviews in a "ViewHolder" object, and save this object as the view's tag.
            holder = new ViewHolder();
            holder.textView = (TextView) rowView.findViewById(R.id.listable_row_layout_text);
            holder.labelView = (TextView) rowView.findViewById(R.id.listable_row_layout_label);
            holder.detailView = (TextView) rowView.findViewById(R.id.listable_row_layout_detail);
            holder.imageView = (ImageView) rowView.findViewById(R.id.listable_row_layout_image);
            holder.badgeView = (ImageView) rowView.findViewById(R.id.listable_row_layout_badge);
            rowView.setTag(holder);
        }
        else
        {
            // Reuse the ViewHolder stored in the recycled view.
            holder = (ViewHolder) rowView.getTag();
        }

        // Set the subview values using the ViewHolder.
        DYListable listable = list.get(position);
        holder.textView.setText(listable.getListTitle());
        holder.imageView.setImageResource(listable.getListDrawableResource());

        // Resource IDs below 1 mean no label, and the view is hidden rather than left blank. The
        // else branch must set it visible again, because a recycled row may have been hidden for a
        // previous item.
        int labelResource = listable.getListLabelResource();
        if(labelResource < 1)
        {
            holder.labelView.setVisibility(View.GONE);
        }
        else
        {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(labelResource);
        }

        int badgeResource = listable.getListBadgeDrawableResource();
        // Same rule as the label: below 1 hides the badge. For example, an unlocked DYDocument
        // returns 0 and shows none.
        if(badgeResource < 1)
        {
            holder.badgeView.setVisibility(View.GONE);
        }
        else
        {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setImageResource(badgeResource);
        }
        
        CharSequence detail = listable.getListDetail();
        // Only null hides the detail; an empty string leaves the view visible but blank.
        if(detail==null)
        {
            holder.detailView.setVisibility(View.GONE);
        }
        else
        {
            holder.detailView.setVisibility(View.VISIBLE);
            holder.detailView.setText(detail);
        }

        return rowView;
    }

    // Hold references to all subviews so there is no need to reload them every time they're needed.
    static class ViewHolder
    {
        protected TextView detailView;
        protected TextView labelView;
        protected TextView textView;
        protected ImageView imageView;
        protected ImageView badgeView;
    }
}

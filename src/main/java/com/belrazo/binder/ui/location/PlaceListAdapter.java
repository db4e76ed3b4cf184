/*
 * Supplies the rows for the place list, used for both nearby places and search results. newView
 * inflates a row and stores a ViewHolder in its tag, and bindView reads that holder back to fill
 * the row for each position, so recycled rows are rebound rather than rebuilt. The check icon
 * marks the row at selectPosition.
 */
package com.belrazo.binder.ui.location;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.sdk.R;

public class PlaceListAdapter extends EnhancedArrayAdapter<MXPlace> {

    /**
     * Index of the row that shows the check icon; the fragment writes it on taps and resets it to
     * 0 on refill, with no check against the item count.
     */
    public int selectPosition = 0;

    public PlaceListAdapter(final Context context) {
        super(context);
    }

    @Override
    protected void bindView(final View view, final Context context, final int position) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(context, getItem(position),position);
    }

    @Override
    protected View newView(final Context context, final int position, final ViewGroup parent, final int viewType) {
        // No parent is passed to inflate, so layout attributes on the row's root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.map_place_list_item, null);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    public class ViewHolder {
        public TextView titleTv,addressTv;
        public ImageView selectIv;
        public Space space;
        public ViewHolder(View view) {
            titleTv = (TextView) view.findViewById(R.id.map_title);
            addressTv = (TextView) view.findViewById(R.id.map_address);
            selectIv = (ImageView)view.findViewById(R.id.map_select_iv);
            space = (Space)view.findViewById(R.id.map_space);
        }

        public void bind(Context context, MXPlace item,int position) {
            String title = item.getTitle();
            String address = item.getAddress();
            // With neither title nor address, the localized Location name appears in brackets and
            // the address line and spacer are hidden.
            if(TextUtils.isEmpty(title) && TextUtils.isEmpty(address))
            {
                String localPlace = context.getString(R.string.Location);
                titleTv.setText("["+localPlace+"]");
                space.setVisibility(View.GONE);
                addressTv.setVisibility(View.GONE);
            }
            else
            if(TextUtils.isEmpty(title) && !TextUtils.isEmpty(address))
            {
                // With only an address, it moves up to the title line so no empty title appears.
                titleTv.setText(address);
                space.setVisibility(View.GONE);
                addressTv.setVisibility(View.GONE);
            }
            else
            {
                // Otherwise both lines show; a title with an empty address still leaves the
                // address line visible but blank.
                titleTv.setText(title);
                addressTv.setText(address);
                space.setVisibility(View.VISIBLE);
                addressTv.setVisibility(View.VISIBLE);
            }

            // INVISIBLE rather than GONE keeps the icon's space, so row text does not shift when
            // the selection moves.
            if(position == selectPosition)
            {
                selectIv.setVisibility(View.VISIBLE);
            }
            else
            {
                selectIv.setVisibility(View.INVISIBLE);
            }
        }
    }
}

/*
 * Builds offer rows for a list view. The count, items and fields all come from the shared static
 * list SelectCityActivity.stc_offerModelArrayList. Each row shows the business name, the
 * upper-cased category, the tagline and a logo that Picasso loads. Rows are recycled through a
 * ViewHolder stored as each row view's tag. To refresh the rows, replace or change that static
 * list and then call notifyDataSetChanged.
 */
package com.dalbevik.egc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevik.egc.R;
import com.dalbevik.egc.SelectCityActivity;
import com.dalbevik.egc.models.OfferModel;
import com.dalbevik.egc.utils.UrlUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BestOffersAdapter extends BaseAdapter
{
    Context context;
    LayoutInflater inflater;
    /**
     * Holds the holder of the row most recently bound, and is overwritten on every getView call.
     */
    ViewHolder viewHolder;

    public BestOffersAdapter(Context context, ArrayList<OfferModel> arrayList)
    {
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the four child views of one row, so findViewById runs once per inflated row rather
     * than on every bind.
     */
    static class ViewHolder
    {
        ImageView imgLogo;
        TextView txtCategory;
        TextView txtName;
        TextView txtTagline;
    }

    /**
     * The count follows the static list, so a null list throws a NullPointerException here.
     */
    public int getCount()
    {
        return SelectCityActivity.stc_offerModelArrayList.size();
    }

    public Object getItem(int position)
    {
        return SelectCityActivity.stc_offerModelArrayList.get(position);
    }

    /**
     * Uses the position itself as the id, so ids are not stable if the shared list is reordered.
     */
    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        // Inflates a new row only when the list view offers no recycled view to reuse.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.layout_best_offer_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.txtName = (TextView)convertView.findViewById(R.id.textView_CompanyName);
            viewHolder.txtTagline = (TextView)convertView.findViewById(R.id.textView_CompanyDesc);
            viewHolder.txtCategory = (TextView)convertView.findViewById(R.id.textView_tag);
            viewHolder.imgLogo = (ImageView)convertView.findViewById(R.id.imageView_logo);
            // Storing the holder as the tag lets later recycled calls take the else branch and
            // skip the lookups.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.txtName.setText(SelectCityActivity.stc_offerModelArrayList.get(position).getOffer_bussiness_name());
        // A null category would throw on toUpperCase.
        viewHolder.txtCategory.setText(SelectCityActivity.stc_offerModelArrayList.get(position).getOffer_category().toUpperCase());
        viewHolder.txtTagline.setText(SelectCityActivity.stc_offerModelArrayList.get(position).getOffer_tagline());

        // The logo file name from the offer is appended to UrlUtil's image base URL. The placeholder
        // shows while it loads and the image is scaled to 100 by 100 pixels.
        Picasso.with(this.context).load(UrlUtil.IMAGE_URL + SelectCityActivity.stc_offerModelArrayList.get(position).getOffer_business_logo())
                .placeholder(R.drawable.ic_placeholder).resize(100, 100).into(viewHolder.imgLogo);

        return convertView;
    }
}

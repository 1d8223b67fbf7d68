/*
 * Lets the user edit a package's dishes. Row 0 is a header, and each later row shows one MenuInfo
 * with its name and count, plus and minus icons, and a remove control. Every edit changes the
 * caller's list in place and calls notifyDataSetChanged, so the list holds the result.
 * menuManagerSwitch "0" hides the remove controls, but it is read only when a row view is first
 * inflated. Rows that are already created keep their old visibility after setData is called again.
 */
package com.alvalix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.MenuInfo;

import java.util.List;

public class MenuPackageMenuListAdapter extends BaseAdapter {

    private List<MenuInfo> mData;
    private Activity mContext;
    /**
     * Scratch value shared by the plus and minus listeners; it holds the most recently parsed
     * count.
     */
    private int num = 0;
    private String menuManagerSwitch = "";
    public MenuPackageMenuListAdapter(Activity mContext) {
        this.mContext = mContext;
    }

    public void setData(List<MenuInfo> mData, String menuManagerSwitch) {
        this.mData = mData;
        this.menuManagerSwitch=menuManagerSwitch;

    }

    @Override
    public int getCount() {
        // Adds one for the header, so a null list still shows the header row.
        return mData == null ? 1 : mData.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header and has no item; other positions shift down by one into mData.
        return position == 0 ? null : mData.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.package_detail_add_list, null);
            holder.toprel = (RelativeLayout) convertView.findViewById(R.id.package_detail_add_list_top);
            holder.cenRel = (RelativeLayout) convertView.findViewById(R.id.package_detail_add_list);
            holder.del = (TextView) convertView.findViewById(R.id.del);
            holder.menuName = (TextView) convertView.findViewById(R.id.package_detail_add_list_name);
            holder.menuNum = (TextView) convertView.findViewById(R.id.package_detail_add_list_num);
            holder.menudel = (TextView) convertView.findViewById(R.id.package_detail_add_list_del);
            holder.addImg = (ImageView) convertView.findViewById(R.id.package_detail_add_list_num_add);
            holder.delImg = (ImageView) convertView.findViewById(R.id.package_detail_add_list_num_del);
            // Runs only at inflation, so recycled views are not updated here.
            if(menuManagerSwitch.equals("0")){
                holder.menudel.setVisibility(View.GONE);
                holder.del.setVisibility(View.GONE);
            }else{
                holder.menudel.setVisibility(View.VISIBLE);
                holder.del.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // row 0 is the header; dish rows are offset by one
        if (position == 0) {
            // A reused view may have been either kind of row, so both parts have their visibility
            // set on every bind.
            holder.toprel.setVisibility(View.VISIBLE);
            holder.cenRel.setVisibility(View.GONE);
        } else {
            holder.toprel.setVisibility(View.GONE);
            holder.cenRel.setVisibility(View.VISIBLE);
            holder.menuName.setText(mData.get(position - 1).getDishName());
            holder.menuNum.setText(mData.get(position - 1).getDishNum());


        }
        // Listeners are rebound on every bind so they capture the current position. Removing index
        // position - 1 moves later dishes up by one.
        holder.menudel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mData.remove(position - 1);
                notifyDataSetChanged();
            }
        });
        // Parses the count, adds one and stores it as a string, e.g. "3" becomes "4". If parsing
        // fails, the exception is swallowed and the count stays as it was.
        holder.addImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String numstr = mData.get(position - 1).getDishNum();
                    num = Integer.parseInt(numstr);
                    num++;
                    mData.get(position - 1).setDishNum(num + "");
                    notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });

        // Decreases the count but never below 1: "2" becomes "1", and "1" stays "1". A count that
        // fails to parse is ignored.
        holder.delImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String numstr = mData.get(position - 1).getDishNum();
                    num = Integer.parseInt(numstr);
                    if (num > 1) {
                        num--;
                        mData.get(position - 1).setDishNum(num + "");
                        notifyDataSetChanged();
                    }

                } catch (Exception e) {
                }
            }
        });
        return convertView;
    }

    /**
     * Holds both the header part and the dish part, because each row view contains both and shows
     * only one.
     */
    private class ViewHolder {
        RelativeLayout toprel, cenRel;
        TextView del;
        TextView menuName;
        TextView menuNum;
        TextView menudel;
        ImageView addImg;
        ImageView delImg;
    }

}

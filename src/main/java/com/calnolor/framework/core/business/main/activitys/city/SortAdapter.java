/*
 * Lists User entries in a ListView and shows a letter header only above the first entry for each
 * initial letter. getView reuses rows through a ViewHolder kept in the view's tag and calls
 * getPositionForSection to decide whether the current row starts a letter group. The list is shown
 * in the order given, so each letter forms a single group only if the caller has sorted the list,
 * for example with User.compareTo.
 */
package com.calnolor.framework.core.business.main.activitys.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;

import java.util.List;

public class SortAdapter extends BaseAdapter {

    private List<User> list = null;
    private Context mContext;

    public SortAdapter(Context mContext, List<User> list) {
        this.mContext = mContext;
        this.list = list;
    }


    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final User user = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView =  LayoutInflater.from(mContext).inflate(R.layout.province_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 获得当前首字母在列表中第一次出现的位置
        int selection = getPositionForSection(list.get(position).getFirstLetter());

        // 如果position等于该字母的在列表中出现第一个位置，那么就设置字母可见
        if (position == selection) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(user.getFirstLetter().toUpperCase());
        } else {
            // The header is hidden explicitly because a recycled row may still show it from an
            // earlier position.
            viewHolder.catalog.setVisibility(View.GONE);
        }

        viewHolder.name.setText(user.getName());

        return convertView;
    }

    static final class  ViewHolder {
        TextView catalog;
        TextView name;
    }


    /**
     * 根据首字母获取其在列表中第一次出现的位置
     * @param sction 首字母
     * @return 位置，未找到时为-1
     */
    public int getPositionForSection (String sction) {
        // Returns the first index whose initial matches, ignoring case; a "#" group is matched the
        // same way as a letter.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getFirstLetter();
            if (sction.equalsIgnoreCase(sortStr)) {
                return i;
            }
        }

        return -1;
    }


}

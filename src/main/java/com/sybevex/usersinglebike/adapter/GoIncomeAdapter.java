/*
 * Binds a list of finance records to income rows that show the date and a line made of the income
 * description and amount. updateIncome swaps in a new list and refreshes the view, and getView
 * reuses rows through a tagged ViewHolder.
 */
package com.sybevex.usersinglebike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.network.response.GooutResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @dec 收入明细列表
 */

public class GoIncomeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so the list shows no rows before updateIncome; a null passed there would make
     * getCount throw.
     */
    private List<GooutResponse.Finance> finances = new ArrayList<>();

    public GoIncomeAdapter(Context context) {
        this.context = context;
    }

    public void updateIncome(List<GooutResponse.Finance> finances) {
        // The caller's list is kept by reference rather than copied.
        this.finances = finances;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return finances.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_incom, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_icome_item_date = (TextView) convertView.findViewById(R.id.tv_icome_item_date);
            viewHolder.tv_icome_item_money = (TextView) convertView.findViewById(R.id.tv_icome_item_money);
            // The holder is stored in the tag so recycled rows reuse their looked-up text views.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_icome_item_date.setText(finances.get(position).time);
        // Builds the text as description, colon, amount and the literal 元; for example a
        // description of Refund and an amount of 5 give Refund:5元.
        viewHolder.tv_icome_item_money.setText(finances.get(position).incomeContent + ":" + finances.get(position).money + "元");
        return convertView;
    }

    private class ViewHolder {
        TextView tv_icome_item_date;
        TextView tv_icome_item_money;
    }
}

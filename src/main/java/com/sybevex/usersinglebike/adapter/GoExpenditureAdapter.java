/*
 * Binds a list of finance records to expenditure rows showing the date, the ride duration, the
 * amount in yuan and the start and end places. updateExpenditure swaps in a new list and refreshes
 * the view, and getView reuses row views through a ViewHolder stored in each view's tag.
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
 * @dec 支出明细列表
 */

public class GoExpenditureAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so getCount returns 0 before the first update; replacing it with null would
     * make getCount throw.
     */
    private List<GooutResponse.Finance> finances = new ArrayList<>();

    public GoExpenditureAdapter(Context context) {
        this.context = context;
    }

    public void updateExpenditure(List<GooutResponse.Finance> finances) {
        // The caller's list itself is held, not a copy, so later changes the caller makes show up
        // on the next refresh.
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
        // The record is fetched before the row is built, so a position outside the list throws
        // before any view is touched.
        GooutResponse.Finance child = finances.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_expenditure, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_expenditure_date = (TextView) convertView.findViewById(R.id.tv_expenditure_date);
            viewHolder.tv_expenditure_time = (TextView) convertView.findViewById(R.id.tv_expenditure_time);
            viewHolder.tv_expenditure_money = (TextView) convertView.findViewById(R.id.tv_expenditure_money);
            viewHolder.tv_expenditure_start = (TextView) convertView.findViewById(R.id.tv_expenditure_start);
            viewHolder.tv_expenditure_end = (TextView) convertView.findViewById(R.id.tv_expenditure_end);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_expenditure_date.setText(child.time);
        int time = Integer.valueOf(child.longTime);
        // Zero or negative durations clear tv_expenditure_time, which a recycled row may still
        // fill.
        if (time > 0) {
            // The value is split as minutes, so 135 gives 2 and 15 and prints both parts, 60 gives
            // 1 and 0 and prints hours only, and 45 gives 0 and 45 and prints minutes only.
            int hour = time / 60;
            int minute = time % 60;
            if (hour > 0 && minute > 0) {
                viewHolder.tv_expenditure_time.setText(hour + context.getString(R.string.one_hour) + minute + context.getString(R.string.minute));
            } else if (hour > 0 && minute == 0) {
                viewHolder.tv_expenditure_time.setText(hour + context.getString(R.string.one_hour));
            } else if (hour == 0 && minute > 0) {
                viewHolder.tv_expenditure_time.setText(minute + context.getString(R.string.minute));
            }
        } else {
            viewHolder.tv_expenditure_time.setText("");
        }
        // The amount is joined to the yuan string with nothing in between, so an expense of 3
        // shows as 3 followed by that string.
        viewHolder.tv_expenditure_money.setText(child.expense + context.getString(R.string.yuan));
        viewHolder.tv_expenditure_start.setText(child.startPath);
        viewHolder.tv_expenditure_end.setText(child.stopPath);
        return convertView;
    }

    private class ViewHolder {
        TextView tv_expenditure_date;
        TextView tv_expenditure_time;
        TextView tv_expenditure_money;
        TextView tv_expenditure_start;
        TextView tv_expenditure_end;
    }
}

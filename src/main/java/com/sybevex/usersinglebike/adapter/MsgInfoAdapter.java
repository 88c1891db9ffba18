/*
 * Binds a list of message records to rows showing a title, date, body text and an icon chosen from
 * the message type. update swaps in a new list and refreshes the view, and getView reuses rows
 * through a ViewHolder stored in each view's tag.
 */
package com.sybevex.usersinglebike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.network.response.MsgInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @dec 消息列表
 */

public class MsgInfoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Empty until update is called, so the list starts with no rows; passing null to update would
     * make getCount throw.
     */
    private List<MsgInfoResponse.New> news = new ArrayList<>();

    public MsgInfoAdapter(Context context) {
        this.context = context;
    }

    public void update(List<MsgInfoResponse.New> news) {
        // The given list is held by reference, not copied.
        this.news = news;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return news.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_msginfo_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_msg_item_icon = (ImageView) convertView.findViewById(R.id.iv_msg_item_icon);
            viewHolder.tv_msgInfo_title = (TextView) convertView.findViewById(R.id.tv_msgInfo_title);
            viewHolder.tv_msgInfo_date = (TextView) convertView.findViewById(R.id.tv_msgInfo_date);
            viewHolder.tv_msginfo_text = (TextView) convertView.findViewById(R.id.tv_msginfo_text);
            // Tagging the holder lets a recycled row skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Types "1", "2" and "3" each pick their own icon, and any other value, including null,
        // falls to the last branch, because calling equals on the literal is safe with a null
        // type.
        if ("1".equals(news.get(position).type)) {
            viewHolder.tv_msgInfo_title.setText(news.get(position).messageType);
            // The icon is set as the background resource, so each branch replaces whatever icon a
            // recycled row showed before.
            viewHolder.iv_msg_item_icon.setBackgroundResource(R.drawable.news_icon);
        } else if ("2".equals(news.get(position).type)) {
            viewHolder.tv_msgInfo_title.setText(news.get(position).messageType);
            viewHolder.iv_msg_item_icon.setBackgroundResource(R.drawable.news_icon_service);
        } else if ("3".equals(news.get(position).type)) {
            viewHolder.tv_msgInfo_title.setText(news.get(position).messageType);
            viewHolder.iv_msg_item_icon.setBackgroundResource(R.drawable.news_icon_winning);
        } else {
            viewHolder.tv_msgInfo_title.setText(news.get(position).messageType);
            viewHolder.iv_msg_item_icon.setBackgroundResource(R.drawable.news_icon_other);
        }
        // Date and body are set on every call, so no text from a recycled row stays behind.
        viewHolder.tv_msgInfo_date.setText(news.get(position).time);
        viewHolder.tv_msginfo_text.setText(news.get(position).content);
        return convertView;
    }

    private class ViewHolder {
        TextView tv_msgInfo_date;
        TextView tv_msgInfo_title;
        ImageView iv_msg_item_icon;
        TextView tv_msginfo_text;
    }
}

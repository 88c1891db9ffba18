/*
 * Shows one row per MessageResponse.Message, and update() swaps in a new list and redraws. Rows
 * reuse their views through a ViewHolder stored as each view's tag. Every field is therefore set
 * on each bind, so nothing from a recycled row's earlier message stays visible.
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
import com.sybevex.usersinglebike.network.response.MessageResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @dec 消息分类列表：分类名、图标、最新一条消息、时间和未读标记
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so getCount is 0 before the first update. update keeps the caller's list
     * itself, not a copy.
     */
    private List<MessageResponse.Message> messages = new ArrayList<>();

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void update(List<MessageResponse.Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id; ids are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for new rows; recycled rows take the holder from
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_message_icon = (ImageView) convertView.findViewById(R.id.iv_message_icon);
            viewHolder.tv_message_name = (TextView) convertView.findViewById(R.id.tv_message_name);
            viewHolder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
            viewHolder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
            viewHolder.iv_message_unread = (ImageView) convertView.findViewById(R.id.iv_message_unread);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MessageResponse.Message message = messages.get(position);
        // type 是分类的编号，value 是分类名
        if ("1".equals(message.type)) {
            viewHolder.iv_message_icon.setBackgroundResource(R.drawable.news_icon);
        } else if ("2".equals(message.type)) {
            viewHolder.iv_message_icon.setBackgroundResource(R.drawable.news_icon_service);
        } else if ("3".equals(message.type)) {
            viewHolder.iv_message_icon.setBackgroundResource(R.drawable.news_icon_winning);
        } else {
            viewHolder.iv_message_icon.setBackgroundResource(R.drawable.news_icon_other);
        }
        viewHolder.tv_message_name.setText(message.value);
        viewHolder.tv_message_content.setText(message.content);
        viewHolder.tv_message_time.setText(message.time);
        // Only "0" shows the unread marker; any other value, null included, hides it. Setting both
        // states matters because the row may be recycled.
        viewHolder.iv_message_unread.setVisibility("0".equals(message.isRead) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        ImageView iv_message_icon;
        TextView tv_message_name;
        TextView tv_message_content;
        TextView tv_message_time;
        ImageView iv_message_unread;
    }
}

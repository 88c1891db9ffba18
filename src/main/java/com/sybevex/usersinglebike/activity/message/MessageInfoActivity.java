/*
 * Shows a paged list of the user's messages of one category, taken from the "name" entry in paras
 * and used as both the title and the query filter. getMessageInfo fetches one page and appends it
 * to news, which backs the adapter. onResume and onRefresh restart from page 1, and onLoadMore
 * asks for the next page only when the previous one came back full. Tapping a row opens a
 * confirmation dialog whose delete button calls deleteMessage, which removes that row from news
 * once the server reports success.
 */
package com.sybevex.usersinglebike.activity.message;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.BaseActivity;
import com.sybevex.usersinglebike.adapter.MsgInfoAdapter;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.MsgInfoResponse;
import com.sybevex.usersinglebike.network.response.RepAirsResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.ToastUtils;
import com.sybevex.usersinglebike.view.xlist.XListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MessageInfoActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {


    private String name;
    private String userId;
    private ImageView btn_back;
    private MsgInfoAdapter msgInfoAdapter;
    private XListView lv_msg_info;
    private String type = "";
    /**
     * Page number sent as "pager", counted from 1; reset to 1 on resume and refresh, and raised by
     * one on each load-more.
     */
    private int page = 1;
    private TextView tvTitle;

    /**
     * Every message loaded so far across pages, in arrival order; the adapter displays this list
     * and deletion indexes into it.
     */
    private List<MsgInfoResponse.New> news = new ArrayList<>();
    /**
     * Holds only the latest page returned by the server; onLoadMore compares its size with the
     * page size to decide whether another page may exist, then empties it.
     */
    private List<MsgInfoResponse.New> msgInfoResponseNews = new ArrayList<>();
    /**
     * Flips on every pull-to-refresh, so consecutive refreshes pass alternating values to
     * stopRefresh.
     */
    private boolean refreshToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_info);
        init();
        Listener();
    }

    private void init() {
        name = paras.getString("name");
        userId = (String) PreferencesUtils.get(this, "userid", "");
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(name);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        lv_msg_info = (XListView) findViewById(R.id.lv_msg_info);
        msgInfoAdapter = new MsgInfoAdapter(this);
        lv_msg_info.setAdapter(msgInfoAdapter);
        lv_msg_info.setPullLoadEnable(true);
        lv_msg_info.setXListViewListener(this);
        lv_msg_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of news indexes, so tapping position 1 opens the
                // dialog for news.get(0); the index is fixed at tap time and later used for
                // removal.
                dialogTost(news.get(position - 1).messageId, position - 1);
            }
        });
    }

    private void Listener() {
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting at page 1 and clearing news means each return to this screen rebuilds the
        // list instead of appending the same pages again.
        page = 1;
        news.clear();
        msgInfoAdapter.notifyDataSetChanged();
        getMessageInfo();
    }
    //刷新
    @Override
    public void onRefresh() {
        lv_msg_info.stopRefresh(refreshToggle);
        refreshToggle = !refreshToggle;
        page = 1;
        news.clear();
        msgInfoAdapter.notifyDataSetChanged();
        getMessageInfo();
    }
    //加载
    @Override
    public void onLoadMore() {
        lv_msg_info.stopLoadMore();
        page++;
        // The page size constant is a string, so it is parsed before comparing; with a page size
        // of 10, a last page of 10 items triggers a request for the next page while 7 items means
        // the end was reached and no request is made.
        if (Integer.valueOf(Constants.PAGNUM) == msgInfoResponseNews.size()){
            msgInfoResponseNews.clear();
            getMessageInfo();
        }else {
            // After this, a further load-more sees an empty list and makes no request unless a
            // refresh or resume loads data again.
            msgInfoResponseNews.clear();
        }
    }

    //查询该类消息
    public void getMessageInfo() {

        progressDialog.show();

        Retrofit retrofit = NetworkManager.retrofit();
        UserService userService = retrofit.create(UserService.class);

        try {
            Map<String, String> map = new HashMap<>();
            // The category name is URL-encoded as UTF-8 before it is put in the parameter map; the
            // other values go in as they are.
            map.put("messageType", URLEncoder.encode(name,"UTF-8"));
            map.put("userId", userId);
            map.put("pageSize", Constants.PAGNUM);
            map.put("pager", page + "");
            map.put("type", "user");
            Logger.d(name +":"+userId+":"+Constants.PAGNUM+":"+page);
            // The whole parameter map passes through ParamUtil.dencryptParams, and the service
            // receives its result rather than the raw map.
            final Call<MsgInfoResponse> messageResponseCall = userService.getMsgInfo(ParamUtil.dencryptParams(map));
            // Registered in retrofitList, which is held by the base activity, alongside every
            // other request this screen starts.
            retrofitList.add(messageResponseCall);
            messageResponseCall.enqueue(new Callback<MsgInfoResponse>() {
                @Override
                public void onResponse(Call<MsgInfoResponse> call, Response<MsgInfoResponse> response) {

                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    MsgInfoResponse msgInfoResponse = response.body();

                    // A null body leaves the list untouched; a body with null data still refreshes
                    // the adapter with the messages already held.
                    if (msgInfoResponse != null) {

                        if (msgInfoResponse.data != null){
                            // Saved separately so the next onLoadMore can tell whether this page
                            // was full.
                            msgInfoResponseNews = msgInfoResponse.data;
                            news.addAll(msgInfoResponseNews);
                        }
                        msgInfoAdapter.update(news);
                    }
                }

                @Override
                public void onFailure(Call<MsgInfoResponse> call, Throwable t) {

                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(MessageInfoActivity.this,R.string.no_net_error);
                }
            });
        } catch (Exception e) {
            ToastUtils.show(this,R.string.no_net_error);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //网络请求删除消息
    private void deleteMessage(String id, final int index) {
        progressDialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("messageId", id);
        map.put("type", "user");
        Retrofit retrofit = NetworkManager.retrofit();
        UserService userService = retrofit.create(UserService.class);
        Call<RepAirsResponse> repAirsResponseCall = userService.deleteMessage(ParamUtil.dencryptParams(map));
        retrofitList.add(repAirsResponseCall);
        repAirsResponseCall.enqueue(new Callback<RepAirsResponse>() {
            @Override
            public void onResponse(Call<RepAirsResponse> call, Response<RepAirsResponse> response) {

                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                RepAirsResponse repAirsResponse = response.body();
                if (repAirsResponse != null) {
                    // Only a response code equal to Constants.CODE counts as success; any other
                    // code shows the delete-failed toast and keeps the row.
                    if (repAirsResponse.code.equals(Constants.CODE)) {
                        // Uses the index captured when the row was tapped, so it assumes news has
                        // not been reloaded or shortened since the dialog opened.
                        news.remove(news.get(index));
                        msgInfoAdapter.update(news);
                        ToastUtils.show(MessageInfoActivity.this,R.string.delete_success);
                    } else {
                        ToastUtils.show(MessageInfoActivity.this, R.string.delete_fail);
                    }
                }
            }

            @Override
            public void onFailure(Call<RepAirsResponse> call, Throwable t) {
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                ToastUtils.show(MessageInfoActivity.this, R.string.no_net_error);
            }
        });

    }

    //对话框
    public void dialogTost(final String id, final int index) {
        // Reuses the dialog_tost_login layout and relabels its hint text and two buttons for
        // message deletion.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_tost_login);
        dialog.show();
        Button btnTakeDown = (Button) dialog.findViewById(R.id.btn_take_down);
        Button btnCall = (Button) dialog.findViewById(R.id.btn_call);
        TextView tvDialogMessage = (TextView) dialog.findViewById(R.id.tv_dialog_hint);
        tvDialogMessage.setText(R.string.dialog_meassage_title);
        btnCall.setText(R.string.dialog_no_delete);
        btnTakeDown.setText(R.string.dialog_tost_calloff);
        // btn_take_down only closes the dialog; nothing is sent.
        btnTakeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // btn_call closes the dialog and then starts the delete request for the tapped message.
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteMessage(id, index);
            }
        });

    }
}

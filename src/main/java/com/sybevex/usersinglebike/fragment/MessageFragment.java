/*
 * Shows the user's message list. It reads the saved user id, requests messages of type user from
 * the server, and then either fills the list or shows an empty-state text. It fetches on resume
 * while flagA holds and whenever it becomes visible again. Tapping an item opens the detail screen
 * with the item's value as name. A user without a saved id can open only the first item and is
 * sent to login for the others.
 */
package com.sybevex.usersinglebike.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.login.LoginActivity;
import com.sybevex.usersinglebike.activity.message.MessageInfoActivity;
import com.sybevex.usersinglebike.adapter.MessageAdapter;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.MessageResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.SkipActivityUtils;
import com.sybevex.usersinglebike.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * @describe (消息界面)
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private TextView tvTitle;
    private ListView lv_message;
    private TextView tv_messsage_text;
    private MessageAdapter messageAdapter;
    private String userId;
    private List<MessageResponse.Message> messages = new ArrayList<>();
    /**
     * Starts true and is cleared once the fragment is hidden. After that onResume no longer
     * fetches, and showing the fragment again fetches through onHiddenChanged instead.
     */
    private boolean flagA = true;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.message_fragment, container, false);
        init();
        return thisView;
    }

    private void init() {
        // Passes "" as the default when no id has been saved.
        userId = (String)PreferencesUtils.get(getActivity(), "userid","");
        tvTitle = (TextView)thisView.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.message_title_name);
        tv_messsage_text = (TextView)thisView.findViewById(R.id.tv_messsage_text);
        lv_message = (ListView)thisView.findViewById(R.id.lv_message);
        messageAdapter = new MessageAdapter(getActivity());
        lv_message.setAdapter(messageAdapter);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onListener() {
        lv_message.setOnItemClickListener(this);
    }

    @Override
    protected void handler(Message msg) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a change to visible fetches. onResume is called by hand first to refresh userId and
        // reset JPUSH, since showing a hidden fragment does not resume it.
        if(!hidden)
        {
            onResume();
            // A null id is sent as "", so the request always carries a non-null userId entry.
            if (userId == null||"".equals(userId)) {
                getMessage("");
            }else {
                getMessage(userId);
            }
        }
        else {
            flagA = false;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared JPUSH flag each time this screen comes forward.
        Constants.JPUSH = "0";
        // Read again on every return, as the user may have logged in or out meanwhile.
        userId = (String)PreferencesUtils.get(getActivity(), "userid","");

        if(flagA) {
            if (userId == null||"".equals(userId)) {
                getMessage("");
            }else {
                getMessage(userId);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without an id only position 0 opens the detail screen and every other row goes to login.
        // Both branches reuse the same paras bundle, so a name put there earlier stays in it.
        if (userId == null||"".equals(userId)) {
            if (position == 0) {
                paras.putString("name",messages.get(position).value);
                SkipActivityUtils.invokeActivity(getActivity(), MessageInfoActivity.class,"",paras,0);
            } else {
                SkipActivityUtils.invokeActivity(getActivity(), LoginActivity.class,"",paras,0);
            }
        }else {
            paras.putString("name",messages.get(position).value);
            SkipActivityUtils.invokeActivity(getActivity(), MessageInfoActivity.class,"",paras,0);
        }
    }

    public void getMessage(String userId) {
        // Shown before the request. Both callbacks dismiss it only if it is still showing.
        progressDialog.show();
        Map<String,String> map = new HashMap<>();
        // A logged-out user sends an empty userId, and type is always "user".
        map.put("userId",userId);
        map.put("type","user");
        Retrofit retrofit = NetworkManager.retrofit();
        UserService userService = retrofit.create(UserService.class);
        Call<MessageResponse> messageResponseCall = userService.getMessage(ParamUtil.dencryptParams(map));
        retrofitList.add(messageResponseCall);
        messageResponseCall.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if(progressDialog.isShowing()){progressDialog.dismiss();}

                // Retrofit gives a null body for a non-2xx reply, and then nothing changes beyond
                // closing the dialog.
                MessageResponse messageResponse = response.body();
                if (null != messageResponse)
                {
                    if (messageResponse.code.equals(Constants.CODE)) //1000成功
                    {
                        // messages is replaced before the size check so onItemClick indexes the
                        // same list the adapter receives. For example, a reply with zero items
                        // shows the text and hides the list, so no row can be tapped.
                        messages = messageResponse.data;
                        if(messages.size() == 0) //消息返回为空时
                        {
                            tv_messsage_text.setVisibility(View.VISIBLE);
                            lv_message.setVisibility(View.GONE);
                        }else {
                            tv_messsage_text.setVisibility(View.GONE);
                            lv_message.setVisibility(View.VISIBLE);
                            messageAdapter.update(messageResponse.data);
                        }
                    } else {
                        // Any code other than Constants.CODE shows the server's message as a toast
                        // and leaves the previous list on screen.
                        ToastUtils.show(getActivity(), messageResponse.message);
                    }
                }
            }
            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                if(progressDialog.isShowing()){progressDialog.dismiss();}
                // A network failure shows a generic no-network toast and keeps the previous list.
                ToastUtils.show(getActivity(), R.string.no_net_error);
            }
        });
    }
}

/*
 * Base for the app's fragments. onCreateView runs a fixed sequence of setup steps that subclasses
 * fill in: building the view, loading data, wiring listeners and handling messages. Messages on
 * the main-looper handler are routed to the subclass's handler method. The class also shares a
 * progress dialog, a parameter bundle and a list of network calls, and onDestroy clears pending
 * messages and dismisses the dialog.
 */
package com.sybevex.usersinglebike.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevex.usersinglebike.utils.IHandler;
import com.sybevex.usersinglebike.utils.UIHandler;
import com.sybevex.usersinglebike.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class BaseFragment extends Fragment {

    protected View thisView;
    /**
     * Bound to the main looper, so messages run on the UI thread whichever thread posts them.
     */
    protected UIHandler handler = new UIHandler(Looper.getMainLooper());
    //加载ing
    public CustomProgressDialog progressDialog = null;
    //数据传输
    protected Bundle paras = null;
    //所有网络通讯
    public List<Call<?>> retrofitList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setBase runs first so paras and the dialog exist before the subclass builds its view.
        // The view is built before initData and onListener, which use its widgets.
        setBase();
        thisView = initContentView(inflater, container, savedInstanceState);
        setHandler();
        initData();
        onListener();
        return thisView;
    }

    /**
     * 设置基本
     */
    private void setBase() {
        // Keeps a bundle handed in through setParas before the view exists, and creates an empty
        // one only when none was given.
        if (null == paras) {
            paras = new Bundle();
        }
        progressDialog = new CustomProgressDialog(getActivity());
    }

    private void setHandler() {
        handler.setHandler(new IHandler() {
            @Override
            public void handleMessage(Message msg) {
                BaseFragment.this.handler(msg);
            }
        });
    }

    protected abstract View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void handler(Message msg);

    public abstract void initData();

    protected abstract void onListener();

    public void setParas(Bundle paras) {
        this.paras = paras;
    }

    public Bundle getParas() {
        return paras;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, so none of them runs after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        progressDialog.dismiss();
    }
}

/*
 * Shows one of two record lists, expenditure or income, chosen by type, and loads it page by page
 * from UserService. showType picks the list, recolors the tabs, sets the adapter and reloads from
 * page 1. XListView's onRefresh and onLoadMore set page and call getRecords. Both lists share
 * finances, page and lastPageSize. Answers for a type no longer shown are dropped. The list
 * reloads each time the fragment becomes visible: through onResume until it is first hidden, then
 * through onHiddenChanged.
 */
package com.sybevex.usersinglebike.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.adapter.GoExpenditureAdapter;
import com.sybevex.usersinglebike.adapter.GoIncomeAdapter;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.GooutResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.ToastUtils;
import com.sybevex.usersinglebike.view.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @describe (出行界面) 支出明细（骑行记录）和收入明细，按页加载当前用户的记录
 */
public class GoingGotFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    private TextView tvTitle;
    private TextView tv_goout_expenditure, tv_goout_income, tv_goout_empty;
    private XListView lv_goout;
    private GoExpenditureAdapter expenditureAdapter;
    private GoIncomeAdapter incomeAdapter;
    private String userId;
    /**
     * Type of the list on screen; starts on expenditure.
     */
    private String type = Constants.GOOUT_EXCE;
    /**
     * One-based page number, sent as "pager".
     */
    private int page = 1;
    private List<GooutResponse.Finance> finances = new ArrayList<>();
    /**
     * Size of the last page received; a full page means more may follow.
     */
    private int lastPageSize;
    /**
     * True until the fragment is first hidden. After that only onHiddenChanged reloads, so
     * onResume does not load a second time.
     */
    private boolean flagA = true;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.goinggot_fragment, container, false);
        init();
        return thisView;
    }

    private void init() {
        userId = (String) PreferencesUtils.get(getActivity(), "userid", "");
        tvTitle = (TextView) thisView.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.goout_title);
        tv_goout_expenditure = (TextView) thisView.findViewById(R.id.tv_goout_expenditure);
        tv_goout_income = (TextView) thisView.findViewById(R.id.tv_goout_income);
        tv_goout_empty = (TextView) thisView.findViewById(R.id.tv_goout_empty);
        lv_goout = (XListView) thisView.findViewById(R.id.lv_goout);
        expenditureAdapter = new GoExpenditureAdapter(getActivity());
        incomeAdapter = new GoIncomeAdapter(getActivity());
        lv_goout.setPullLoadEnable(true);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onListener() {
        tv_goout_expenditure.setOnClickListener(this);
        tv_goout_income.setOnClickListener(this);
        lv_goout.setXListViewListener(this);
    }

    @Override
    protected void handler(Message msg) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the fragment is shown, the same type reloads from the first page.
            showType(type);
        } else {
            flagA = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (flagA) {
            showType(type);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goout_expenditure:
                showType(Constants.GOOUT_EXCE);
                break;
            case R.id.tv_goout_income:
                showType(Constants.GOOUT_INCOME);
                break;
            default:
                break;
        }
    }

    /**
     * 切换到收入或支出，从第一页重新加载
     */
    private void showType(String newType) {
        type = newType;
        boolean income = Constants.GOOUT_INCOME.equals(type);
        // The active tab is drawn in #1874CD and the other in gray.
        tv_goout_income.setTextColor(income ? Color.parseColor("#1874CD") : Color.GRAY);
        tv_goout_expenditure.setTextColor(income ? Color.GRAY : Color.parseColor("#1874CD"));
        // Each type has its own adapter, and both are filled from the one finances list.
        lv_goout.setAdapter(income ? incomeAdapter : expenditureAdapter);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the answer replace finances instead of adding to it.
        page = 1;
        getRecords();
    }

    @Override
    public void onLoadMore() {
        // The footer stops at once; any next page arrives through the same callback as a refresh.
        lv_goout.stopLoadMore();
        // 上一页满一页时才有下一页
        if (Integer.valueOf(Constants.PAGNUM) == lastPageSize) {
            // If PAGNUM were "10", a last page of 10 rows would load the next page, while 7 rows
            // would mean the end, and nothing would be sent.
            page++;
            getRecords();
        }
    }

    private void getRecords() {
        // Captured so the answer can be checked against the type shown when it arrives; switching
        // tabs mid-request drops the old answer.
        final String requestType = type;
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("pager", page + "");
        map.put("pageSize", Constants.PAGNUM);
        UserService userService = NetworkManager.getService(UserService.class);
        // Both lists send the same parameters; only the endpoint differs.
        Call<GooutResponse> call = Constants.GOOUT_INCOME.equals(requestType)
                ? userService.getIncome(ParamUtil.dencryptParams(map))
                : userService.getExpenditure(ParamUtil.dencryptParams(map));
        retrofitList.add(call);
        progressDialog.show();
        call.enqueue(new Callback<GooutResponse>() {
            @Override
            public void onResponse(Call<GooutResponse> call, Response<GooutResponse> response) {
                // Dismissed on every answer, even one that is then dropped.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                GooutResponse gooutResponse = response.body();
                // A missing body, as Retrofit gives for a non-2xx status, or a stale type ends
                // here without touching the list.
                if (gooutResponse == null || !requestType.equals(type)) {
                    return;
                }
                // Server-side failures show the server's message and keep the current rows.
                if (!Constants.CODE.equals(gooutResponse.code)) {
                    ToastUtils.show(getActivity(), gooutResponse.message);
                    return;
                }
                // Missing data counts as an empty page, so lastPageSize 0 ends paging.
                List<GooutResponse.Finance> data = gooutResponse.data != null ? gooutResponse.data : new ArrayList<GooutResponse.Finance>();
                lastPageSize = data.size();
                // On page 1 a new list replaces the old rows; later pages append, so 10 rows on
                // page 2 after 10 on page 1 give 20.
                if (page == 1) {
                    finances = new ArrayList<>();
                }
                finances.addAll(data);
                // type equals requestType here, so the rows go to the adapter of the list on
                // screen.
                if (Constants.GOOUT_INCOME.equals(type)) {
                    incomeAdapter.updateIncome(finances);
                } else {
                    expenditureAdapter.updateExpenditure(finances);
                }
                // The empty text and the list swap visibility, so an empty first page shows
                // tv_goout_empty.
                tv_goout_empty.setVisibility(finances.isEmpty() ? View.VISIBLE : View.GONE);
                lv_goout.setVisibility(finances.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(Call<GooutResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Shows no_net_error and keeps the current rows.
                ToastUtils.show(getActivity(), R.string.no_net_error);
            }
        });
    }
}

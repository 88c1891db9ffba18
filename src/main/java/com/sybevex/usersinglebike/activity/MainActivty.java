/*
 * Hosts the app's main screen: five bottom tabs, each backed by a fragment that is created on
 * first selection and afterwards hidden or shown in one transaction. onCreate reads the starting
 * tab from paras and the stored user id, builds the tab bar, recovers any tagged fragments, then
 * selects the tab. onResume can switch to the map or rent tab once when the "ismap" preference is
 * set. Tab clicks pass login, deposit and balance checks before onTabSelected runs, and failed
 * checks open dialogTost, whose button leads to login or a recharge screen. onTabSelected also
 * sets the shared Constants.isScan and Constants.isupdate flags.
 */
package com.sybevex.usersinglebike.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.login.LoginActivity;
import com.sybevex.usersinglebike.activity.payment.RechargeBalanceActivity;
import com.sybevex.usersinglebike.activity.payment.RechargeDepositActivity;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.event.ExitAppEvent;
import com.sybevex.usersinglebike.fragment.GoingGotFragment;
import com.sybevex.usersinglebike.fragment.MapBikeFragment;
import com.sybevex.usersinglebike.fragment.MessageFragment;
import com.sybevex.usersinglebike.fragment.RepAirsFragment;
import com.sybevex.usersinglebike.fragment.ZuHuansFragment;
import com.sybevex.usersinglebike.utils.FloatUtils;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.SkipActivityUtils;
import com.sybevex.usersinglebike.view.BottomPanelLayout;

import org.greenrobot.eventbus.EventBus;

public class MainActivty extends BaseActivity implements View.OnClickListener {

    /**
     * Tab buttons in bar order 0 to 4; each case 0–4 of onTabSelected sets exactly one of them
     * focused.
     */
    public BottomPanelLayout bpl_mapbike,bpl_repairs, bpl_zuhuans, bpl_goinggot, bpl_message;// 地图


    /**
     * fragment_panel hosts tabs 0, 1, 3 and 4, while fragment_code hosts only the rent tab (2);
     * onTabSelected makes one of the two visible and the other gone.
     */
    private FrameLayout fragment_panel,fragment_code;

    // 五个fragment
    private MapBikeFragment mapBikeFragment;
    /**
     * Each fragment field stays null until its tab is first selected or a tagged copy is recovered
     * in onCreate; hideFragments and onTabSelected use null to choose between add and show.
     */
    private MessageFragment messageFragment;
    private RepAirsFragment repAirsFragment;
    private ZuHuansFragment zuHuansFragment;
    private GoingGotFragment goingGotFragment;

    // 定义Fragment管理者
    public FragmentManager mFragmentManager;
    private FragmentTransaction transaction = null;

    private Context context;

    /**
     * Starting tab taken from paras in onCreate; the first log call prints the field's default 0
     * because it runs before the assignment.
     */
    private int index = 0;

    /**
     * 获取user id
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);
        context = MainActivty.this;
        Logger.d(index);
        index = this.paras.getInt("index");
        Logger.d(index);
        // userId is read only here, so a login made later does not pass the login checks in
        // onClick until the activity is created again.
        userId = (String) PreferencesUtils.get(context, "userid", "");
        initBottomLayout();
        mFragmentManager = getSupportFragmentManager();
        // Fragments restored with the saved state are found by their tags, so a tab is not added
        // twice.
        mapBikeFragment = (MapBikeFragment) mFragmentManager.findFragmentByTag("mapBike");
        repAirsFragment = (RepAirsFragment) mFragmentManager.findFragmentByTag("repAirs");
        zuHuansFragment = (ZuHuansFragment) mFragmentManager.findFragmentByTag("zuHuans");
        goingGotFragment = (GoingGotFragment) mFragmentManager.findFragmentByTag("goingGot");
        messageFragment = (MessageFragment) mFragmentManager.findFragmentByTag("message");
        transaction = mFragmentManager.beginTransaction();
        defaultFirstScreen(index);
    }

    /**
     * 默认显示screen
     */
    private void defaultFirstScreen(int position) {
        onTabSelected(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("onResume()");
        // A non-empty "ismap" preference acts as a one-shot request: it is cleared before
        // switching, so the next onResume keeps the current tab.
        String ismap = (String) PreferencesUtils.get(mContext,"ismap","");
        if (!"".equals(ismap)&&ismap!=null) {
            // The value "mapbike" selects the map tab; any other non-empty value selects the rent
            // tab directly, without the login, deposit and balance checks that onClick applies.
            if (ismap.equals("mapbike")){
                PreferencesUtils.put(mContext,"ismap","");
                Constants.isupdate = true;
                defaultFirstScreen(0);
            }else {
                Constants.isupdate = false;
                PreferencesUtils.put(mContext,"ismap","");
                defaultFirstScreen(2);
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化底部导航
     */
    private void initBottomLayout() {
        fragment_panel= (FrameLayout) findViewById(R.id.fragment_panel);
        fragment_code= (FrameLayout) findViewById(R.id.fragment_code);
        bpl_mapbike = (BottomPanelLayout) findViewById(R.id.bottom_icon_mapbikes);
        bpl_repairs = (BottomPanelLayout) findViewById(R.id.bottom_icon_repairs);
        bpl_zuhuans = (BottomPanelLayout) findViewById(R.id.bottom_icon_zuhuans);
        bpl_goinggot = (BottomPanelLayout) findViewById(R.id.bottom_icon_goinggot);
        bpl_message = (BottomPanelLayout) findViewById(R.id.bottom_icon_message);

        // 设置显示文字和图片
        bpl_mapbike.setNormalIcon(R.drawable.tab_map_2);
        bpl_mapbike.setFocusIcon(R.drawable.tab_map_1);
        bpl_mapbike.setIconText(getString(R.string.first_map));
        // The map tab starts focused to match index 0; the onTabSelected call at the end of
        // onCreate resets focus for any other starting index from 0 to 4.
        bpl_mapbike.setFocused(true);
        bpl_mapbike.setOnClickListener(this);

        bpl_repairs.setNormalIcon(R.drawable.tab_repair_2);
        bpl_repairs.setFocusIcon(R.drawable.tab_repair_1);
        bpl_repairs.setIconText(getString(R.string.two_repair));
        bpl_repairs.setFocused(false);
        bpl_repairs.setOnClickListener(this);

        bpl_zuhuans.setNormalIcon(R.drawable.tab_rent_2);
        bpl_zuhuans.setFocusIcon(R.drawable.tab_rent_1);
        bpl_zuhuans.setIconText(getString(R.string.three_rent));
        bpl_zuhuans.setFocused(false);
        bpl_zuhuans.setOnClickListener(this);

        bpl_goinggot.setNormalIcon(R.drawable.tab_travel_2);
        bpl_goinggot.setFocusIcon(R.drawable.tab_trave_1);
        bpl_goinggot.setIconText(getString(R.string.four_goout));
        bpl_goinggot.setFocused(false);
        bpl_goinggot.setOnClickListener(this);

        bpl_message.setNormalIcon(R.drawable.tab_news_2);
        bpl_message.setFocusIcon(R.drawable.tab_news_1);
        bpl_message.setIconText(getString(R.string.five_message));
        bpl_message.setFocused(false);
        bpl_message.setOnClickListener(this);

    }

    /**
     * 选择不同的fragment
     */
    public void onTabSelected(int index) {
        // A fresh transaction is used per call; hiding every existing fragment first leaves only
        // the one added or shown below visible once committed.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                // isScan is set true only in case 2; isupdate is set true only in case 0, cleared
                // in cases 1 and 2, and left as it was in cases 3 and 4.
                Constants.isScan = false;
                // 地图
                Constants.isupdate = true;
                Logger.d(Constants.isupdate+"");
                fragment_panel.setVisibility(View.VISIBLE);
                fragment_code.setVisibility(View.GONE);
                bpl_mapbike.setFocused(true);
                bpl_repairs.setFocused(false);
                bpl_zuhuans.setFocused(false);
                bpl_goinggot.setFocused(false);
                bpl_message.setFocused(false);
                if (mapBikeFragment == null) {
                    mapBikeFragment = new MapBikeFragment();
                    // The tag matches the findFragmentByTag lookup in onCreate, which is how a
                    // restored fragment is found again instead of being added twice.
                    transaction.add(R.id.fragment_panel, mapBikeFragment, "mapBike");
                } else {
                    // mapflag(false) is sent when the map is shown again and mapflag(true) when
                    // the rent tab opens; a newly created map fragment gets no call.
                    mapBikeFragment.mapflag(false);
                    transaction.show(mapBikeFragment);
                }
                break;
            case 1:
                Constants.isScan = false;
                Constants.isupdate = false;
                // 维修
                fragment_panel.setVisibility(View.VISIBLE);
                fragment_code.setVisibility(View.GONE);
                bpl_mapbike.setFocused(false);
                bpl_repairs.setFocused(true);
                bpl_zuhuans.setFocused(false);
                bpl_goinggot.setFocused(false);
                bpl_message.setFocused(false);
                if (repAirsFragment == null) {
                    repAirsFragment = new RepAirsFragment();
                    transaction.add(R.id.fragment_panel, repAirsFragment, "repAirs");
                } else {
                    transaction.show(repAirsFragment);
                }
                break;
            case 2:
                Constants.isupdate = false;
            // 租还
                Constants.isScan = true;
                bpl_mapbike.setFocused(false);
                bpl_repairs.setFocused(false);
                bpl_zuhuans.setFocused(true);
                bpl_goinggot.setFocused(false);
                bpl_message.setFocused(false);
                if (zuHuansFragment == null) {
                    if (mapBikeFragment != null) {
                        mapBikeFragment.mapflag(true);
                    }
                    zuHuansFragment = new ZuHuansFragment();
                    // The rent fragment goes into fragment_code and fragment_panel is hidden
                    // below, so the map container is gone while this tab is open.
                    transaction.add(R.id.fragment_code, zuHuansFragment, "zuHuans");
                } else {
                    if (mapBikeFragment != null) {
                        mapBikeFragment.mapflag(true);
                    }
                    transaction.show(zuHuansFragment);
                }
                fragment_code.setVisibility(View.VISIBLE);
                fragment_panel.setVisibility(View.GONE);
                break;
            case 3:
                Constants.isScan = false;
                // 出行
                fragment_panel.setVisibility(View.VISIBLE);
                fragment_code.setVisibility(View.GONE);
                bpl_mapbike.setFocused(false);
                bpl_repairs.setFocused(false);
                bpl_zuhuans.setFocused(false);
                bpl_goinggot.setFocused(true);
                bpl_message.setFocused(false);
                if (goingGotFragment == null) {
                    goingGotFragment = new GoingGotFragment();
                    transaction.add(R.id.fragment_panel, goingGotFragment, "goingGot");

                } else {
                    transaction.show(goingGotFragment);
                }
                break;
            case 4:
                Constants.isScan = false;
                // 消息
                fragment_panel.setVisibility(View.VISIBLE);
                fragment_code.setVisibility(View.GONE);
                bpl_mapbike.setFocused(false);
                bpl_repairs.setFocused(false);
                bpl_zuhuans.setFocused(false);
                bpl_goinggot.setFocused(false);
                bpl_message.setFocused(true);
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    transaction.add(R.id.fragment_panel, messageFragment, "message");
                } else {
                    transaction.show(messageFragment);
                }
                break;
            // An index outside 0–4 still commits the hides, leaving no fragment shown and the tab
            // focus unchanged.
            default:
                break;
        }
        // commitAllowingStateLoss lets the commit run even after the activity state has been
        // saved, at the cost of that change not being restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_icon_mapbikes:
                onTabSelected(0);
                break;
            case R.id.bottom_icon_repairs:
                // The repairs and travel tabs need a user id; the map and message tabs open
                // without one.
                if (userId == null||"".equals(userId)) {
                    dialogTost(NO_LOGIN);
                } else {
                    onTabSelected(1);
                }
                break;
            case R.id.bottom_icon_zuhuans:
                Logger.d(time+"");
                String isDeposit = (String) PreferencesUtils.get(mContext, "isDeposit", "");//是否交押金：0没交；1交
                String practiceBalance = (String) PreferencesUtils.get(context, "practiceBalance", "");//实际余额
                if (userId == null||"".equals(userId)) {
                    dialogTost(NO_LOGIN);
                }else {

                    // Checks run in order: login, then deposit flag "0", then a balance above 0; a
                    // balance not above 0 opens the no-money dialog.
                    if (isDeposit.equals("0")) {
                        dialogTost(NO_DEPOSIT);
                    }else if (FloatUtils.parse(practiceBalance) > 0) {
                        Logger.d(System.currentTimeMillis()/1000+":"+time+":"+((System.currentTimeMillis()/1000) - time));
                        // Whole-second debounce: with time 100, a click at second 101 gives 1 and
                        // is ignored, while one at 102 opens the tab; time starts at 0, so the
                        // first click passes.
                        if ((System.currentTimeMillis()/1000) - time > 1) {
                            time = System.currentTimeMillis()/1000;
                            onTabSelected(2);
                        }
                    } else {
                        dialogTost(NO_MONEY);
                    }
                }
                break;
            case R.id.bottom_icon_goinggot:
                if (userId == null||"".equals(userId)) {
                    dialogTost(NO_LOGIN);
                } else {
                    onTabSelected(3);
                }
                break;
            case R.id.bottom_icon_message:
                onTabSelected(4);
                break;

            default:
                break;
        }
    }


    /**
     * Queues a hide for each fragment created so far; it only adds to the given transaction, which
     * the caller commits.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mapBikeFragment != null) {
            transaction.hide(mapBikeFragment);
        }
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (repAirsFragment != null) {
            transaction.hide(repAirsFragment);
        }
        if (zuHuansFragment != null) {
            transaction.hide(zuHuansFragment);
        }
        if (goingGotFragment != null) {
            transaction.hide(goingGotFragment);
        }
    }

    /**
     * Dialog type codes; dialogTost tells apart only NO_LOGIN and NO_DEPOSIT and treats every
     * other value like NO_MONEY.
     */
    public final static String NO_LOGIN = "1";
    public final static String NO_DEPOSIT = "2";
    public final static String NO_MONEY = "3";
    public final static String NO_HELP = "4";
    public final static String NO_HINT = "5";
    public final static String BIKE_RETURN = "6";
    public final static String LEVEL_DISMATCH = "7";
    /**
     * 打开dialog
     *
     * @param type
     */
    public void dialogTost(final String type) {
        // Uses the context stored in onCreate, so it relies on onCreate having run.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_tost_login);
        dialog.show();
        // The views exist only after setContentView; the branches below pick matching hint and
        // button text, and the click handler repeats the same type test to pick the destination.
        final Button btnTakeDown = (Button) dialog.findViewById(R.id.btn_take_down);
        final Button btnCall = (Button) dialog.findViewById(R.id.btn_call);
        final TextView tvHint = (TextView) dialog.findViewById(R.id.tv_dialog_hint);
        if (type.equals(NO_LOGIN)) {
            tvHint.setText(R.string.dialog_no_login_title);
            btnCall.setText(R.string.dialog_no_login);
        }else if (type.equals(NO_DEPOSIT)) {
            tvHint.setText(R.string.dialog_is_pay_money);
            btnCall.setText(R.string.dialog_pay_money);
        } else {
            tvHint.setText(R.string.dialog_no_money_title);
            btnCall.setText(R.string.dialog_no_money);
        }
        btnTakeDown.setText(R.string.dialog_tost_calloff);
        btnTakeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
                dialog.dismiss();
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals(NO_LOGIN)) {
                    // The login screen receives paras unchanged.
                    SkipActivityUtils.invokeActivity(context, LoginActivity.class,"",paras,0);
                    dialog.dismiss();
                } else if (type.equals(NO_DEPOSIT)) {
//                    开户
                    dialog.dismiss();
                    // These extras are written into the shared paras bundle, so they stay in it
                    // for any later launch that passes paras.
                    paras.putString("isBalance","1");
                    paras.putString("deposit", (String) PreferencesUtils.get(mContext, "deposit", ""));
                    SkipActivityUtils.invokeActivity(context,RechargeDepositActivity.class,"",paras,0);
                } else {
//                    充值
                    dialog.dismiss();
                    // The balance screen gets isBalance "0", overwriting a "1" left by an earlier
                    // deposit launch.
                    paras.putString("isBalance","0");
                    SkipActivityUtils.invokeActivity(context,RechargeBalanceActivity.class,"",paras,0);
                }
            }
        });
    }

    /**
     * 点击时隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only touches that no view consumes reach this method; on ACTION_DOWN the keyboard is
        // hidden from whichever view holds focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Time of the last accepted rent-tab click, in seconds, used by the debounce in onClick.
     */
    private long time=0;
    /**
     * Time of the last back press, in milliseconds; starting at 0 makes the first press always
     * show the toast.
     */
    private long exitTime = 0;
    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag=false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit: a press at 5000 ms shows the toast and stores
            // 5000, and a second at 6500 ms is 1500 apart and exits.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.cancle_app, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // On exit, "isStaffMap" is cleared and ExitAppEvent is posted on the default
                // EventBus for its subscribers; the back key never reaches super.onKeyDown, and
                // this method calls no finish itself.
                PreferencesUtils.put(mContext,"isStaffMap","");
                EventBus.getDefault().post(new ExitAppEvent(0, ""));
                flag=true;
            }
        }else{
            // Keys other than back get the default handling and its result.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

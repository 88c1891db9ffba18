/*
 * Collects a bike repair report and uploads it. The report has four parts: a location text, filled
 * by a one-shot AMap fix or typed; a bike number, typed or delivered from the scan screen over
 * EventBus; a photo picked through TakePhoto and compressed; and a description. onClick validates
 * the four inputs and hands them to commit, which sends one multipart Retrofit request. The photo
 * path arrives asynchronously in takeSuccess. The lifecycle, activity-result and permission
 * callbacks are forwarded to the lazily built TakePhoto instance, and TakePhoto's permission
 * checks pass through invoke.
 */
package com.sybevex.usersinglebike.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.orhanobut.logger.Logger;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.capture.CaptureActivity;
import com.sybevex.usersinglebike.activity.login.LoginActivity;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.event.ScanResultEvent;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.RepAirsResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.BitmapUtils;
import com.sybevex.usersinglebike.utils.EmojiEditText;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.SkipActivityUtils;
import com.sybevex.usersinglebike.utils.ToastUtils;
import com.sybevex.usersinglebike.view.LastInputEditText;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own click handler, as TakePhoto's result listener through takeSuccess, takeFail and
 * takeCancel, and as the permission gate through invoke.
 */
public class RepAirsFragment extends BaseFragment implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {
    private ImageView iv_repairsfragment_scan;
    private ImageView iv_repairsfragment_loction;
    private ImageView iv_repairs_photo;
    private Button bt_repairs_commit;
    private RelativeLayout rl_repairs_choose;
    private EmojiEditText et_repairs_context;
    private LastInputEditText et_repairs_number;
    private TextView tv_repairs_replace;
    private TextView tv_repairs_number;
    private EmojiEditText tv_repairs_type;
    private Context context;
    private String userId;
    private TextView tvTitle;
    /**
     * Stays null until takeSuccess stores a compressed image path, and is reset to "" after a
     * successful submit; onClick treats both values as having no photo.
     */
    private String Imagepath;
    /**
     * Created on first use by getTakePhoto and reused after that.
     */
    private TakePhoto takePhoto;
    /**
     * Set only when invoke reports that a permission request is pending, and handed back to
     * PermissionManager in onRequestPermissionsResult so the pending pick can go on.
     */
    private InvokeParam invokeParam;
    public AMapLocationClient mLocationClient = null;//定位发起端口
    public AMapLocationClientOption mLocationOption = null;//定位参数
    /**
     * Rebuilt and attached to a fresh client on each getAddress call.
     */
    public AMapLocationListener mLocationListener;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.repairs_fragment, container, false);
        // Registered with the first view; this registration is undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return thisView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Going through getTakePhoto here creates the TakePhoto proxy and lets it restore its
        // saved state before super.onCreate runs.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves TakePhoto's own state with the fragment, so a pick or capture can finish after the
        // activity is recreated.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the thread that posted the event. Only
     * events tagged TYPE_REPAIR are taken, and an empty result leaves the number field unchanged.
     */
    @Subscribe
    public void onEventThread(ScanResultEvent event) {
        if (event.type == ScanResultEvent.TYPE_REPAIR) {
            String result = event.result;
            if (!TextUtils.isEmpty(result)) {
                et_repairs_number.setText(result);
            }
        }
    }

    @Override
    public void initData() {
        Constants.JPUSH = "0";
        context = getActivity();
        // The default "" is what onResume tests to decide whether to open the login screen.
        userId = (String) PreferencesUtils.get(getActivity(), "userid", "");
        tvTitle = (TextView) thisView.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.repairs_title);
        rl_repairs_choose = (RelativeLayout) thisView.findViewById(R.id.rl_repairs_choose);
        tv_repairs_type = (EmojiEditText) thisView.findViewById(R.id.tv_repairs_type);
        et_repairs_number = (LastInputEditText) thisView.findViewById(R.id.et_repairs_number);
        tv_repairs_replace = (TextView) thisView.findViewById(R.id.tv_repairs_replace);
        iv_repairs_photo = (ImageView) thisView.findViewById(R.id.iv_repairs_photo);
        et_repairs_context = (EmojiEditText) thisView.findViewById(R.id.et_repairs_context);
        bt_repairs_commit = (Button) thisView.findViewById(R.id.bt_repairs_commit);
        tv_repairs_number = (TextView) thisView.findViewById(R.id.tv_repairs_number);
        iv_repairsfragment_loction = (ImageView) thisView.findViewById(R.id.iv_repairsfragment_loction);
        iv_repairsfragment_scan = (ImageView) thisView.findViewById(R.id.iv_repairsfragment_scan);
        // Clears the field when its whole content is a single space, so the text cannot begin with
        // a space. For example, typing " " into an empty field empties it again, while "a " is
        // kept because its length is 2.
        tv_repairs_type.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String stringTemp = s.toString();
                if (s.toString().length() == 1) {
                    if (stringTemp.equals(" ")) {
                        s.clear();
                    }
                }
            }
        });
        // Uses the same single-space rule as the location field: a lone " " is cleared, and longer
        // text is left as typed.
        et_repairs_context.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String stringTemp = s.toString();
                if (s.toString().length() == 1) {
                    if (stringTemp.equals(" ")) {
                        s.clear();
                    }
                }
            }
        });
    }

    @Override
    protected void onListener() {
        // All five views share onClick, which tells them apart by view id.
        rl_repairs_choose.setOnClickListener(this);
        iv_repairs_photo.setOnClickListener(this);
        bt_repairs_commit.setOnClickListener(this);
        iv_repairsfragment_loction.setOnClickListener(this);
        iv_repairsfragment_scan.setOnClickListener(this);
    }

    @Override
    protected void handler(Message msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Constants.JPUSH = "0";
        // userId is read again on every resume, as the user may have logged in meanwhile, and the
        // login screen opens whenever it is missing or empty.
        userId = (String) PreferencesUtils.get(getActivity(), "userid", "");
        // A null value is tested as well as "", because the result is cast from whatever
        // PreferencesUtils returns.
        if (userId == null || "".equals(userId)) {
            SkipActivityUtils.invokeActivity(getActivity(), LoginActivity.class, "", paras, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_repairsfragment_loction:
                // The dialog shown here is hidden by the location listener that getAddress
                // attaches, on both its success and its error paths.
                progressDialog.show();
                getAddress();
                break;
            case R.id.iv_repairsfragment_scan:
                // Passes TYPE_REPAIR to the scanner under CaptureActivity.CODE_TYPE. The resulting
                // ScanResultEvent carries that type back, which is how onEventThread picks it out.
                SkipActivityUtils.invokeActivity(getActivity(), CaptureActivity.class, CaptureActivity.CODE_TYPE, ScanResultEvent.TYPE_REPAIR, 0);
                break;
            case R.id.iv_repairs_photo:
                hidenKeyboard();
                // The action sheet lists album then camera. Positions 0 and 1 are passed straight
                // on as catImage's num, where 0 opens the gallery and 1 opens the camera.
                new AlertView(null, null, getString(R.string.cancel), null, new String[]{getString(R.string.album), getString(R.string.camera)}, this.context, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            catImage(getTakePhoto(), 0);
                        } else if (position == 1) {
                            catImage(getTakePhoto(), 1);
                        }
                    }
                }).show();
                break;
            case R.id.bt_repairs_commit:
                // Checks run in a fixed order: location, bike number, photo, description. The
                // first empty one shows its own toast and stops the submit. The progress dialog
                // opens and commit runs only when all four are present.
                String pointnumber = et_repairs_number.getText().toString().trim();
                String context = et_repairs_context.getText().toString().trim();
                String repair_type = tv_repairs_type.getText().toString().trim();
                if (!"".equals(repair_type)) {
                    if (!"".equals(pointnumber)) {
                        // The "" test comes first, but "".equals(null) is false, so a null path
                        // still falls through to the null check and counts as missing.
                        if (!"".equals(Imagepath) && Imagepath != null) {
                            if (!"".equals(context)) {
                                progressDialog.show();
                                commit(repair_type, pointnumber, context, Imagepath);
                            } else {
                                ToastUtils.showToast(getActivity(), getString(R.string.no_repairs_desc), Toast.LENGTH_LONG);
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.no_repairs_pickture), Toast.LENGTH_LONG);
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.no_repairs_carnumber), Toast.LENGTH_LONG);
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.repairs_vehicle_fault), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Builds four multipart parts. The image goes as an octet-stream part named "file". The
     * position and description are URL-encoded as UTF-8, so "Gate 3" is sent as "Gate+3". The id,
     * warningType and bicycleSn values are put in a map, which ParamUtil.dencryptParams turns into
     * one part. Every value is read when commit is called, so later edits to the fields do not
     * change a request already sent.
     */
    public void commit(String type, String number, String context, String imagepath) {
        Retrofit retrofit = NetworkManager.retrofitCookiesFile(getActivity().getApplicationContext());
        UserService userService = retrofit.create(UserService.class);
        File file = new File(imagepath);
        try {
            Map<String, String> map = new HashMap<>();
            map.put("id", userId);
            map.put("warningType", "user");
            map.put("bicycleSn", number);
            RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            RequestBody warningPositionbody = RequestBody.create(MediaType.parse("multipart/form-data"), URLEncoder.encode(type, "UTF-8"));
            RequestBody warningContentbody = RequestBody.create(MediaType.parse("multipart/form-data"), URLEncoder.encode(context, "UTF-8"));
            RequestBody restringbody = RequestBody.create(MediaType.parse("multipart/form-data"), ParamUtil.dencryptParams(map));
            Call<RepAirsResponse> call = userService.repaires(warningPositionbody, warningContentbody, restringbody, body);
            // The call is added to retrofitList, which BaseFragment holds, before it is enqueued.
            retrofitList.add(call);
            call.enqueue(new Callback<RepAirsResponse>() {
                @Override
                public void onResponse(Call<RepAirsResponse> call, Response<RepAirsResponse> response) {
                    // Both callbacks hide the dialog first, so it closes whatever the outcome.
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    RepAirsResponse repAirsResponse = response.body();
                    // A null body, such as from a non-2xx response, hides the dialog and shows
                    // nothing else.
                    if (repAirsResponse != null) {
                        // On success every input is cleared and Imagepath becomes "", so the next
                        // report needs a new photo. Codes 1110 and 1109 have their own messages,
                        // 1131 and 1135 share one, and any other code shows the server's message
                        // text.
                        if (repAirsResponse.code.equals(Constants.CODE)) {
                            ToastUtils.show(getActivity(), R.string.commit_success);
                            et_repairs_number.setText("");
                            et_repairs_context.setText("");
                            tv_repairs_type.setText("");
                            Imagepath = "";
                            iv_repairs_photo.setImageResource(R.drawable.repair_btn_photo);
                        } else if (repAirsResponse.code.equals("1110")) {
                            ToastUtils.show(getActivity(), R.string.car_number_no);
                        } else if (repAirsResponse.code.equals("1109")) {
                            ToastUtils.show(getActivity(), R.string.pickture_upload_fail);
                        } else if (repAirsResponse.code.equals("1131")) {
                            ToastUtils.show(getActivity(),R.string.no_repairs_bao);
                        }else if (repAirsResponse.code.equals("1135")){
                            ToastUtils.show(getActivity(),R.string.no_repairs_bao);
                        } else {
                            ToastUtils.show(getActivity(), repAirsResponse.message);
                        }
                    }
                }

                @Override
                public void onFailure(Call<RepAirsResponse> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    ToastUtils.show(getActivity(), R.string.no_net_error);
                }
            });
        } catch (Exception e) {
            // A failure while building the request, such as from URLEncoder, is only printed, and
            // no call is enqueued.
            e.printStackTrace();
        }
    }

    private void getAddress() {
        // A new client is built on every tap of the location icon, after the last one is
        // destroyed. It is set to return one high-accuracy fix with an address.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getActivity());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // The listener is attached after startLocation and is replaced on every call. An error
        // code of 0 counts as success, but a success with an empty or null address still shows the
        // location-failure toast.
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        amapLocation.getLocationType();//获取当前定位结果来源
                        amapLocation.getAccuracy();//获取精度信息
                        String address = amapLocation.getAddress();//地址
                        if (address != null && !"".equals(address)) {
                            // The address goes into the field that onClick sends as the position
                            // part, and the user can still edit it.
                            tv_repairs_type.setText(address);
                            if (progressDialog.isShowing()) {
                                progressDialog.hide();
                            }
                        } else {
                            ToastUtils.show(getActivity(), R.string.location_fail);
                            if (progressDialog.isShowing()) {
                                progressDialog.hide();
                            }
                        }
                    } else {
                        //定位失败
                        if (progressDialog.isShowing()) {
                            progressDialog.hide();
                        }
                        ToastUtils.show(getActivity(), R.string.location_fail);
                    }
                }
            }
        };
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration made in initContentView and releases the last location
        // client, if getAddress ever built one.
        EventBus.getDefault().unregister(this);
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * Every pick builds a fresh file name from the current milliseconds under the app's external
     * Pictures directory, creating the directory if needed. Only the camera branch uses that Uri.
     * Compression and the pick options are set up again before each launch, and a num other than 0
     * or 1 sets them up but launches nothing.
     */
    public void catImage(TakePhoto takePhoto, int num) {
        File file = new File(context.getExternalFilesDir("Pictures") + "/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(file);
        configCompress(takePhoto);
        configTakePhotoOption(takePhoto);
        if (num == 0) {
            takePhoto.onPickFromGallery();
        } else if (num == 1) {
            takePhoto.onPickFromCapture(imageUri);
        }
    }

    /**
     * Produces a 600×800 output crop using TakePhoto's own crop screen.
     */
    public CropOptions getCropOptions() {
        int height = 800;
        int width = 600;
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setOutputX(width).setOutputY(height);
        builder.setWithOwnCrop(true);
        return builder.create();
    }

    private void configCompress(TakePhoto takePhoto) {
        // The limits are 102400, or 100 × 1024, and 600×800, the same frame as the crop options.
        // Luban gear 4 is set without a progress bar.
        int maxSize = 102400;
        int width = 600;
        int height = 800;
        boolean showProgressBar = false;
        boolean enableRawFile = true;

        LubanOptions option = new LubanOptions.Builder()
                .setGear(4)
                .setMaxHeight(height)
                .setMaxWidth(width)
                .setMaxSize(maxSize)
                .create();
        CompressConfig config = CompressConfig.ofLuban(option);
        // Raw-file reserving is turned on, and takeSuccess reads the compressed path, not the
        // original.
        config.enableReserveRaw(enableRawFile);
        takePhoto.onEnableCompress(config, showProgressBar);
    }

    private void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        // Uses TakePhoto's own gallery and turns on its image-orientation correction.
        builder.setWithOwnGallery(true);
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    public void hidenKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The TakePhotoImpl is wrapped by TakePhotoInvocationHandler, so calls on it are
            // routed through invoke for permission checks first. Both the fragment and the
            // listener arguments are this fragment.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets TakePhoto finish a gallery pick, capture or crop and report back through
        // takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(TResult result) {
        Logger.w("takeSuccess：" + result.getImage().getCompressPath());
        // This compressed path is the value onClick checks and commit uploads, and the preview
        // loads it into the photo button.
        Imagepath = result.getImage().getCompressPath();
        BitmapUtils.loadImageActivity(getActivity(), iv_repairs_photo, Imagepath);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // A failed pick only logs the message and keeps any earlier Imagepath.
        Logger.w("takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Logger.w(getResources().getString(R.string.msg_operation_canceled));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the raw grant arrays into TakePhoto's permission type. It is then passed on with
        // the invokeParam stored by invoke, so the deferred pick can run or be dropped.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // Only the WAIT outcome is kept, since only then does the call need to resume from
        // onRequestPermissionsResult.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }
}

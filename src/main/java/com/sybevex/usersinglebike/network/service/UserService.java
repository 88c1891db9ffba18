/*
 * Declares the app's HTTP endpoints as a Retrofit interface. They cover system config, messages,
 * login and account edits, income and spending logs, repair reports, and bicycle scan, booking,
 * rental and return. They also cover suggestions, Alipay and WeChat order preparation, payment
 * validation, coupons, free rides and refunds. Every call except getSystemConfig and validatePay
 * sends a form or multipart field named requestStr, sometimes with extra fields or a file part.
 * Paths that start with '/' resolve from the host root and drop the base URL's path, while the
 * others are appended to it. Each method returns a Call that sends nothing until execute or
 * enqueue is invoked.
 */
package com.sybevex.usersinglebike.network.service;

import com.sybevex.usersinglebike.network.SystemConfigResponse;
import com.sybevex.usersinglebike.network.response.BicycleResponse;
import com.sybevex.usersinglebike.network.response.BorrowResponse;
import com.sybevex.usersinglebike.network.response.CouponAmountResponse;
import com.sybevex.usersinglebike.network.response.FreeRideResponse;
import com.sybevex.usersinglebike.network.response.GainVcodeResponse;
import com.sybevex.usersinglebike.network.response.GooutResponse;
import com.sybevex.usersinglebike.network.response.LoginResponse;
import com.sybevex.usersinglebike.network.response.MessageResponse;
import com.sybevex.usersinglebike.network.response.MsgInfoResponse;
import com.sybevex.usersinglebike.network.response.PayInfoResponse;
import com.sybevex.usersinglebike.network.response.RegisterMessageResponse;
import com.sybevex.usersinglebike.network.response.RepAirsResponse;
import com.sybevex.usersinglebike.network.response.ScanInfoResponse;
import com.sybevex.usersinglebike.network.response.UserInfoResponse;
import com.sybevex.usersinglebike.network.response.ValPayResponse;
import com.sybevex.usersinglebike.network.response.WeixinInfoResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit builds the implementation at runtime from these annotations through Retrofit.create.
 * Each returned Call can be executed only once, so a retry needs clone().
 */
public interface UserService {
    /**
     * 获取系统配置
     */
    @GET("/index.php/Home/System/config.html")
    Call<SystemConfigResponse> getSystemConfig();

    @FormUrlEncoded
    @POST("Message/index.html")
    Call<MessageResponse> getMessage(@Field("requestStr") String requestStr);

    /**
     * Deleting a message answers with RepAirsResponse, the type shared by the profile edits,
     * repair report, bicycle booking and rental, suggestion and refund calls, so changing that
     * class touches all of them.
     */
    @FormUrlEncoded
    @POST("Message/delMessage.html")
    Call<RepAirsResponse> deleteMessage(@Field("requestStr") String requestStr);

    /**
     * Sends the same single requestStr field as getMessage but targets getMessageByType and parses
     * into MsgInfoResponse. Since requestStr is the only field, any choice of message type has to
     * travel inside it.
     */
    @FormUrlEncoded
    @POST("Message/getMessageByType.html")
    Call<MsgInfoResponse> getMsgInfo(@Field("requestStr") String requestStr);

    /**
     * Relative paths like this one are joined onto the base URL's path, and Retrofit refuses a
     * base URL that does not end in '/'. So the login path stays under the same prefix as the
     * Message calls, unlike the leading-slash Freeride and config paths.
     */
    @FormUrlEncoded
    @POST("Users/checkLogin.html")
    Call<LoginResponse> login(@Field("requestStr") String requestStr);

    /**
     * Fetches the profile with the same requestStr field as login; apart from the path, the
     * response class UserInfoResponse is the only difference.
     */
    @FormUrlEncoded
    @POST("Users/getUsersInfo.html")
    Call<UserInfoResponse> getUserInfo(@Field("requestStr") String requestStr);

    /**
     * 获取手机验证码
     */
    @FormUrlEncoded
    @POST("Users/getPhoneVerifyCode.html")
    Call<GainVcodeResponse> gainVcode(@Field("requestStr") String requestStr);

    /**
     * 获取找回密码的验证码
     */
    @FormUrlEncoded
    @POST("Users/getPhoneVerifyPass.html")
    Call<GainVcodeResponse> forgetVcode(@Field("requestStr") String requestStr);

    /**
     * 修改用户头像
     *
     * @param file 用户新头像
     */
    @Multipart
    @POST("Users/editHeadImg.html")
    Call<RepAirsResponse> updateUserImage(@Part("requestStr") RequestBody requestStr,
                                          @Part MultipartBody.Part file);

    /**
     * 修改用户名字
     */
    @FormUrlEncoded
    @POST("Users/editUserName.html")
    Call<RepAirsResponse> updateName(@Field("requestStr") String requestStr);

    /**
     * 修改推送状态
     */
    @FormUrlEncoded
    @POST("Users/editPushed.html")
    Call<RepAirsResponse> setPush(@Field("requestStr") String requestStr);

    /**
     * 用户注册
     */
    @FormUrlEncoded
    @POST("Users/toRegist.html")
    Call<RegisterMessageResponse> register(@Field("requestStr") String requestStr);

    /**
     * 找回密码
     */
    @FormUrlEncoded
    @POST("Users/findPass.html")
    Call<RegisterMessageResponse> findPassword(@Field("requestStr") String requestStr);


    /**
     * 获取收入
     */
    @FormUrlEncoded
    @POST("UsersIncome/index.html")
    Call<GooutResponse> getIncome(@Field("requestStr") String requestStr);

    /**
     * 获取支出
     */
    @FormUrlEncoded
    @POST("UsersLeaseLog/index.html")
    Call<GooutResponse> getExpenditure(@Field("requestStr") String requestStr);

    /**
     * 上传报修
     *
     * @param file 报修附带的文件
     */
    @Multipart
    @POST("Warning/warn.html")
    Call<RepAirsResponse> repaires(@Part("warningPosition") RequestBody warningPosition,
                                   @Part("warningContent") RequestBody warningContent,
                                   @Part("requestStr") RequestBody string,
                                   @Part MultipartBody.Part file);

    /**
     * 发起扫码指令
     */
    @FormUrlEncoded
    @POST("Bicycle/sweepTheCode.html")
    Call<ScanInfoResponse> getScanInfo(@Field("requestStr") String requestStr);

    /**
     * 预约车辆
     */
    @FormUrlEncoded
    @POST("Bicycle/proceed.html")
    Call<RepAirsResponse> appoint(@Field("requestStr") String requestStr);

    /**
     * 取消预约
     */
    @FormUrlEncoded
    @POST("Bicycle/unProceed.html")
    Call<RepAirsResponse> cancelAppoint(@Field("requestStr") String requestStr);

    /**
     * 寻找车辆
     */
    @FormUrlEncoded
    @POST("Bicycle/paging.html")
    Call<RepAirsResponse> findCar(@Field("requestStr") String requestStr);

    /**
     * 租车
     */
    @FormUrlEncoded
    @POST("Bicycle/carHire.html")
    Call<RepAirsResponse> rentCar(@Field("requestStr") String requestStr);

    /**
     * 扫码还车
     */
    @FormUrlEncoded
    @POST("Bicycle/scanCodeCar.html")
    Call<BorrowResponse> returnCar(@Field("requestStr") String requestStr);

    /**
     * 查询车辆列表
     */
    @FormUrlEncoded
    @POST("Bicycle/queryList.html")
    Call<BicycleResponse> queryBicycleList(@Field("requestStr") String requestStr);

    /**
     * 提交意见和建议
     *
     * @param suggestionContent 意见建议的内容
     */
    @FormUrlEncoded
    @POST("Suggestion/suggestion.html")
    Call<RepAirsResponse> commitAdvice(@Field("suggestionContent") String suggestionContent,
                                       @Field("requestStr") String requestStr);

    /**
     * 获取支付宝的订单信息
     */
    @FormUrlEncoded
    @POST("Pay/alibaba.html")
    Call<PayInfoResponse> prepareAliPayOrderInfo(@Field("requestStr") String requestStr,
                                                 @Field("couponNumber") String couponNumber);

    /**
     * 获取微信支付的订单信息
     */
    @FormUrlEncoded
    @POST("Pay/weixin.html")
    Call<WeixinInfoResponse> prepareWeixinOrderInfo(@Field("requestStr") String requestStr,
                                                    @Field("couponNumber") String couponNumber);

    /**
     * 验证支付宝支付结果
     */
    @FormUrlEncoded
    @POST("zhifubaoRersult.do")
    Call<ValPayResponse> validatePay(@Field("outTradeNo") String outTradeNo,
                                     @Field("timeStamp") String timeStamp,
                                     @Field("md5Code") String md5Code);

    /**
     * 兑换券
     *
     * @param couponCode 券码
     */
    @FormUrlEncoded
    @POST("Activity/index/requestStr/string.html")
    Call<CouponAmountResponse> consumCoupon(@Field("requestStr") String requestStr,
                                            @Field("couponCode") String couponCode);

    /**
     * 查询券
     *
     * @param couponCode 券码
     */
    @FormUrlEncoded
    @POST("Activity/getInfo.html")
    Call<CouponAmountResponse> getInfo(@Field("requestStr") String requestStr,
                                       @Field("couponCode") String couponCode);

    /**
     * 免费骑行身份检测
     */
    @FormUrlEncoded
    @POST("/Freeride/checkAuth.html")
    Call<FreeRideResponse> checkFreeRideAuth(@Field("requestStr") String requestStr);

    /**
     * 免费骑行－消费券
     *
     * @param freeRidekey 消费券的码
     */
    @FormUrlEncoded
    @POST("/Freeride/index.html")
    Call<FreeRideResponse> consumeFreeRide(@Field("requestStr") String requestStr,
                                           @Field("freeRidekey") String freeRidekey);

    /**
     * 退款
     */
    @FormUrlEncoded
    @POST("Pay/refund.html")
    Call<RepAirsResponse> refund(@Field("requestStr") String requestStr);
}

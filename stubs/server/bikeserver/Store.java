/*
 * Stand-in for the bike app's backend (the PHP server behind Config.CONNECT_URL): its state (accounts, bikes,
 * coupons, free-ride keys, messages, payment orders) and the rules of each call the app makes. Seeded from seed.json.
 */
package bikeserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * The backend's state and rules. Not thread-safe: BikeServer calls it while holding its lock.
 */
class Store {
    static final long HOLD_MILLIS = 900 * 1000L;
    static final long CODE_VALID_MILLIS = 5 * 60 * 1000L;
    static final long RIDE_PERIOD_MILLIS = 30 * 60 * 1000L;

    private static final String TYPE_BALANCE_CARD = "骑行卡";
    private static final String TYPE_DEPOSIT_CARD = "押金卡";
    private static final String ALIPAY_PARTNER = "2088000000000001";
    private static final String WX_APP_ID = "wx3f9a2c71d84b6e05";
    private static final String WX_PARTNER_ID = "1230000109";

    List<ConfigItem> config;
    String servicePhone;
    BigDecimal unitPrice;
    List<User> users;
    List<Bike> bikes;
    List<Coupon> coupons;
    List<String> freeRideKeys;
    Set<String> usedFreeRideKeys;
    List<MessageType> messageTypes;
    List<Message> messages;

    /** "http://127.0.0.1:<port>/", set by BikeServer once the port is bound. */
    transient String host;
    transient Map<String, String> lastSms = new HashMap<>();
    transient Map<String, byte[]> uploads = new HashMap<>();
    private transient Map<String, SmsCode> registerCodes = new HashMap<>();
    private transient Map<String, SmsCode> passwordCodes = new HashMap<>();
    private transient Map<String, Order> orders = new HashMap<>();
    private transient Map<String, Set<String>> readMessages = new HashMap<>();
    private transient Map<String, Set<String>> deletedMessages = new HashMap<>();
    private transient List<Map<String, Object>> suggestions = new ArrayList<>();
    private transient List<Map<String, Object>> reports = new ArrayList<>();
    private transient int uploadCount;
    private transient int orderCount;
    private transient SecureRandom random = new SecureRandom();

    static class ConfigItem {
        String fieldCode;
        String fieldValue;
        String fieldName;
    }

    static class User {
        String userId;
        String phone;
        String password;
        String name;
        BigDecimal balance;
        BigDecimal deposit;
        BigDecimal depositCoupon;
        int useLevel;
        String isPushed;
        int freeRide;
        String imgUrl;
        List<Income> incomes;
        List<Ride> rides;
    }

    static class Income {
        String money;
        String incomeContent;
        String createTime;
    }

    static class Ride {
        String leaseTime;
        String leasePosition;
        String revertPosition;
        String createTime;
        String expense;
    }

    static class Bike {
        String bicycleSn;
        String bicycleType;
        /** "10" free or "9" low battery; "8" (rented) and "1" (reserved) are derived from the holders. */
        String state;
        String latitude;
        String longitude;
        String name;
        transient String reservedBy;
        transient long reservedAt;
        transient String rentedBy;
        transient long leaseStart;
    }

    static class Coupon {
        String code;
        String couponType;
        BigDecimal couponAmount;
        boolean used;
    }

    static class MessageType {
        String name;
        String type;
    }

    static class Message {
        String messageId;
        String type;
        String createTime;
        String content;
    }

    private static class SmsCode {
        String code;
        long sentAt;
    }

    private static class Order {
        String outTradeNo;
        String userId;
        BigDecimal amount;
        boolean deposit;
        String couponCode;
        boolean paid;
    }

    /** One answer: the JSON envelope, or plain text when text is set. */
    static class Answer {
        final String status;
        final String message;
        final Object data;
        final String text;

        Answer(String status, String message, Object data, String text) {
            this.status = status;
            this.message = message;
            this.data = data;
            this.text = text;
        }
    }

    static Store load() {
        InputStream in = Store.class.getClassLoader().getResourceAsStream("bikeserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("bikeserver/seed.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Store store = new Gson().fromJson(reader, Store.class);
            for (User u : store.users) {
                if (u.incomes == null) {
                    u.incomes = new ArrayList<>();
                }
                if (u.rides == null) {
                    u.rides = new ArrayList<>();
                }
                if (u.imgUrl == null) {
                    u.imgUrl = "";
                }
            }
            if (store.usedFreeRideKeys == null) {
                store.usedFreeRideKeys = new HashSet<>();
            }
            return store;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- system, accounts ----

    Answer config() {
        List<Object> list = new ArrayList<>();
        for (ConfigItem c : config) {
            list.add(obj("fieldCode", c.fieldCode, "fieldValue", c.fieldValue, "fieldName", c.fieldName));
        }
        return ok("成功", list);
    }

    Answer sendRegisterCode(Map<String, String> p) {
        String phone = str(p, "loginPhone");
        if (userByPhone(phone) != null) {
            return fail("1103", "手机号已注册");
        }
        sendCode(registerCodes, phone, "");
        return ok("验证码已发送", null);
    }

    Answer sendPasswordCode(Map<String, String> p) {
        String phone = str(p, "loginPhone");
        if (userByPhone(phone) == null) {
            return fail("1010", "手机号未注册");
        }
        sendCode(passwordCodes, phone, "找回密码");
        return ok("验证码已发送", null);
    }

    Answer register(Map<String, String> p) {
        String phone = str(p, "loginPhone");
        if (userByPhone(phone) != null) {
            return fail("1011", "手机号已注册");
        }
        Answer bad = checkCode(registerCodes, p);
        if (bad != null) {
            return bad;
        }
        User u = new User();
        u.userId = nextUserId();
        u.phone = phone;
        u.password = str(p, "loginPwd");
        u.name = "用户" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : phone);
        u.balance = BigDecimal.ZERO;
        u.deposit = BigDecimal.ZERO;
        u.depositCoupon = BigDecimal.ZERO;
        u.isPushed = "1";
        u.imgUrl = "";
        u.incomes = new ArrayList<>();
        u.rides = new ArrayList<>();
        users.add(u);
        registerCodes.remove(phone);
        return ok("注册成功", null);
    }

    Answer findPassword(Map<String, String> p) {
        String phone = str(p, "loginPhone");
        User u = userByPhone(phone);
        if (u == null) {
            return fail("1010", "手机号未注册");
        }
        Answer bad = checkCode(passwordCodes, p);
        if (bad != null) {
            return bad;
        }
        u.password = str(p, "loginPwd");
        passwordCodes.remove(phone);
        return ok("密码修改成功", null);
    }

    Answer login(Map<String, String> p) {
        User u = userByPhone(str(p, "userPhone"));
        if (u == null) {
            return fail("1010", "手机号未注册");
        }
        if (!u.password.equals(str(p, "loginPwd"))) {
            return fail("1101", "密码错误");
        }
        return ok("登录成功", obj("userId", u.userId, "practiceBalance", money(u.balance),
                "deposit", money(u.deposit), "depositCoupon", money(u.depositCoupon),
                "isDeposit", holdsDeposit(u) ? "1" : "0", "useLevel", String.valueOf(u.useLevel)));
    }

    Answer userInfo(Map<String, String> p) {
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        String held = holdsDeposit(u) ? "1" : "0";
        return ok("成功", obj("userName", u.name, "practiceBalance", money(u.balance), "userId", u.userId,
                "host", host, "imgUrl", u.imgUrl, "loginPhone", u.phone, "telephone", servicePhone,
                "deposit", money(u.deposit), "depositCoupon", money(u.depositCoupon), "isDeposit", held,
                "DepositStatus", held, "isPushed", u.isPushed, "isBorrowCar", rideOf(u.userId) != null ? "1" : "0",
                "useLevel", u.useLevel));
    }

    Answer editName(Map<String, String> p) {
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        u.name = urlDecode(str(p, "userName"));
        return ok("修改成功", null);
    }

    Answer editPushed(Map<String, String> p) {
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        u.isPushed = "1".equals(str(p, "isPushed")) ? "1" : "0";
        return ok("设置成功", null);
    }

    Answer editHeadImage(Map<String, String> p, byte[] file) {
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        if (file == null) {
            return fail("1109", "请上传图片");
        }
        String path = "upload/" + u.userId + "_" + (++uploadCount) + ".jpg";
        uploads.put(path, file);
        u.imgUrl = path;
        return ok("上传成功", null);
    }

    Answer suggestion(Map<String, String> p) {
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        String content = urlDecode(str(p, "suggestionContent")).trim();
        if (content.isEmpty()) {
            return fail("1013", "内容不能为空");
        }
        suggestions.add(obj("userId", u.userId, "content", content, "createTime", now()));
        return ok("提交成功", null);
    }

    // ---- free ride ----

    Answer checkFreeRide(Map<String, String> p) {
        User u = user(p, "userid");
        if (u == null) {
            return noUser();
        }
        return ok("成功", obj("auth", u.freeRide));
    }

    Answer consumeFreeRide(Map<String, String> p) {
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        String key = str(p, "freeRidekey");
        if (!freeRideKeys.contains(key)) {
            return ok("免费骑行码不存在", obj("auth", 0));
        }
        if (usedFreeRideKeys.contains(key)) {
            return ok("免费骑行码已被使用", obj("auth", 0));
        }
        usedFreeRideKeys.add(key);
        u.freeRide = 1;
        return ok("获得免费骑行资格", obj("auth", 1));
    }

    // ---- bikes ----

    Answer queryBikes(Map<String, String> p) {
        expireReservations();
        double lat = number(str(p, "lat"));
        double lon = number(str(p, "lon"));
        double km = number(str(p, "distance"));
        String uid = str(p, "userId");
        List<Object> list = new ArrayList<>();
        // The user's own ride or reservation is listed in the bikes' order, among the others.
        for (Bike b : bikes) {
            if (!uid.isEmpty() && uid.equals(b.rentedBy)) {
                list.add(bikeEntry(b, "8", null, String.valueOf(b.leaseStart / 1000)));
            } else if (!uid.isEmpty() && uid.equals(b.reservedBy)) {
                long leftMillis = HOLD_MILLIS - (System.currentTimeMillis() - b.reservedAt);
                list.add(bikeEntry(b, "1", String.valueOf((leftMillis + 999) / 1000), null));
            } else if (b.rentedBy == null && distanceKm(lat, lon, number(b.latitude), number(b.longitude)) <= km) {
                list.add(bikeEntry(b, b.reservedBy != null ? "1" : b.state, null, null));
            }
        }
        return ok("成功", list);
    }

    Answer reserve(Map<String, String> p) {
        expireReservations();
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        Bike b = bike(str(p, "bicycle"));
        if (b == null || "9".equals(b.state)) {
            return fail("1105", "该车辆不可预约");
        }
        if (reservationOf(u.userId) != null || rideOf(u.userId) != null) {
            return fail("1114", "您已有预约或正在骑行的车辆");
        }
        if (b.reservedBy != null || b.rentedBy != null) {
            return fail("1116", "该车辆已被他人预约或使用");
        }
        if (u.balance.signum() < 0) {
            return fail("1129", "账户欠费，请先充值");
        }
        b.reservedBy = u.userId;
        b.reservedAt = System.currentTimeMillis();
        return ok("预约成功", null);
    }

    Answer cancelReservation(Map<String, String> p) {
        expireReservations();
        String uid = str(p, "userId");
        Bike b = bike(str(p, "bicycle"));
        if (b == null || uid.isEmpty() || !uid.equals(b.reservedBy)) {
            return fail("1115", "您没有预约该车辆");
        }
        b.reservedBy = null;
        return ok("取消预约成功", null);
    }

    Answer ringBike(Map<String, String> p) {
        expireReservations();
        Bike b = reservationOf(str(p, "userId"));
        if (b == null) {
            return fail("1117", "您没有预约的车辆");
        }
        return ok("已向车辆" + b.bicycleSn + "发送寻车指令", null);
    }

    Answer scan(Map<String, String> p) {
        expireReservations();
        Bike b = bike(str(p, "bicycle"));
        if (b == null) {
            return fail("1110", "车辆不存在");
        }
        Object sn = obj("bicycleSn", b.bicycleSn);
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        if (u.balance.signum() < 0) {
            return new Answer("1129", "账户欠费，请先充值", sn, null);
        }
        if (u.balance.signum() == 0 && u.freeRide != 1) {
            return fail("1108", "余额不足，请先充值");
        }
        if (b.reservedBy != null && !b.reservedBy.equals(u.userId)) {
            return new Answer("1116", "该车辆已被他人预约", sn, null);
        }
        if (b.rentedBy != null && !b.rentedBy.equals(u.userId)) {
            return new Answer("1121", "该车辆正在被他人使用",
                    obj("bicycleStatus", "8", "userId", b.rentedBy, "bicycleSn", b.bicycleSn), null);
        }
        if (b.rentedBy != null) {
            return new Answer("1121", "您正在使用该车辆",
                    obj("bicycleStatus", "8", "userId", u.userId, "bicycleSn", b.bicycleSn, "expense", money(expense(b))),
                    null);
        }
        boolean mine = u.userId.equals(b.reservedBy);
        return ok("成功", obj("latitude", b.latitude, "longitude", b.longitude, "bicycleStatus", mine ? "1" : b.state,
                "carRentalUnitPrice", money(unitPrice), "userId", mine ? u.userId : null, "bicycleSn", b.bicycleSn));
    }

    Answer rent(Map<String, String> p) {
        expireReservations();
        Bike b = bike(str(p, "bicycle"));
        if (b == null) {
            return fail("1110", "车辆不存在");
        }
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        if (u.balance.signum() < 0) {
            return fail("1129", "账户欠费，请先充值");
        }
        if (u.balance.signum() == 0 && u.freeRide != 1) {
            return fail("1108", "余额不足，请先充值");
        }
        if (!holdsDeposit(u)) {
            return fail("1107", "请先缴纳押金");
        }
        if (rideOf(u.userId) != null) {
            return fail("1114", "您已有正在骑行的车辆");
        }
        if (b.rentedBy != null || (b.reservedBy != null && !b.reservedBy.equals(u.userId)) || "9".equals(b.state)) {
            return fail("1134", "该车辆不可租用");
        }
        Bike reserved = reservationOf(u.userId);
        if (reserved != null) {
            reserved.reservedBy = null;
        }
        b.rentedBy = u.userId;
        b.leaseStart = System.currentTimeMillis();
        return ok("租车成功", null);
    }

    /**
     * The bike's lock has closed: its ride ends where the bike stands. The rider pays the ride's cost from the balance
     * and gets a ride record. Returns the push text for the rider, or null when the bike is on no ride.
     */
    String lockClosed(String sn) {
        Bike b = bike(sn);
        if (b == null || b.rentedBy == null) {
            return null;
        }
        User u = userById(b.rentedBy);
        BigDecimal cost = expense(b);
        Ride r = new Ride();
        r.leaseTime = String.valueOf((System.currentTimeMillis() - b.leaseStart) / 60000 + 1);
        r.leasePosition = b.name;
        r.revertPosition = b.name;
        r.expense = money(cost);
        r.createTime = now();
        u.rides.add(r);
        u.balance = u.balance.subtract(cost);
        b.rentedBy = null;
        return "本次骑行" + r.leaseTime + "分钟，费用" + r.expense + "元";
    }

    Answer warn(Map<String, String> p, byte[] file) {
        User u = user(p, "id");
        if (u == null) {
            return noUser();
        }
        Bike b = bike(str(p, "bicycleSn"));
        if (b == null) {
            return fail("1110", "车辆不存在");
        }
        if (file == null) {
            return fail("1109", "请上传图片");
        }
        reports.add(obj("userId", u.userId, "bicycleSn", b.bicycleSn, "warningType", str(p, "warningType"),
                "position", urlDecode(str(p, "warningPosition")), "content", urlDecode(str(p, "warningContent")),
                "fileSize", file.length, "createTime", now()));
        return ok("提交成功", null);
    }

    // ---- messages ----

    Answer messageIndex(Map<String, String> p) {
        String uid = str(p, "userId");
        List<Object> list = new ArrayList<>();
        for (MessageType t : messageTypes) {
            List<Message> visible = visibleMessages(uid, t);
            boolean unread = false;
            for (Message m : visible) {
                unread |= !readBy(uid).contains(m.messageId);
            }
            Message newest = visible.isEmpty() ? null : visible.get(0);
            list.add(obj("messageType", t.name, "messageTypeValue", t.type,
                    "messageContent", newest == null ? "" : newest.content, "isRead", unread ? "0" : "1",
                    "createTime", newest == null ? "" : newest.createTime));
        }
        return ok("成功", list);
    }

    Answer messagesOfType(Map<String, String> p) {
        String uid = str(p, "userId");
        String name = urlDecode(str(p, "messageType"));
        MessageType type = null;
        for (MessageType t : messageTypes) {
            if (t.name.equals(name) || t.type.equals(name)) {
                type = t;
            }
        }
        List<Object> list = new ArrayList<>();
        if (type != null) {
            for (Message m : page(visibleMessages(uid, type), p)) {
                if (!uid.isEmpty()) {
                    readBy(uid).add(m.messageId);
                }
                list.add(obj("messageType", type.name, "messageTypeValue", type.type, "messageContent", m.content,
                        "messageId", m.messageId, "createTime", m.createTime));
            }
        }
        return ok("成功", list);
    }

    Answer deleteMessage(Map<String, String> p) {
        String id = str(p, "messageId");
        Message found = null;
        for (Message m : messages) {
            if (m.messageId.equals(id)) {
                found = m;
            }
        }
        if (found == null) {
            return fail("1170", "消息不存在");
        }
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        deletedMessages.computeIfAbsent(u.userId, k -> new HashSet<>()).add(id);
        return ok("删除成功", null);
    }

    // ---- finance records ----

    Answer incomes(Map<String, String> p) {
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        List<Object> list = new ArrayList<>();
        for (Income i : page(newestFirst(u.incomes, i -> i.createTime), p)) {
            list.add(obj("money", i.money, "incomeContent", i.incomeContent, "createTime", i.createTime));
        }
        return ok("成功", list);
    }

    Answer rides(Map<String, String> p) {
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        List<Object> list = new ArrayList<>();
        for (Ride r : page(newestFirst(u.rides, r -> r.createTime), p)) {
            list.add(obj("leaseTime", r.leaseTime, "leasePosition", r.leasePosition, "revertPosition", r.revertPosition,
                    "createTime", r.createTime, "expense", r.expense));
        }
        return ok("成功", list);
    }

    // ---- coupons ----

    Answer couponInfo(Map<String, String> p) {
        Coupon c = coupon(str(p, "couponCode"));
        Answer bad = checkCoupon(c, null);
        if (bad != null) {
            return bad;
        }
        return ok("成功", couponData(c));
    }

    Answer redeemCoupon(Map<String, String> p) {
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        Coupon c = coupon(str(p, "couponCode"));
        Answer bad = checkCoupon(c, TYPE_BALANCE_CARD);
        if (bad != null) {
            return bad;
        }
        c.used = true;
        u.balance = u.balance.add(c.couponAmount);
        addIncome(u, c.couponAmount, "骑行卡充值");
        return ok("兑换成功", couponData(c));
    }

    // ---- payment ----

    Answer prepareAlipay(Map<String, String> p) {
        Object prepared = prepareOrder(p);
        if (prepared instanceof Answer) {
            return (Answer) prepared;
        }
        Order o = (Order) prepared;
        String subject = o.deposit ? "押金" : "余额充值";
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("partner", ALIPAY_PARTNER);
        fields.put("seller_id", ALIPAY_PARTNER);
        fields.put("out_trade_no", o.outTradeNo);
        fields.put("subject", subject);
        fields.put("body", subject + money(o.amount) + "元");
        fields.put("total_fee", money(o.amount));
        fields.put("notify_url", host + "index.php/Home/Pay/notify.html");
        fields.put("service", "mobile.securitypay.pay");
        fields.put("payment_type", "1");
        fields.put("_input_charset", "utf-8");
        fields.put("it_b_pay", "30m");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append("=\"").append(e.getValue()).append('"');
        }
        String unsigned = sb.toString();
        // Alipay signs this order string with RSA using the merchant's private key, with sign_type
        // RSA; here the sign is a keyless SHA-256 hash of the fields.
        String orderString = unsigned + "&sign=\"" + sha256(unsigned) + "\"&sign_type=\"SHA256\"";
        return ok("成功", obj("outTradeNo", o.outTradeNo, "alibabaStr", orderString));
    }

    Answer prepareWeixin(Map<String, String> p) {
        Object prepared = prepareOrder(p);
        if (prepared instanceof Answer) {
            return (Answer) prepared;
        }
        Order o = (Order) prepared;
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", WX_APP_ID);
        fields.put("partnerid", WX_PARTNER_ID);
        // The prepay id is made up locally here; a real one comes back from WeChat Pay's
        // unified-order call.
        fields.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(10));
        fields.put("package", "Sign=WXPay");
        fields.put("noncestr", hex(16));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // WeChat Pay signs these sorted fields with the merchant API key appended, by MD5 or
        // HMAC-SHA256, upper-cased; here the sign is a keyless SHA-256 hash.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return ok("成功", obj("outTradeNo", o.outTradeNo, "appId", WX_APP_ID, "partnerId", WX_PARTNER_ID,
                "prepayId", fields.get("prepayid"), "sign", sha256(sb.toString()), "spackage", "Sign=WXPay",
                "noncestr", fields.get("noncestr"), "timeStamp", fields.get("timestamp")));
    }

    /**
     * The payment platform's notice: pays a pending order once. Answers "success" only when it did.
     */
    Answer payNotify(Map<String, String> p) {
        // The notice is taken as given; Alipay's own notices carry a sign that the receiving
        // server verifies, and WeChat Pay sends XML notices rather than these form fields.
        Order o = orders.get(str(p, "out_trade_no"));
        String fee = str(p, "total_fee");
        if (o == null || o.paid || !"TRADE_SUCCESS".equals(str(p, "trade_status"))
                || (!fee.isEmpty() && parseMoney(fee) != null && parseMoney(fee).compareTo(o.amount) != 0)) {
            return text("fail");
        }
        o.paid = true;
        User u = userById(o.userId);
        if (o.deposit) {
            u.deposit = u.deposit.add(o.amount);
            Coupon c = coupon(o.couponCode);
            if (c != null && !c.used) {
                c.used = true;
                u.depositCoupon = u.depositCoupon.add(c.couponAmount);
            }
            addIncome(u, o.amount, "缴纳押金");
            BigDecimal total = u.deposit.add(u.depositCoupon);
            if (total.compareTo(configValue("electricBicycleDeposit")) >= 0) {
                u.useLevel = 2;
            } else if (total.compareTo(configValue("ordinaryBicycleDeposit")) >= 0) {
                u.useLevel = 1;
            }
        } else {
            u.balance = u.balance.add(o.amount);
            addIncome(u, o.amount, "余额充值");
        }
        return text("success");
    }

    Answer refund(Map<String, String> p) {
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        if (rideOf(u.userId) != null) {
            return fail("1130", "车辆未归还，不能退押金");
        }
        if (!holdsDeposit(u)) {
            return fail("1131", "未缴纳押金");
        }
        if (u.balance.signum() < 0) {
            return fail("1132", "请先结清欠款");
        }
        BigDecimal amount = u.deposit;
        u.deposit = BigDecimal.ZERO;
        u.depositCoupon = BigDecimal.ZERO;
        u.useLevel = 0;
        addIncome(u, amount, "押金退款");
        return ok("退款成功", null);
    }

    // ---- helpers ----

    private Object prepareOrder(Map<String, String> p) {
        User u = user(p, "userId");
        if (u == null) {
            return noUser();
        }
        BigDecimal amount = parseMoney(str(p, "amount"));
        if (amount == null || amount.signum() <= 0) {
            return fail("1140", "支付金额必须大于0");
        }
        boolean deposit = "1".equals(str(p, "isdeposit"));
        String couponCode = str(p, "couponNumber");
        if (deposit && !couponCode.isEmpty()) {
            Answer bad = checkCoupon(coupon(couponCode), TYPE_DEPOSIT_CARD);
            if (bad != null) {
                return bad;
            }
        }
        Order o = new Order();
        o.outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderCount);
        o.userId = u.userId;
        o.amount = amount.setScale(2, RoundingMode.HALF_UP);
        o.deposit = deposit;
        o.couponCode = deposit && !couponCode.isEmpty() ? couponCode : null;
        orders.put(o.outTradeNo, o);
        return o;
    }

    private Answer checkCoupon(Coupon c, String requiredType) {
        if (c == null) {
            return fail("1150", "优惠卡不存在");
        }
        if (c.used) {
            return fail("1151", "优惠卡已被使用");
        }
        if (requiredType != null && !requiredType.equals(c.couponType)) {
            return fail("1152", "优惠卡类型错误");
        }
        return null;
    }

    private Object couponData(Coupon c) {
        return obj("couponType", c.couponType, "couponAmount", money(c.couponAmount));
    }

    private void sendCode(Map<String, SmsCode> codes, String phone, String purpose) {
        SmsCode c = new SmsCode();
        c.code = String.format("%04d", random.nextInt(10000));
        c.sentAt = System.currentTimeMillis();
        codes.put(phone, c);
        String sms = "【单车】" + purpose + "验证码" + c.code + "，5分钟内有效";
        // No text reaches a phone: the message is only kept for lastSms and printed, where an SMS
        // gateway would deliver it.
        lastSms.put(phone, sms);
        System.out.println("SMS to " + phone + ": " + sms);
    }

    private Answer checkCode(Map<String, SmsCode> codes, Map<String, String> p) {
        SmsCode c = codes.get(str(p, "loginPhone"));
        if (c == null) {
            return fail("1009", "请先获取验证码");
        }
        if (System.currentTimeMillis() - c.sentAt > CODE_VALID_MILLIS) {
            return fail("1007", "验证码已过期");
        }
        if (!c.code.equals(str(p, "VerifyCode"))) {
            return fail("1008", "验证码错误");
        }
        if (!str(p, "loginPwd").equals(str(p, "rloginPwd"))) {
            return fail("1012", "两次输入的密码不一致");
        }
        return null;
    }

    private String nextUserId() {
        int max = 1000;
        for (User u : users) {
            max = Math.max(max, Integer.parseInt(u.userId));
        }
        return String.valueOf(max + 1);
    }

    private User user(Map<String, String> p, String key) {
        return userById(str(p, key));
    }

    private User userById(String id) {
        for (User u : users) {
            if (u.userId.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private User userByPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private Bike bike(String sn) {
        for (Bike b : bikes) {
            if (b.bicycleSn.equals(sn)) {
                return b;
            }
        }
        return null;
    }

    private Coupon coupon(String code) {
        for (Coupon c : coupons) {
            if (c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }

    private Bike reservationOf(String userId) {
        for (Bike b : bikes) {
            if (b.reservedBy != null && b.reservedBy.equals(userId)) {
                return b;
            }
        }
        return null;
    }

    private Bike rideOf(String userId) {
        for (Bike b : bikes) {
            if (b.rentedBy != null && b.rentedBy.equals(userId)) {
                return b;
            }
        }
        return null;
    }

    private void expireReservations() {
        long now = System.currentTimeMillis();
        for (Bike b : bikes) {
            if (b.reservedBy != null && now - b.reservedAt >= HOLD_MILLIS) {
                b.reservedBy = null;
            }
        }
    }

    /** Cost so far: the unit price for every started 30 minutes. */
    private BigDecimal expense(Bike b) {
        long periods = (System.currentTimeMillis() - b.leaseStart) / RIDE_PERIOD_MILLIS + 1;
        return unitPrice.multiply(BigDecimal.valueOf(periods));
    }

    private Object bikeEntry(Bike b, String state, String proceedTime, String leaseTime) {
        return obj("bicycleSn", b.bicycleSn, "bicycleStatus", state, "longitude", b.longitude, "latitude", b.latitude,
                "bicycleType", b.bicycleType, "proceedTime", proceedTime, "leaseTime", leaseTime, "name", b.name);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private List<Message> visibleMessages(String uid, MessageType type) {
        Set<String> deleted = deletedMessages.getOrDefault(uid, Collections.<String>emptySet());
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.type.equals(type.type) && !deleted.contains(m.messageId)) {
                list.add(m);
            }
        }
        list.sort((a, b) -> {
            int byTime = b.createTime.compareTo(a.createTime);
            return byTime != 0 ? byTime : Integer.parseInt(b.messageId) - Integer.parseInt(a.messageId);
        });
        return list;
    }

    private Set<String> readBy(String uid) {
        if (uid.isEmpty()) {
            return new HashSet<>();
        }
        return readMessages.computeIfAbsent(uid, k -> new HashSet<>());
    }

    /** Newest first by createTime; of equal times, the later added first. */
    private static <T> List<T> newestFirst(List<T> records, Function<T, String> time) {
        List<T> list = new ArrayList<>(records);
        Collections.reverse(list);
        list.sort((a, b) -> time.apply(b).compareTo(time.apply(a)));
        return list;
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int size = (int) Math.max(1, number(str(p, "pageSize"), 10));
        int pager = (int) Math.max(1, number(str(p, "pager"), 1));
        int from = Math.min(list.size(), (pager - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private void addIncome(User u, BigDecimal amount, String content) {
        Income i = new Income();
        i.money = money(amount);
        i.incomeContent = content;
        i.createTime = now();
        u.incomes.add(i);
    }

    private boolean holdsDeposit(User u) {
        return u.deposit.add(u.depositCoupon).signum() > 0;
    }

    private BigDecimal configValue(String code) {
        for (ConfigItem c : config) {
            if (c.fieldCode.equals(code)) {
                return new BigDecimal(c.fieldValue);
            }
        }
        throw new IllegalStateException("no config " + code);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String sha256(String s) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal parseMoney(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double number(String s) {
        return number(s, 0);
    }

    private static double number(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Text the app URL-encodes itself before sending is decoded once more here. */
    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A JSON object from key/value pairs; null values are left out. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    private static Answer ok(String message, Object data) {
        return new Answer("1000", message, data, null);
    }

    private static Answer fail(String status, String message) {
        return new Answer(status, message, null, null);
    }

    private static Answer noUser() {
        return fail("1010", "用户不存在");
    }

    private static Answer text(String text) {
        return new Answer(null, null, null, text);
    }
}

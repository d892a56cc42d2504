/*
 * The backend stand-in's account methods: verification codes (an SMS gateway stand-in that writes each code
 * to the log), sign-in options, registering by user name, passwords, phone rebinding, the profile and closing an account.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

import static backend.Store.fail;
import static backend.Store.ok;
import static backend.Store.str;

public class AccountMethods {
    /** How long a sent code stays valid. */
    static final long CODE_LIFE_MS = 5 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("GetLoginTypeConfigure", p -> {
            JsonObject reply = ok();
            JsonObject config = store.data.getAsJsonObject("loginTypeConfigure");
            for (String key : config.keySet()) {
                reply.add(key, config.get(key));
            }
            return reply;
        });
        server.add("GetMobilePhoneApi", p -> {
            // The one-key carrier tokens the stand-in knows: none are ever issued, as no SIM signs in here.
            JsonObject reply = new JsonObject();
            reply.addProperty("Success", false);
            reply.addProperty("ErrorMessage", "一键登录认证失败，请使用其他方式登录");
            return reply;
        });
        server.add("GetPhoneByOpenIdAndUnionId", p -> {
            JsonObject user = store.find("users", "WXUnionID", decode(str(p, "UnionID")));
            JsonObject reply = ok();
            reply.addProperty("Success", user != null);
            reply.addProperty("Code", user == null ? "" : user.get("PhoneNum").getAsString());
            return reply;
        });
        server.add("SendSmsPhoneVerCode", p -> send(store, str(p, "PhoneNumber"), "登录"));
        server.add("SendPhoneVerCode", p -> {
            if (store.find("users", "PhoneNum", str(p, "PhoneNumber")) != null) {
                throw fail("该手机号已注册");
            }
            return send(store, str(p, "PhoneNumber"), "注册");
        });
        server.add("RegisterByPhoneNumWithoutName", p -> {
            String phone = str(p, "PhoneNumber");
            if (store.find("users", "PhoneNum", phone) != null || store.find("users", "UserName", phone) != null) {
                throw fail("该手机号已注册");
            }
            if (str(p, "Password").length() < 6) {
                throw fail("密码长度不能少于6位");
            }
            checkCode(store, phone, str(p, "VerifyCode"));
            // Without a name: the phone number is the login name.
            JsonObject user = newUser(store, phone, str(p, "Password"), phone, "", "");
            // The property's client codes of this phone that no user holds yet: one is bound at once,
            // from several the app lets the user pick one (BindClientCode).
            JsonArray codes = new JsonArray();
            java.util.List<JsonObject> free = new java.util.ArrayList<>();
            for (JsonObject code : VisitorMethods.codesOfPhone(store, phone)) {
                if (StartMethods.userOfCode(store, code.get("ClientCode").getAsString()) == null) {
                    free.add(code);
                    codes.add(VisitorMethods.codeRow(store, code));
                }
            }
            if (free.size() == 1) {
                VisitorMethods.bind(store, user, free.get(0));
            }
            if (!free.isEmpty()) {
                user.addProperty("CustomerName", free.get(0).get("Name").getAsString());
            }
            JsonObject reply = ok();
            reply.addProperty("UserId", user.get("UserId").getAsInt());
            reply.addProperty("UserToken", store.signIn(user));
            reply.add("ClientCodes", codes);
            return reply;
        });
        server.add("UserRegister", p -> {
            if (store.find("users", "UserName", str(p, "UserName")) != null) {
                throw fail("该用户名已注册");
            }
            JsonObject user = newUser(store, str(p, "UserName"), str(p, "Password"), str(p, "PhoneNumber"),
                    str(p, "FullName"), str(p, "Email"));
            // The city, area and community picked on the form.
            for (String key : new String[] {"CityId", "AreaId", "CommunityId"}) {
                user.addProperty(key, str(p, key));
            }
            return ok();
        });
        server.add("SendPsdVerCode", p -> {
            if (store.find("users", "PhoneNum", str(p, "PhoneNumber")) == null) {
                throw fail("该手机号未注册");
            }
            return send(store, str(p, "PhoneNumber"), "找回密码");
        });
        server.add("CheckAndModifyPsd", p -> {
            JsonObject user = store.find("users", "PhoneNum", str(p, "PhoneNumber"));
            if (user == null) {
                throw fail("该手机号未注册");
            }
            checkCode(store, str(p, "PhoneNumber"), str(p, "VerCode"));
            user.addProperty("Password", str(p, "Password"));
            return ok();
        });
        server.add("ModifyPassword", p -> {
            JsonObject user = store.user(p);
            if (!user.get("Password").getAsString().equals(str(p, "OldPassword"))) {
                throw fail("原密码错误");
            }
            user.addProperty("Password", str(p, "NewPassword"));
            return ok();
        });
        server.add("SendReBindPhoneVerCode", p -> {
            if (store.find("users", "PhoneNum", str(p, "PhoneNumber")) != null) {
                throw fail("该手机号已被绑定");
            }
            return send(store, str(p, "PhoneNumber"), "更换手机号");
        });
        server.add("ReBindPhoneNum", p -> {
            JsonObject user = store.user(p);
            if (store.find("users", "PhoneNum", str(p, "PhoneNumber")) != null) {
                throw fail("该手机号已被绑定");
            }
            checkCode(store, str(p, "PhoneNumber"), str(p, "VerifyCode"));
            user.addProperty("PhoneNum", str(p, "PhoneNumber"));
            return ok();
        });
        server.add("GetUserInfo", p -> {
            JsonObject user = store.user(p);
            JsonObject reply = ok();
            reply.addProperty("LoginId", user.get("UserName").getAsString());
            reply.addProperty("UserName", user.get("CustomerName").getAsString());
            reply.addProperty("PhoneNumber", user.get("PhoneNum").getAsString());
            reply.addProperty("Email", user.get("Email").getAsString());
            reply.addProperty("CustomerNumber", user.has("CurrentClientCode") ? user.get("CurrentClientCode").getAsString() : "");
            reply.addProperty("IsCompanyMember", user.get("IsCompanyMember").getAsBoolean());
            // The mine tab's header: full name, community of the current client code, head portrait.
            reply.addProperty("FullName", user.get("CustomerName").getAsString());
            JsonObject code = StartMethods.currentCode(store, user);
            reply.addProperty("CommunityName", code == null ? "" : StartMethods.community(store, code.get("CommunityID").getAsString()).get("Name").getAsString());
            reply.addProperty("HeadPortrait", HomeMethods.headPortrait(user));
            return reply;
        });
        server.add("ModifyUserInfo", p -> {
            JsonObject user = store.user(p);
            String phone = str(p, "PhoneNumber");
            JsonObject owner = store.find("users", "PhoneNum", phone);
            if (owner != null && owner != user) {
                throw fail("该手机号已被其他账号使用");
            }
            if (!phone.isEmpty()) {
                user.addProperty("PhoneNum", phone);
            }
            if (!str(p, "UserName").isEmpty()) {
                user.addProperty("CustomerName", str(p, "UserName"));
            }
            if (!str(p, "Email").isEmpty()) {
                user.addProperty("Email", str(p, "Email"));
            }
            return ok();
        });
        server.add("SetUserLoginInfo", p -> {
            JsonObject user = store.user(p);
            String name = str(p, "UserName").trim();
            if (name.isEmpty() || str(p, "Password").length() < 6) {
                throw fail("用户名和密码不能为空");
            }
            JsonObject owner = store.find("users", "UserName", name);
            if (owner != null && owner != user) {
                throw fail("该用户名已存在");
            }
            String phone = str(p, "Phone");
            owner = phone.isEmpty() ? null : store.find("users", "PhoneNum", phone);
            if (owner != null && owner != user) {
                throw fail("该手机号已被其他账号使用");
            }
            user.addProperty("UserName", name);
            user.addProperty("Password", str(p, "Password"));
            if (!phone.isEmpty()) {
                user.addProperty("PhoneNum", phone);
            }
            if (!str(p, "Email").isEmpty()) {
                user.addProperty("Email", str(p, "Email"));
            }
            return ok();
        });
        server.add("SubmitOpinion", p -> {
            JsonObject user = store.user(p);
            if (!str(p, "Type").matches("[1-6]")) {
                throw fail("意见类型不能为空");
            }
            if (str(p, "Content").trim().isEmpty()) {
                throw fail("意见内容不能为空");
            }
            JsonObject opinion = new JsonObject();
            opinion.addProperty("ID", store.newId());
            opinion.add("UserId", user.get("UserId"));
            opinion.addProperty("Type", Integer.parseInt(str(p, "Type")));
            opinion.addProperty("Content", str(p, "Content"));
            opinion.addProperty("Email", str(p, "Email"));
            opinion.addProperty("Time", System.currentTimeMillis());
            store.list("opinions").add(opinion);
            return ok();
        });
        server.add("GetOnlineChatUrl", p -> {
            JsonObject user = store.user(p);
            JsonObject code = StartMethods.currentCode(store, user);
            JsonObject reply = ok();
            // The housekeeper chat of the user's community.
            reply.addProperty("URL", store.data.getAsJsonObject("onlineChat").get("Url").getAsString()
                    + "?UserId=" + user.get("UserId").getAsString()
                    + "&CommunityID=" + (code == null ? "" : code.get("CommunityID").getAsString()));
            return reply;
        });
        server.add("GetNewsAnnList", p -> {
            JsonObject user = store.user(p);
            JsonObject code = StartMethods.currentCode(store, user);
            long since;
            try {
                since = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(p, "LastNewsTime")).getTime();
            } catch (java.text.ParseException e) {
                throw fail("时间格式不正确");
            }
            // The notices of the user's community published after the last time the app asked.
            JsonArray list = new JsonArray();
            long last = since;
            for (JsonElement e : store.list("news")) {
                JsonObject item = e.getAsJsonObject();
                long date = msOf(item.get("Date").getAsString());
                if (code != null && "tzgg".equals(item.get("TypeName").getAsString())
                        && item.get("CommunityID").getAsString().equals(code.get("CommunityID").getAsString()) && date > since) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[] {"ContentID", "Title", "Date", "Content", "PicUrl", "BriefContent"}) {
                        row.add(key, item.get(key));
                    }
                    list.add(row);
                    last = Math.max(last, date);
                }
            }
            JsonObject reply = ok();
            reply.addProperty("LastNewsTime", "/Date(" + last + "+0800)/");
            reply.add("List", list);
            return reply;
        });
        server.add("GetCloseAccountContent", p -> {
            JsonObject reply = ok();
            reply.add("Content", store.data.getAsJsonObject("closeAccount").get("Content"));
            return reply;
        });
        // The app sends no token to close an account: the code sent to the user's own phone vouches for it.
        server.add("SendCloseAccountVerCode", p -> {
            JsonObject user = openUser(store, str(p, "UserId"));
            return send(store, user.get("PhoneNum").getAsString(), "注销账号");
        });
        server.add("CloseAccount", p -> {
            JsonObject user = openUser(store, str(p, "UserId"));
            checkCode(store, user.get("PhoneNum").getAsString(), str(p, "VerCode"));
            user.addProperty("Closed", true);
            store.signOut(user.get("UserId").getAsString());
            return ok();
        });
    }

    /** Sends a fresh six-digit code to the phone: kept per phone, written to the log as the SMS. */
    static JsonObject send(Store store, String phone, String purpose) {
        if (!phone.matches("1\\d{10}")) {
            throw fail("手机号码格式不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject sent = new JsonObject();
        sent.addProperty("Code", code);
        sent.addProperty("Time", System.currentTimeMillis());
        codes(store).add(phone, sent);
        System.out.println("[backend] SMS to " + phone + ": " + code + " (" + purpose + ")");
        return ok();
    }

    /** Refuses a wrong or stale code; a right one is used up. */
    static void checkCode(Store store, String phone, String code) {
        JsonObject sent = codes(store).getAsJsonObject(phone);
        if (sent == null || code.isEmpty() || !sent.get("Code").getAsString().equals(code)) {
            throw fail("验证码错误");
        }
        if (System.currentTimeMillis() - sent.get("Time").getAsLong() > CODE_LIFE_MS) {
            throw fail("验证码已过期，请重新获取");
        }
        codes(store).remove(phone);
    }

    /** The last code sent to a phone and not yet used, or null (what the phone's owner reads in the SMS). */
    public static String lastCode(Store store, String phone) {
        synchronized (store) {
            JsonElement sent = codes(store).get(phone);
            return sent == null ? null : sent.getAsJsonObject().get("Code").getAsString();
        }
    }

    private static JsonObject codes(Store store) {
        if (!store.data.has("smsCodes")) {
            store.data.add("smsCodes", new JsonObject());
        }
        return store.data.getAsJsonObject("smsCodes");
    }

    /** A new user, with no client code yet, added to the store. */
    private static JsonObject newUser(Store store, String name, String password, String phone, String customerName,
            String email) {
        JsonObject user = new JsonObject();
        user.addProperty("UserId", String.valueOf(store.newId()));
        user.addProperty("UserName", name);
        user.addProperty("Password", password);
        user.addProperty("PhoneNum", phone);
        user.addProperty("CustomerName", customerName);
        user.addProperty("Email", email);
        user.addProperty("HeadPortrait", "");
        user.addProperty("IsCompanyMember", false);
        user.add("ClientCodes", new JsonArray());
        store.list("users").add(user);
        return user;
    }

    static JsonObject openUser(Store store, String userId) {
        JsonObject user = store.find("users", "UserId", userId);
        if (user == null || (user.has("Closed") && user.get("Closed").getAsBoolean())) {
            throw fail("用户不存在");
        }
        return user;
    }

    /** The milliseconds of a "/Date(ms+zone)/" time. */
    static long msOf(String date) {
        return Long.parseLong(date.substring(date.indexOf('(') + 1, date.indexOf('+')));
    }

    static String decode(String base64) {
        try {
            return new String(java.util.Base64.getDecoder().decode(base64), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}

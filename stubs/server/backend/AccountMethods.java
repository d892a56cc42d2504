/*
 * The backend stand-in's account methods: verification codes (an SMS gateway stand-in that writes each code
 * to the log), sign-in options, passwords, phone rebinding, the profile and closing an account.
 */
package backend;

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

    static String decode(String base64) {
        try {
            return new String(java.util.Base64.getDecoder().decode(base64), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}

/*
 * The backend stand-in's methods of the app's start: version check, agreements, sign-in and menus.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Store.fail;
import static backend.Store.ok;
import static backend.Store.str;

/**
 * Registers the start-up handlers on the server by method name. Each takes the call's parameters p
 * and answers a JSON object built on Store.ok(), or ends early by throwing the Refused that
 * Store.fail builds. UserLogin picks a user by LoginType and signs them in through store.signIn.
 * It then builds its answer with loginReply, which needs currentCode and community. VisitorMethods
 * also calls currentCode and community.
 */
class StartMethods {
    static void register(BackendServer server) {
        Store store = server.store;
        server.add("CheckNewVer", p -> {
            JsonObject version = store.data.getAsJsonObject("version");
            String latest = version.get("Ver").getAsString();
            JsonObject reply = ok();
            reply.addProperty("Ver", latest);
            reply.addProperty("NeedUpgrade", compare(latest, str(p, "CurrVer")) > 0);
            reply.addProperty("IsMandatory", version.get("IsMandatory").getAsBoolean());
            reply.addProperty("Path", version.get("Path").getAsString());
            return reply;
        });
        server.add("GetExplainConfigure", p -> {
            JsonObject explain = store.data.getAsJsonObject("explain");
            JsonObject reply = ok();
            if (!str(p, "Type").isEmpty()) {
                // One agreement by type: 1 registration, 2 privacy.
                JsonObject item = new JsonObject();
                item.addProperty("Content", explain.get("1".equals(str(p, "Type")) ? "RegistrationAgreement" : "PrivacyAgreement").getAsString());
                reply.addProperty("Success", true);
                reply.add("Item", item);
                return reply;
            }
            for (String key : explain.keySet()) {
                reply.add(key, explain.get(key));
            }
            return reply;
        });
        server.add("UserLogin", p -> {
            JsonObject user;
            String type = str(p, "LoginType");
            if ("2".equals(type)) {
                user = store.find("users", "UserName", str(p, "UserName"));
                if (user == null || !user.get("Password").getAsString().equals(str(p, "Password"))) {
                    throw fail("用户名或密码错误");
                }
            } else if ("3".equals(type)) {
                JsonObject code = store.find("clientCodes", "ClientCode", str(p, "ClientCode"));
                user = code == null ? null : userOfCode(store, code.get("ClientCode").getAsString());
                if (user == null) {
                    throw fail("客户号不存在");
                }
            } else {
                // PhoneNumber arrives Base64-encoded and is decoded as UTF-8 before the lookup by
                // PhoneNum.
                String phone = new String(java.util.Base64.getDecoder().decode(str(p, "PhoneNumber")), java.nio.charset.StandardCharsets.UTF_8);
                user = store.find("users", "PhoneNum", phone);
                if (user == null) {
                    throw fail("该手机号未注册");
                }
                // A LoginType 1 without a code is the saved sign-in of a registered phone (the splash's).
                if (!"1".equals(type) || p.has("AuthenCode")) {
                    AccountMethods.checkCode(store, phone, str(p, "AuthenCode"));
                }
                if ("4".equals(type)) {
                    user.addProperty("WXUnionID", AccountMethods.decode(str(p, "UnionID")));
                }
            }
            if (user.has("Closed") && user.get("Closed").getAsBoolean()) {
                throw fail("该账号已注销");
            }
            return loginReply(store, user, store.signIn(user));
        });
        server.add("GetCommonMenu", p -> {
            JsonObject reply = ok();
            JsonObject menu = store.data.getAsJsonObject("commonMenu");
            for (String key : menu.keySet()) {
                reply.add(key, menu.get(key));
            }
            return reply;
        });
        server.add("GetFunctionConfigs", p -> {
            JsonObject user = store.user(p);
            JsonObject reply = ok();
            JsonObject code = currentCode(store, user);
            // CommunityID 0 (none stored yet): the community of the user's current client code.
            String id = "0".equals(str(p, "CommunityID")) && code != null ? code.get("CommunityID").getAsString() : str(p, "CommunityID");
            JsonObject community = community(store, id);
            reply.addProperty("FunctionMenus", community.get("FunctionMenus").toString());
            if (code != null && code.get("CommunityID").getAsString().equals(community.get("ID").getAsString())) {
                reply.addProperty("ClientCode", code.get("ClientCode").getAsString());
                reply.addProperty("PeopleType", code.get("PeopleType").getAsString());
                reply.addProperty("PeopleID", code.get("PeopleID").getAsString());
            }
            reply.addProperty("CommunityID", community.get("ID").getAsInt());
            reply.addProperty("CommunityName", community.get("Name").getAsString());
            return reply;
        });
    }

    /** The sign-in reply the app reads into LoginInfoBean. */
    static JsonObject loginReply(Store store, JsonObject user, String token) {
        JsonObject reply = ok();
        reply.addProperty("UserId", user.get("UserId").getAsString());
        reply.addProperty("UserToken", token);
        reply.addProperty("CustomerName", user.get("CustomerName").getAsString());
        reply.addProperty("PhoneNum", user.get("PhoneNum").getAsString());
        reply.addProperty("HeadPortrait", user.get("HeadPortrait").getAsString());
        reply.addProperty("IsCompanyMember", user.get("IsCompanyMember").getAsBoolean());
        reply.addProperty("IsNewCustomer", !user.has("CurrentClientCode"));
        JsonObject code = currentCode(store, user);
        // With no current client code, the first entry of the communities list supplies the title
        // and IDs.
        JsonObject community = community(store, code != null ? code.get("CommunityID").getAsString()
                : store.list("communities").get(0).getAsJsonObject().get("ID").getAsString());
        reply.addProperty("ClientCode", code == null ? "" : code.get("ClientCode").getAsString());
        reply.addProperty("PeopleType", code == null ? "" : code.get("PeopleType").getAsString());
        reply.addProperty("PeopleID", code == null ? "" : code.get("PeopleID").getAsString());
        reply.addProperty("Title", community.get("Name").getAsString());
        reply.addProperty("CommunityID", community.get("ID").getAsInt());
        reply.addProperty("PropertyCompanyID", community.get("CompanyID").getAsInt());
        JsonObject signaling = store.data.getAsJsonObject("signaling");
        for (String key : signaling.keySet()) {
            reply.add(key, signaling.get(key));
        }
        reply.addProperty("SignalingUserName", user.get("UserName").getAsString());
        return reply;
    }

    static JsonObject currentCode(Store store, JsonObject user) {
        return user.has("CurrentClientCode") ? store.find("clientCodes", "ClientCode", user.get("CurrentClientCode").getAsString()) : null;
    }

    static JsonObject userOfCode(Store store, String clientCode) {
        for (JsonElement e : store.list("users")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("ClientCodes")) {
                if (c.getAsString().equals(clientCode)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static JsonObject community(Store store, String id) {
        JsonObject community = store.find("communities", "ID", id);
        if (community == null) {
            throw fail("小区不存在");
        }
        return community;
    }

    /** Compares dotted version numbers part by part. */
    static int compare(String a, String b) {
        // Missing or empty parts count as 0 and parts compare as integers. So compare("1.2",
        // "1.2.0") is 0, and compare("1.10", "1.9") is 1 because 10 > 9. A non-numeric part makes
        // Integer.parseInt throw.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (u != v) {
                return Integer.compare(u, v);
            }
        }
        return 0;
    }
}

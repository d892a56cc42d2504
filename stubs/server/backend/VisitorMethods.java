/*
 * The backend stand-in's methods of visitors, visitor authorisations, client codes (bind, list, default,
 * unbind) and company members.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

import static backend.Store.fail;
import static backend.Store.ok;
import static backend.Store.str;

class VisitorMethods {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int PAGE = 10;

    static void register(BackendServer server) {
        Store store = server.store;
        // Client codes.
        server.add("GetOwnerInfo", p -> {
            JsonObject user = store.user(p);
            JsonObject code = StartMethods.currentCode(store, user);
            JsonObject reply = ok();
            reply.addProperty("FullName", code == null ? user.get("CustomerName").getAsString() : code.get("Name").getAsString());
            reply.addProperty("PhoneNumber", user.get("PhoneNum").getAsString());
            reply.addProperty("UserName", user.get("UserName").getAsString());
            reply.addProperty("CommunityName", code == null ? "" : communityName(store, code));
            reply.addProperty("Address", code == null ? "" : houseNames(store, code));
            reply.addProperty("IsCompanyMember", user.get("IsCompanyMember").getAsBoolean());
            // The service forms ask for the appointment date.
            reply.addProperty("IsShowInpDate", true);
            return reply;
        });
        server.add("GetUserClientCodeList", p -> {
            JsonObject user = store.user(p);
            JsonArray codes = new JsonArray();
            for (JsonElement e : user.getAsJsonArray("ClientCodes")) {
                JsonObject row = codeRow(store, store.find("clientCodes", "ClientCode", e.getAsString()));
                row.addProperty("IsCurrent", e.getAsString().equals(str(user, "CurrentClientCode")));
                codes.add(row);
            }
            JsonObject reply = ok();
            reply.add("ClientCodes", codes);
            return reply;
        });
        server.add("SetDefaultClientCodeV2", p -> {
            JsonObject user = store.user(p);
            JsonObject code = ownCode(store, user, str(p, "ClientCode"));
            user.addProperty("CurrentClientCode", code.get("ClientCode").getAsString());
            return boundReply(store, code);
        });
        server.add("GetHousesByClientCode", p -> {
            JsonObject user = store.user(p);
            JsonObject code = ownCode(store, user, str(p, "ClientCode"));
            JsonArray houses = new JsonArray();
            for (JsonElement id : code.getAsJsonArray("Houses")) {
                JsonObject house = store.find("houses", "Id", id.getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("ID", house.get("Id").getAsString());
                row.add("Number", house.get("Name"));
                row.add("SimpleHouseNumber", house.get("Name"));
                row.addProperty("BuildName", house.get("Name").getAsString().replaceAll("\\d+$", ""));
                row.addProperty("CommunityName", communityName(store, code));
                houses.add(row);
            }
            JsonObject reply = ok();
            reply.add("Houses", houses);
            return reply;
        });
        server.add("UnBindClientCode", p -> {
            JsonObject user = store.user(p);
            String code = ownCode(store, user, str(p, "ClientCode")).get("ClientCode").getAsString();
            JsonArray left = new JsonArray();
            for (JsonElement e : user.getAsJsonArray("ClientCodes")) {
                if (!e.getAsString().equals(code)) {
                    left.add(e);
                }
            }
            user.add("ClientCodes", left);
            if (code.equals(str(user, "CurrentClientCode"))) {
                if (left.size() > 0) {
                    user.addProperty("CurrentClientCode", left.get(0).getAsString());
                } else {
                    user.remove("CurrentClientCode");
                }
            }
            // The app takes the door key and community of the code that is current now.
            JsonObject now = StartMethods.currentCode(store, user);
            return now == null ? ok() : boundReply(store, now);
        });
        server.add("SendKHHVerCodeV2", p -> {
            store.user(p);
            String phone = str(p, "PhoneNumber");
            if (codesOfPhone(store, phone).isEmpty() && phone.matches("1\\d{10}")) {
                throw fail("该手机号没有登记客户号");
            }
            return AccountMethods.send(store, phone, "bind client code");
        });
        server.add("CheckAndGetClientCodeListV2", p -> {
            JsonObject user = store.user(p);
            String phone = str(p, "PhoneNumber");
            AccountMethods.checkCode(store, phone, str(p, "VerCode"));
            JsonArray codes = new JsonArray();
            for (JsonObject code : codesOfPhone(store, phone)) {
                JsonObject row = codeRow(store, code);
                row.add("EKey", new com.google.gson.JsonPrimitive("-b&-" + str(code, "PeopleType") + "-" + str(code, "PeopleID") + "-"));
                row.add("PeopleType", code.get("PeopleType"));
                row.add("PeopleID", code.get("PeopleID"));
                codes.add(row);
            }
            // A phone with one client code: the app takes it as bound without a BindClientCode call.
            java.util.List<JsonObject> ofPhone = codesOfPhone(store, phone);
            if (ofPhone.size() == 1 && !isBound(user, str(ofPhone.get(0), "ClientCode"))) {
                bind(store, user, ofPhone.get(0));
            }
            JsonObject reply = ok();
            reply.add("ClientCodes", codes);
            return reply;
        });
        server.add("BindClientCode", p -> {
            JsonObject user = store.user(p);
            String typed = str(p, "Code").replace(" ", "");
            JsonObject code = anyCode(store, typed);
            if (code == null) {
                throw fail("客户号不存在");
            }
            if (isBound(user, typed)) {
                throw fail("该客户号已绑定");
            }
            bind(store, user, code);
            return boundReply(store, code);
        });

        // Visitor passes.
        server.add("CreateVisitBill", p -> {
            JsonObject user = store.user(p);
            JsonObject code = ownCode(store, user, str(p, "ClientCode"));
            JsonObject house = FeeMethods.house(store, user, str(p, "HouseId"));
            if (str(p, "vName").trim().isEmpty()) {
                throw fail("访客姓名不能为空");
            }
            if (str(p, "vTime").isEmpty()) {
                throw fail("到访时间不能为空");
            }
            int num = str(p, "vNum").isEmpty() ? 0 : Integer.parseInt(str(p, "vNum"));
            if (num < 1) {
                throw fail("人数不能小于1");
            }
            JsonObject bill = new JsonObject();
            bill.addProperty("ID", store.newId());
            bill.addProperty("UserId", user.get("UserId").getAsString());
            bill.addProperty("AccessCode", String.format("%08d", RANDOM.nextInt(100000000)));
            bill.addProperty("VisitTime", str(p, "vTime"));
            bill.addProperty("VisitName", str(p, "vName"));
            bill.addProperty("VisitNum", num);
            bill.addProperty("VisitReason", str(p, "VisitReason"));
            bill.add("HouseName", house.get("Name"));
            bill.addProperty("CommunityName", communityName(store, code));
            bill.add("OwnerName", code.get("Name"));
            bill.addProperty("IsCar", Boolean.parseBoolean(str(p, "IsCar")));
            bill.addProperty("CarNo", Boolean.parseBoolean(str(p, "IsCar")) ? str(p, "CarNo") : "");
            bill.addProperty("ContactName", str(p, "ContactName"));
            bill.addProperty("ContactPhone", str(p, "ContactPhone"));
            store.list("visitBills").add(bill);
            JsonObject reply = ok();
            for (String key : bill.keySet()) {
                reply.add(key, bill.get(key));
            }
            return reply;
        });
        server.add("GetVisitBillList", p -> {
            JsonObject user = store.user(p);
            java.util.List<JsonObject> mine = new java.util.ArrayList<>();
            for (JsonObject bill : FeeMethods.objects(store.list("visitBills"))) {
                if (bill.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                    mine.add(0, bill);
                }
            }
            JsonObject reply = ok();
            reply.add("Items", page(mine, str(p, "pageIndex")));
            reply.addProperty("Total", mine.size());
            return reply;
        });
    }

    /** One page (PAGE rows) of a list, newest first as given; pageIndex counts from 0. */
    static JsonArray page(java.util.List<JsonObject> rows, String pageIndex) {
        int index = pageIndex.isEmpty() ? 0 : Integer.parseInt(pageIndex);
        JsonArray items = new JsonArray();
        for (int i = index * PAGE; i < Math.min(rows.size(), (index + 1) * PAGE); i++) {
            items.add(rows.get(i));
        }
        return items;
    }

    static String communityName(Store store, JsonObject code) {
        return StartMethods.community(store, code.get("CommunityID").getAsString()).get("Name").getAsString();
    }

    static String houseNames(Store store, JsonObject code) {
        StringBuilder names = new StringBuilder();
        for (JsonElement id : code.getAsJsonArray("Houses")) {
            names.append(names.length() == 0 ? "" : ",").append(store.find("houses", "Id", id.getAsString()).get("Name").getAsString());
        }
        return names.toString();
    }

    /** A client code bound to the user, or a refusal. */
    static JsonObject ownCode(Store store, JsonObject user, String clientCode) {
        for (JsonElement e : user.getAsJsonArray("ClientCodes")) {
            if (e.getAsString().equals(clientCode.replace(" ", ""))) {
                return store.find("clientCodes", "ClientCode", e.getAsString());
            }
        }
        throw fail("没有绑定该客户号");
    }

    static boolean isBound(JsonObject user, String clientCode) {
        for (JsonElement e : user.getAsJsonArray("ClientCodes")) {
            if (e.getAsString().equals(clientCode)) {
                return true;
            }
        }
        return false;
    }

    /** Binds a client code to the user and makes it the current one. */
    static void bind(Store store, JsonObject user, JsonObject code) {
        if (store.find("clientCodes", "ClientCode", code.get("ClientCode").getAsString()) == null) {
            store.list("clientCodes").add(code);
            store.list("propertyClientCodes").remove(code);
        }
        user.getAsJsonArray("ClientCodes").add(code.get("ClientCode").getAsString());
        user.addProperty("CurrentClientCode", code.get("ClientCode").getAsString());
    }

    /** A client code the property holds, bound in the app or not yet. */
    static JsonObject anyCode(Store store, String clientCode) {
        JsonObject code = store.find("clientCodes", "ClientCode", clientCode);
        return code != null ? code : store.find("propertyClientCodes", "ClientCode", clientCode);
    }

    static java.util.List<JsonObject> codesOfPhone(Store store, String phone) {
        java.util.List<JsonObject> codes = new java.util.ArrayList<>();
        for (String list : new String[] {"clientCodes", "propertyClientCodes"}) {
            for (JsonObject code : FeeMethods.objects(store.list(list))) {
                if (code.get("Phone").getAsString().equals(phone)) {
                    codes.add(code);
                }
            }
        }
        return codes;
    }

    /** A client code as the lists show it. */
    static JsonObject codeRow(Store store, JsonObject code) {
        JsonObject community = StartMethods.community(store, code.get("CommunityID").getAsString());
        JsonObject row = new JsonObject();
        row.add("ClientCode", code.get("ClientCode"));
        row.add("ClientCodeToShow", code.get("ClientCode"));
        row.add("Name", code.get("Name"));
        row.add("Phone", code.get("Phone"));
        row.add("IDNumber", code.get("IDNumber"));
        row.add("CommunityID", community.get("ID"));
        row.add("CommunityName", community.get("Name"));
        // The pickers cut the community name out of "<code>  (<name>)".
        row.addProperty("ClientCodeWithCommunity", code.get("ClientCode").getAsString() + "  (" + community.get("Name").getAsString() + ")");
        row.add("PropertyCompanyID", community.get("CompanyID"));
        row.addProperty("CustomerFamilyId", 0);
        return row;
    }

    /** What binding or choosing a client code answers: the code, its community and menus, the door key parts. */
    static JsonObject boundReply(Store store, JsonObject code) {
        JsonObject community = StartMethods.community(store, code.get("CommunityID").getAsString());
        JsonObject reply = ok();
        reply.add("ClientCode", code.get("ClientCode"));
        reply.add("ClientCodeToShow", code.get("ClientCode"));
        reply.add("CommunityID", community.get("ID"));
        reply.add("CommunityName", community.get("Name"));
        reply.add("PropertyCompanyID", community.get("CompanyID"));
        reply.add("FunctionMenus", community.get("FunctionMenus"));
        reply.add("PeopleType", code.get("PeopleType"));
        reply.add("PeopleID", code.get("PeopleID"));
        reply.addProperty("EKey", "-b&-" + str(code, "PeopleType") + "-" + str(code, "PeopleID") + "-");
        return reply;
    }
}

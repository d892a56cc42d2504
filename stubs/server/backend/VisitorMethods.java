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

/**
 * Registers the handlers for client codes, visitor passes, visitor authorisations, company members
 * and the member club. Each handler first resolves the signed-in user through store.user(p), which
 * throws a refusal for a wrong UserId/UserToken pair. The handlers then read the store's JSON
 * lists, and most of them change those lists in place. A user's bound codes are kept as strings in
 * the ClientCodes array and in CurrentClientCode, and the full records are looked up in
 * clientCodes. The lists are answered newest first, ten rows at a time, through page.
 */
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
            // The refusal applies only to a phone that has no codes and matches the 11-digit form
            // starting with 1. Any other text goes on to AccountMethods.send.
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
            // When the phone has exactly one code, that code is bound and made current here if the
            // user does not hold it yet.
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
            // The access code is a random number below 100000000, zero-padded to eight digits; 42
            // becomes "00000042".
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
                    // Inserting at index 0 reverses the store order, so later bills come first.
                    mine.add(0, bill);
                }
            }
            JsonObject reply = ok();
            reply.add("Items", page(mine, str(p, "pageIndex")));
            reply.addProperty("Total", mine.size());
            return reply;
        });

        // Visitor authorisations: the door password and QR the visitor shows at the gate.
        server.add("CheckHaikangVisitor", p -> {
            JsonObject user = store.user(p);
            JsonObject code = StartMethods.currentCode(store, user);
            JsonObject reply = ok();
            reply.addProperty("IsHaikangVisitor", code != null && isHaikang(store, code));
            return reply;
        });
        server.add("VisitorAuthorize", p -> {
            JsonObject user = store.user(p);
            JsonObject code = ownCode(store, user, str(p, "ClientCode"));
            JsonObject house = FeeMethods.house(store, user, str(p, "HouseId"));
            if (str(p, "vName").trim().isEmpty()) {
                throw fail("被授权人姓名不能为空");
            }
            if (!str(p, "vTime").matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                throw fail("到访时间不能为空");
            }
            if (str(p, "vPhone").isEmpty() && str(p, "vPersonID").isEmpty()) {
                throw fail("被授权人手机号和身份证不能全为空");
            }
            JsonObject pass = authorization(store, user, code, house, p, false);
            pass.addProperty("VisitTime", str(p, "vTime"));
            return added(store, pass);
        });
        server.add("VisitorAuthorizeHaikang", p -> {
            JsonObject user = store.user(p);
            JsonObject code = ownCode(store, user, str(p, "ClientCode"));
            if (!isHaikang(store, code)) {
                throw fail("该小区未开通海康访客");
            }
            JsonObject house = FeeMethods.house(store, user, str(p, "HouseId"));
            if (str(p, "vName").trim().isEmpty()) {
                throw fail("访客姓名不能为空");
            }
            if (!str(p, "vPhone").matches("1\\d{10}")) {
                throw fail("联系电话格式不对");
            }
            String start = str(p, "vStartTime");
            String end = str(p, "vEndTime");
            if (start.isEmpty() || end.isEmpty()) {
                throw fail("预计来访和离开时间不能为空");
            }
            // The times are compared as text, which orders them correctly only while both use the
            // same fixed-width layout.
            if (end.compareTo(start) <= 0) {
                throw fail("预计离开时间须晚于来访时间");
            }
            JsonObject pass = authorization(store, user, code, house, p, true);
            pass.addProperty("VisitTime", start);
            pass.addProperty("ValidTime", start + " 至 " + end);
            pass.addProperty("IsCar", Boolean.parseBoolean(str(p, "IsCar")));
            pass.addProperty("CarNo", Boolean.parseBoolean(str(p, "IsCar")) ? str(p, "vCarNo") : "");
            return added(store, pass);
        });
        server.add("GetVisitorAuthorizeList", p -> authorizations(store, p, false));
        server.add("GetVisitorAuthorizeListHaikang", p -> authorizations(store, p, true));

        // Company members.
        server.add("GetCompanyMember", p -> {
            JsonObject user = store.user(p);
            JsonArray members = new JsonArray();
            for (JsonObject member : FeeMethods.objects(store.list("companyMembers"))) {
                if (member.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                    JsonObject row = member.deepCopy();
                    row.remove("UserId");
                    members.add(row);
                }
            }
            JsonObject reply = ok();
            reply.add("Members", members);
            return reply;
        });
        server.add("AddCompanyMember", p -> {
            JsonObject user = store.user(p);
            String name = str(p, "Name").trim();
            String phone = str(p, "Phone");
            String personId = str(p, "PersonID");
            if (name.isEmpty()) {
                throw fail("请输入成员姓名");
            }
            if (!phone.matches("1[3-9]\\d{9}")) {
                throw fail("手机号格式不对");
            }
            if (!personId.isEmpty() && !personId.matches("\\d{15}|\\d{17}[0-9X]")) {
                throw fail("身份证号格式不对");
            }
            String memberId = str(p, "MemberId");
            JsonObject member = "0".equals(memberId) || memberId.isEmpty() ? null : ownMember(store, user, memberId);
            for (JsonObject other : FeeMethods.objects(store.list("companyMembers"))) {
                // The other != member check skips the record being edited, so keeping a member's
                // own phone is not a duplicate.
                if (other != member && other.get("UserId").equals(user.get("UserId")) && other.get("Phone").getAsString().equals(phone)) {
                    throw fail("该手机号已是企业成员");
                }
            }
            if (member == null) {
                member = new JsonObject();
                member.addProperty("ID", store.newId());
                member.add("UserId", user.get("UserId"));
                store.list("companyMembers").add(member);
            }
            member.addProperty("Name", name);
            member.addProperty("Phone", phone);
            member.addProperty("PersonId", personId);
            JsonObject reply = ok();
            reply.add("ID", member.get("ID"));
            return reply;
        });
        server.add("DeleteCompanyMember", p -> {
            JsonObject user = store.user(p);
            store.list("companyMembers").remove(ownMember(store, user, str(p, "ID")));
            return ok();
        });
        // The member club: the grade the user's points reach and what the next one needs.
        server.add("GetMemberClub", p -> {
            JsonObject user = store.user(p);
            JsonObject points = store.data.getAsJsonObject("feePoints");
            String id = user.get("UserId").getAsString();
            int current = points.has(id) ? points.get(id).getAsInt() : 0;
            JsonObject club = store.data.getAsJsonObject("memberClub");
            JsonObject item = new JsonObject();
            JsonObject reached = null;
            JsonObject next = null;
            for (JsonObject grade : FeeMethods.objects(club.getAsJsonArray("Grades"))) {
                // The loop relies on Grades being in ascending Value. reached ends as the last
                // grade at or below current, and next as the first grade above it. For example,
                // with Values 0, 100 and 300 and current 150, the user needs 150 more.
                if (grade.get("Value").getAsInt() <= current) {
                    reached = grade;
                } else if (next == null) {
                    next = grade;
                }
            }
            item.add("GradeName", reached.get("GradeName"));
            item.addProperty("CurrentIntegral", current);
            item.addProperty("UpgradeState", next == null ? "已是最高等级"
                    : "再获得" + (next.get("Value").getAsInt() - current) + "经验值升级为" + next.get("GradeName").getAsString());
            item.add("ConfigureSubject", club.get("ConfigureSubject"));
            item.add("ConfigureContent", club.get("ConfigureContent"));
            item.add("Grades", club.get("Grades"));
            // This service answers Success (not IsSuccess) and nests Item as a JSON string.
            JsonObject reply = new JsonObject();
            reply.addProperty("Success", true);
            reply.addProperty("ErrorMessage", "");
            reply.addProperty("Item", item.toString());
            return reply;
        });
    }

    static boolean isHaikang(Store store, JsonObject code) {
        for (JsonElement id : store.list("haikangVisitorCommunities")) {
            if (id.getAsString().equals(code.get("CommunityID").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** A new authorisation of the user's house: a 6-digit door password and the QR text the gate reads. */
    static JsonObject authorization(Store store, JsonObject user, JsonObject code, JsonObject house, JsonObject p, boolean haikang) {
        JsonObject pass = new JsonObject();
        int id = store.newId();
        pass.addProperty("ID", id);
        pass.addProperty("UserId", user.get("UserId").getAsString());
        pass.addProperty("Haikang", haikang);
        pass.add("OwnerName", code.get("Name"));
        pass.add("HouseName", house.get("Name"));
        pass.addProperty("CommunityName", communityName(store, code));
        pass.addProperty("VisitName", str(p, "vName").trim());
        pass.addProperty("VisitPhone", str(p, "vPhone"));
        pass.addProperty("VisitPersonID", str(p, "vPersonID"));
        pass.addProperty("VisitReason", str(p, "VisitReason"));
        pass.addProperty("VisitPwd", String.format("%06d", RANDOM.nextInt(1000000)));
        // The gate's text: the pages show the part from "QRCode=", a shared picture carries all of it.
        pass.addProperty("QRCode", "visitor?CommunityID=" + code.get("CommunityID").getAsString() + "&HouseId="
                + house.get("Id").getAsString() + "&QRCode=" + id + "-" + String.format("%08x", RANDOM.nextInt()));
        return pass;
    }

    static JsonObject added(Store store, JsonObject pass) {
        store.list("visitorAuthorizations").add(pass);
        JsonObject reply = ok();
        for (String key : pass.keySet()) {
            reply.add(key, pass.get(key));
        }
        return reply;
    }

    /** The user's authorisations of one kind, newest first, a page at a time. */
    static JsonObject authorizations(Store store, JsonObject p, boolean haikang) {
        JsonObject user = store.user(p);
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        for (JsonObject pass : FeeMethods.objects(store.list("visitorAuthorizations"))) {
            if (pass.get("UserId").getAsString().equals(user.get("UserId").getAsString())
                    && pass.get("Haikang").getAsBoolean() == haikang) {
                mine.add(0, pass);
            }
        }
        JsonObject reply = ok();
        reply.add("Items", page(mine, str(p, "pageIndex")));
        reply.addProperty("Total", mine.size());
        return reply;
    }

    /** A company member the user added, or a refusal. */
    static JsonObject ownMember(Store store, JsonObject user, String id) {
        for (JsonObject member : FeeMethods.objects(store.list("companyMembers"))) {
            if (member.get("ID").getAsString().equals(id) && member.get("UserId").equals(user.get("UserId"))) {
                return member;
            }
        }
        throw fail("成员不存在");
    }

    /** One page (PAGE rows) of a list, newest first as given; pageIndex counts from 0. */
    static JsonArray page(java.util.List<JsonObject> rows, String pageIndex) {
        // For example, with 23 rows, pageIndex 1 gives rows 10 to 19, pageIndex 2 gives rows 20 to
        // 22, and a later page is empty.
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
            // Spaces are stripped from the requested code before it is matched against the user's
            // bound codes.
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
        // On its first binding, a record found only in propertyClientCodes is moved into
        // clientCodes.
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

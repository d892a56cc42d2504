/*
 * The backend stand-in's methods of the home, news and community tabs: banners, news and notices, activity
 * sign-ups, recommended goods, the community's phone, positions, balances and points.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.fail;
import static backend.Store.ok;
import static backend.Store.str;

class HomeMethods {
    /** News items per page of GetNewsList. */
    static final int PAGE_SIZE = 10;

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("GetNewsPicsByTypeID", p -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : store.list("newsPics")) {
                JsonObject pic = e.getAsJsonObject();
                if (pic.get("CommunityID").getAsString().equals(str(p, "communityID"))
                        && pic.get("TypeID").getAsString().equals(str(p, "TypeID"))) {
                    list.add(pic);
                }
            }
            JsonObject reply = ok();
            reply.add("List", list);
            return reply;
        });
        BackendServer.Method newsList = p -> {
            String type = str(p, "typeName");
            List<JsonObject> found = new ArrayList<>();
            JsonArray categories = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonElement e : store.list("news")) {
                JsonObject item = e.getAsJsonObject();
                if (!item.get("CommunityID").getAsString().equals(str(p, "communityID"))) {
                    continue;
                }
                if (!seen.contains(item.get("TypeName").getAsString())) {
                    seen.add(item.get("TypeName").getAsString());
                    JsonObject category = new JsonObject();
                    category.addProperty("ID", seen.size());
                    category.addProperty("Name", item.get("CategoryName").getAsString());
                    categories.add(category);
                }
                // No type (or 0, as the home tab sends) means every type.
                if (type.isEmpty() || "0".equals(type) || type.equals(item.get("TypeName").getAsString())) {
                    found.add(item);
                }
            }
            found.sort((a, b) -> Integer.compare(b.get("ContentID").getAsInt(), a.get("ContentID").getAsInt()));
            int page = str(p, "pageNumber").isEmpty() ? 0 : Integer.parseInt(str(p, "pageNumber"));
            JsonArray list = new JsonArray();
            for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
                list.add(found.get(i));
            }
            JsonObject reply = ok();
            reply.add("List", list);
            reply.add("CategoryList", categories);
            return reply;
        };
        server.add("GetNewsList", newsList::call);
        server.add("GetNewsListByNajin", newsList::call);
        server.add("GetNewsInfo", p -> {
            JsonObject item = news(store, str(p, "NewsId"));
            // Reading a news item counts one more hit.
            item.addProperty("HitCount", item.get("HitCount").getAsInt() + 1);
            JsonObject reply = ok();
            for (String key : new String[] {"Title", "Content", "Date", "HitCount", "PicUrl", "BriefContent", "IsActivity",
                    "ActivityBeginTime", "ActivityEndTime", "CategoryName"}) {
                reply.add(key, item.get(key));
            }
            return reply;
        });
        server.add("GetActivityRegiterCount", p -> {
            JsonObject user = store.user(p);
            JsonObject item = news(store, str(p, "NewsId"));
            JsonObject reply = ok();
            reply.addProperty("LimitNumber", item.has("LimitNumber") ? item.get("LimitNumber").getAsInt() : 0);
            reply.addProperty("Count", signedUp(store, item, null));
            reply.addProperty("State", signedUp(store, item, user.get("UserId").getAsString()) > 0 ? 1 : 0);
            return reply;
        });
        server.add("SubmitActivityRegiter", p -> {
            JsonObject user = store.user(p);
            JsonObject item = news(store, str(p, "NewsId"));
            String userId = user.get("UserId").getAsString();
            if (!item.get("IsActivity").getAsBoolean()) {
                throw fail("该资讯不是活动");
            }
            if (str(p, "LinkName").isEmpty() || str(p, "LinkPhone").isEmpty()) {
                throw fail("联系人和联系电话不能为空");
            }
            int persons = str(p, "PersonCount").isEmpty() ? 0 : Integer.parseInt(str(p, "PersonCount"));
            if (persons < 1) {
                throw fail("人数不能小于1");
            }
            if (signedUp(store, item, userId) > 0) {
                throw fail("您已报名");
            }
            int limit = item.get("LimitNumber").getAsInt();
            if (limit != 0 && signedUp(store, item, null) + persons > limit) {
                throw fail("剩余可报名人数为" + (limit - signedUp(store, item, null)) + "人");
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("NewsId", item.get("ContentID").getAsInt());
            entry.addProperty("UserId", userId);
            entry.addProperty("HouseId", str(p, "HouseId"));
            entry.addProperty("LinkName", str(p, "LinkName"));
            entry.addProperty("LinkPhone", str(p, "LinkPhone"));
            entry.addProperty("PersonCount", persons);
            store.list("activityRegisters").add(entry);
            return ok();
        });
        server.add("GetActivityRegiters", p -> {
            String userId = store.user(p).get("UserId").getAsString();
            JsonArray list = new JsonArray();
            for (JsonElement e : store.list("activityRegisters")) {
                JsonObject entry = e.getAsJsonObject();
                if (entry.get("UserId").getAsString().equals(userId)) {
                    JsonObject item = news(store, entry.get("NewsId").getAsString());
                    JsonObject row = new JsonObject();
                    row.addProperty("NewsId", item.get("ContentID").getAsInt());
                    row.add("NewsTitle", item.get("Title"));
                    row.add("EndTime", item.get("ActivityEndTime"));
                    row.add("PicUrl", item.get("PicUrl"));
                    row.add("Content", item.get("Content"));
                    row.add("Date", item.get("Date"));
                    row.add("PersonCount", entry.get("PersonCount"));
                    list.add(row);
                }
            }
            JsonObject reply = ok();
            reply.add("List", list);
            return reply;
        });
        server.add("GetIndexRecommendProductList", p -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : store.list("recommendProducts")) {
                if (e.getAsJsonObject().get("CommunityID").getAsString().equals(str(p, "CommunityID"))) {
                    list.add(e);
                }
            }
            JsonObject reply = ok();
            reply.add("List", list);
            return reply;
        });
        server.add("GetPhoneByUserID", p -> {
            store.user(p);
            JsonObject reply = ok();
            reply.addProperty("PhoneNum", StartMethods.community(store, str(p, "CommunityID")).get("Phone").getAsString());
            return reply;
        });
        // The arrears (unpaid bills with their late fees) and the prepaid balance (prepaid less used) of a house,
        // or of all houses of the current client code for 0.
        server.add("GetPreBalanceAndFeeAmount", p -> {
            JsonObject user = store.user(p);
            List<JsonObject> chosen = FeeMethods.chosen(store, user, str(p, "HouseId"));
            double fee = 0, balance = 0;
            for (JsonElement e : store.list("feeBills")) {
                JsonObject bill = e.getAsJsonObject();
                if (FeeMethods.among(chosen, bill.get("HouseId").getAsString()) != null && !bill.get("Paid").getAsBoolean()) {
                    fee += bill.get("BaseAmount").getAsDouble() + bill.get("Latefee").getAsDouble()
                            - bill.get("ReduceLatefee").getAsDouble();
                }
            }
            for (JsonElement e : store.list("feePrepaid")) {
                JsonObject pre = e.getAsJsonObject();
                if (FeeMethods.among(chosen, pre.get("HouseId").getAsString()) != null) {
                    balance += pre.get("Amount").getAsDouble() - pre.get("Used").getAsDouble();
                }
            }
            JsonObject reply = ok();
            reply.addProperty("FeeAmount", String.format("%.2f", fee));
            reply.addProperty("PreBalance", String.format("%.2f", balance));
            return reply;
        });
        // The online shops of a community for the service tab's life grid, and the addresses their pages may not open.
        server.add("GetEShopHomeUrl", p -> {
            JsonArray shops = new JsonArray();
            for (JsonElement e : store.list("eShops")) {
                if (e.getAsJsonObject().get("CommunityID").getAsString().equals(str(p, "CommunityId"))) {
                    shops.add(e);
                }
            }
            JsonObject reply = ok();
            reply.add("EShopList", shops);
            reply.add("ForbidUrls", store.data.getAsJsonArray("eShopForbidUrls"));
            return reply;
        });
        // The mine tab's counts: unused coupons and the points the user holds.
        server.add("CountInCenter", p -> {
            JsonObject user = store.user(p);
            int coupons = 0;
            for (JsonElement e : store.list("coupons")) {
                JsonObject coupon = e.getAsJsonObject();
                if (coupon.get("UserId").getAsString().equals(user.get("UserId").getAsString()) && !coupon.get("Used").getAsBoolean()) {
                    coupons++;
                }
            }
            JsonObject reply = ok();
            reply.addProperty("CouponCount", coupons);
            reply.addProperty("CustomerIntegral", points(store, user.get("UserId").getAsString()));
            return reply;
        });
        // The member's card (this method answers Success, not IsSuccess, as its callers read it).
        server.add("GetCustomerInfoPC", p -> {
            JsonObject user = store.user(p);
            String userId = user.get("UserId").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("Username", user.get("CustomerName").getAsString());
            item.addProperty("PhoneNumber", user.get("PhoneNum").getAsString());
            item.addProperty("GradeName", "普通会员");
            item.addProperty("HeadPortrait", headPortrait(user));
            item.addProperty("NowSurplus", points(store, userId));
            item.addProperty("CurrentIntegral", points(store, userId));
            JsonObject reply = ok();
            reply.addProperty("Success", true);
            reply.add("Item", item);
            return reply;
        });
        // A new head portrait: the picture (Base64) is kept and served under files/pic.
        server.add("SetHeadPortrait", p -> {
            JsonObject user = store.user(p);
            byte[] data;
            try {
                data = java.util.Base64.getMimeDecoder().decode(str(p, "PicFile"));
            } catch (IllegalArgumentException bad) {
                throw fail("图片格式不正确");
            }
            if (data.length == 0) {
                throw fail("请选择头像图片");
            }
            String ext = str(p, "Extention").isEmpty() ? "png" : str(p, "Extention");
            user.addProperty("HeadPortrait", NeighbourMethods.PIC_URL + "head" + store.newId() + "." + ext);
            user.addProperty("HeadPortraitSize", data.length);
            return ok();
        });
        // The user's points records, newest first, a page of PAGE_SIZE (PageIndex from 0).
        server.add("GetIntegralRecord", p -> {
            JsonObject user = store.user(p);
            String userId = user.get("UserId").getAsString();
            JsonArray records = new JsonArray();
            for (JsonObject r : page(records(store, userId, 0), str(p, "PageIndex"))) {
                JsonObject row = new JsonObject();
                row.add("Number", r.get("Number"));
                row.add("NumberType", r.get("NumberType"));
                row.addProperty("IntegralCount", Math.abs(r.get("Integral").getAsInt()));
                row.addProperty("BigType", r.get("Integral").getAsInt() > 0 ? 1 : 2);
                row.add("SmallType", r.get("SmallType"));
                row.add("CreateTime", r.get("Date"));
                records.add(row);
            }
            JsonObject reply = ok();
            reply.addProperty("CustomerIntegral", points(store, userId));
            reply.add("Records", records);
            return reply;
        });
        // The member's points records: TransactionType 0 all, 1 income, 2 expense.
        server.add("GetMemberIntegralRecordList", p -> {
            String userId = str(p, "MemberID");
            if (store.find("users", "UserId", userId) == null) {
                throw fail("会员不存在");
            }
            int type = str(p, "TransactionType").isEmpty() ? 0 : Integer.parseInt(str(p, "TransactionType"));
            JsonArray items = new JsonArray();
            for (JsonObject r : page(records(store, userId, type), str(p, "PageIndex"))) {
                JsonObject row = new JsonObject();
                row.addProperty("TransactionCount", Math.abs(r.get("Integral").getAsInt()));
                row.add("OperationTypeName", r.get("Remark"));
                row.addProperty("TransactionType", r.get("Integral").getAsInt() > 0 ? 1 : 2);
                row.add("TransactionTimeToString", r.get("Date"));
                items.add(row);
            }
            JsonObject reply = ok();
            reply.addProperty("Total", points(store, userId));
            reply.add("Items", items);
            return reply;
        });
        // The push ids of the phone the user signed in on (cleared when signing out there).
        server.add("SetUserDeviceInfo", p -> {
            JsonObject user = store.user(p);
            user.addProperty("DeviceIds", str(p, "DeviceIds"));
            user.addProperty("DeviceIdsIOS", str(p, "DeviceIdsIOS"));
            user.addProperty("DeviceType", str(p, "DeviceType"));
            return ok();
        });
        server.add("CleanUserDeviceInfo", p -> {
            JsonObject user = store.user(p);
            user.remove("DeviceIds");
            user.remove("DeviceIdsIOS");
            user.remove("DeviceType");
            return ok();
        });
        server.add("GetCommunitiesByPosition", p -> {
            double lng = str(p, "lgn").isEmpty() ? 0 : Double.parseDouble(str(p, "lgn"));
            double lat = str(p, "lat").isEmpty() ? 0 : Double.parseDouble(str(p, "lat"));
            JsonArray items = new JsonArray();
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement e : store.list("communities")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("CityID", c.get("CityID"));
                item.add("CityName", c.get("CityName"));
                item.add("ID", c.get("ID"));
                item.add("CommunityName", c.get("Name"));
                items.add(item);
                double d = Math.hypot(c.get("lng").getAsDouble() - lng, c.get("lat").getAsDouble() - lat);
                if (d < best) {
                    best = d;
                    nearest = c;
                }
            }
            JsonObject reply = ok();
            // Only a position within about 5 km names a community.
            boolean near = nearest != null && best < 0.05;
            reply.addProperty("LocationCommunityID", near ? nearest.get("ID").getAsInt() : 0);
            reply.addProperty("LocationCommunityName", near ? nearest.get("Name").getAsString() : "");
            reply.add("Items", items);
            return reply;
        });
    }

    /** The picture shown for a user who has set no head portrait yet. */
    static final String DEFAULT_HEAD = NeighbourMethods.PIC_URL + "head_default.png";

    static String headPortrait(JsonObject user) {
        String head = user.has("HeadPortrait") ? user.get("HeadPortrait").getAsString() : "";
        return head.isEmpty() ? DEFAULT_HEAD : head;
    }

    /** The points a user holds (the same points fees may be paid with). */
    static int points(Store store, String userId) {
        JsonObject points = store.data.getAsJsonObject("feePoints");
        return points.has(userId) ? points.get(userId).getAsInt() : 0;
    }

    /** A user's points records, newest first: type 0 all, 1 income, 2 expense. */
    static List<JsonObject> records(Store store, String userId, int type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.list("integralRecords")) {
            JsonObject r = e.getAsJsonObject();
            int integral = r.get("Integral").getAsInt();
            if (r.get("UserId").getAsString().equals(userId)
                    && (type == 0 || (type == 1 && integral > 0) || (type == 2 && integral < 0))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> b.get("Date").getAsString().compareTo(a.get("Date").getAsString()));
        return list;
    }

    /** One page (PAGE_SIZE rows, index from 0) of a list. */
    static List<JsonObject> page(List<JsonObject> list, String index) {
        int page = index.isEmpty() ? 0 : Integer.parseInt(index);
        return list.subList(Math.min(list.size(), page * PAGE_SIZE), Math.min(list.size(), (page + 1) * PAGE_SIZE));
    }

    static JsonObject news(Store store, String id) {
        JsonObject item = store.find("news", "ContentID", id);
        if (item == null) {
            throw fail("资讯不存在");
        }
        return item;
    }

    /** Persons signed up for an activity, by everyone or by one user. */
    static int signedUp(Store store, JsonObject item, String userId) {
        int count = 0;
        for (JsonElement e : store.list("activityRegisters")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.get("NewsId").getAsString().equals(item.get("ContentID").getAsString())
                    && (userId == null || entry.get("UserId").getAsString().equals(userId))) {
                count += entry.get("PersonCount").getAsInt();
            }
        }
        return count;
    }
}

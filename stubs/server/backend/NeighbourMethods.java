/*
 * The backend stand-in's methods of the neighbourhood: the flea market (posts, categories, pictures), houses
 * to rent or sell with their cities, areas and communities, questionnaires and the satisfaction survey.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import static backend.Store.fail;
import static backend.Store.ok;
import static backend.Store.str;

class NeighbourMethods {
    /** Rows per page of the flea market and house lists. */
    static final int PAGE_SIZE = 10;
    static final String PIC_URL = "http://127.0.0.1:" + BackendServer.PORT + "/files/pic/";

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("GetFleaMarketCategoryList", p -> {
            JsonObject reply = ok();
            reply.add("Items", store.list("fleaCategories"));
            return reply;
        });
        server.add("GetFleaMarketList", p -> {
            store.user(p);
            boolean current = !"false".equalsIgnoreCase(str(p, "IsCurrent"));
            int category = num(p, "CategoryID");
            int type = num(p, "MarketType");
            String community = str(p, "communityID");
            // Only approved posts still open are on the market.
            return page(store, store.list("fleaMarkets"), num(p, "PageIndex"), m -> m.get("Checked").getAsInt() == 1
                    && m.get("Status").getAsInt() == 0
                    && (!current || m.get("CommunityID").getAsString().equals(community))
                    && (category <= 0 || m.get("CategoryID").getAsInt() == category)
                    && (type <= 0 || m.get("MarketType").getAsInt() == type), m -> fleaRow(store, m));
        });
        server.add("GetFleaMarketListByUserId", p -> {
            String userId = store.user(p).get("UserId").getAsString();
            return page(store, store.list("fleaMarkets"), num(p, "PageIndex"),
                    m -> m.get("UserId").getAsString().equals(userId), m -> fleaRow(store, m));
        });
        server.add("GetFleaMarketByID", p -> {
            JsonObject m = flea(store, str(p, "ID"));
            // Opening a post counts one more visitor.
            m.addProperty("Visitors", m.get("Visitors").getAsInt() + 1);
            JsonObject reply = ok();
            JsonObject row = fleaRow(store, m);
            for (String key : row.keySet()) {
                reply.add(key, row.get(key));
            }
            return reply;
        });
        server.add("CreateFleaMarket", p -> {
            JsonObject user = store.user(p);
            JsonObject m = new JsonObject();
            m.addProperty("ID", store.newId());
            m.addProperty("UserId", user.get("UserId").getAsString());
            JsonObject code = StartMethods.currentCode(store, user);
            if (code == null) {
                throw fail("没有进行住户认证");
            }
            m.addProperty("CommunityID", code.get("CommunityID").getAsInt());
            m.addProperty("PictureID", 0);
            m.addProperty("Visitors", 0);
            fillFlea(store, m, p);
            store.list("fleaMarkets").add(m);
            return ok();
        });
        server.add("ModifyFleaMarket", p -> {
            JsonObject user = store.user(p);
            JsonObject m = flea(store, str(p, "ID"));
            if (!m.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                throw fail("只能修改自己发布的信息");
            }
            if (m.get("Status").getAsInt() != 0) {
                throw fail("交易已结束，不能修改");
            }
            fillFlea(store, m, p);
            return ok();
        });
        server.add("DeletePicture", p -> {
            JsonObject pic = store.find("pictures", "ID", str(p, "PictureID"));
            if (pic == null || !pic.get("AccessoryID").getAsString().equals(str(p, "PicAccessoryID"))) {
                throw fail("图片不存在");
            }
            store.list("pictures").remove(pic);
            return ok();
        });
        server.add("DeleteFleaMarket", p -> closeDeal(store, str(p, "ID"), 2));
        server.add("FinishFleaMarket", p -> closeDeal(store, str(p, "ID"), 1));
        server.add("GetPictureUrlListByID", p -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : store.list("pictures")) {
                JsonObject pic = e.getAsJsonObject();
                if (pic.get("AccessoryID").getAsString().equals(str(p, "ID"))) {
                    JsonObject item = new JsonObject();
                    item.add("ImgUrl", pic.get("Url"));
                    item.add("PictureID", pic.get("ID"));
                    item.addProperty("Content", "");
                    items.add(item);
                }
            }
            JsonObject reply = ok();
            reply.add("Items", items);
            return reply;
        });

        server.add("GetCityList", p -> named("Citys", store.list("houseCities"), null, null));
        server.add("GetAreaList", p -> named("Areas", store.list("houseAreas"), "CityId", str(p, "CityId")));
        server.add("GetCommunityList", p -> named("Communitys", store.list("houseCommunities"), "AreaId", str(p, "AreaId")));
        server.add("GetRentalHouseList", p -> houses(store, p, "rentalHouses", "Rent", "minRent", "maxRent"));
        server.add("GetSellHouseList", p -> houses(store, p, "sellHouses", "TotalPrice", "minTotalPrice", "maxTotalPrice"));
        server.add("GetRentalHouseByID", p -> house(store, "rentalHouses", str(p, "ID")));
        server.add("GetSellHouseByID", p -> house(store, "sellHouses", str(p, "ID")));
    }

    static int num(JsonObject p, String key) {
        String s = str(p, key);
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    /** One page of the rows that pass, newest (highest ID) first, as Items. */
    static JsonObject page(Store store, JsonArray all, int page, Predicate<JsonObject> keep,
            java.util.function.Function<JsonObject, JsonObject> row) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : all) {
            if (keep.test(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        found.sort((a, b) -> Integer.compare(b.get("ID").getAsInt(), a.get("ID").getAsInt()));
        JsonArray items = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
            items.add(row.apply(found.get(i)));
        }
        JsonObject reply = ok();
        reply.add("Items", items);
        return reply;
    }

    static JsonObject flea(Store store, String id) {
        JsonObject m = store.find("fleaMarkets", "ID", id);
        if (m == null) {
            throw fail("该信息不存在");
        }
        return m;
    }

    /** A post as the app reads it: the market type and category by name. */
    static JsonObject fleaRow(Store store, JsonObject m) {
        JsonObject row = m.deepCopy();
        row.addProperty("MarketType", m.get("MarketType").getAsInt() == 1 ? "出售" : "求购");
        JsonObject category = store.find("fleaCategories", "ID", m.get("CategoryID").getAsString());
        row.addProperty("CategoryName", category == null ? "" : category.get("Name").getAsString());
        JsonObject community = store.find("communities", "ID", m.get("CommunityID").getAsString());
        row.addProperty("CommunityName", community == null ? "" : community.get("Name").getAsString());
        return row;
    }

    /** Checks and stores the fields of a new or edited post; it waits for review again. */
    static void fillFlea(Store store, JsonObject m, JsonObject p) {
        if (str(p, "Title").isEmpty()) {
            throw fail("标题不能为空");
        }
        if (store.find("fleaCategories", "ID", str(p, "CategoryID")) == null) {
            throw fail("分类不能为空");
        }
        if (str(p, "Price").isEmpty() || Double.parseDouble(str(p, "Price")) < 0) {
            throw fail("价格不能小于0");
        }
        if (str(p, "LinkMan").isEmpty() || str(p, "PhoneNum").isEmpty()) {
            throw fail("联系人和联系电话不能为空");
        }
        int type = num(p, "MarketType");
        m.addProperty("MarketType", type == 2 ? 2 : 1);
        m.addProperty("CategoryID", num(p, "CategoryID"));
        m.addProperty("Price", Double.parseDouble(str(p, "Price")));
        m.addProperty("Title", str(p, "Title"));
        m.addProperty("Description", str(p, "Description"));
        m.addProperty("Fineness", str(p, "Fineness"));
        m.addProperty("LinkMan", str(p, "LinkMan"));
        m.addProperty("PhoneNum", str(p, "PhoneNum"));
        m.addProperty("PublishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.addProperty("Checked", 0);
        m.addProperty("Status", 0);
        if (p.has("PicFiles") && p.get("PicFiles").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("PicFiles")) {
                JsonObject file = e.getAsJsonObject();
                byte[] data;
                try {
                    data = Base64.getMimeDecoder().decode(str(file, "PictureData"));
                } catch (IllegalArgumentException bad) {
                    throw fail("图片格式不正确");
                }
                if (data.length == 0) {
                    throw fail("图片不能为空");
                }
                if (m.get("PictureID").getAsInt() == 0) {
                    m.addProperty("PictureID", store.newId());
                }
                JsonObject pic = new JsonObject();
                int id = store.newId();
                pic.addProperty("ID", id);
                pic.addProperty("AccessoryID", m.get("PictureID").getAsInt());
                pic.addProperty("Url", PIC_URL + "fm" + id + ".png");
                pic.addProperty("Type", str(file, "PictureType"));
                pic.addProperty("Size", data.length);
                store.list("pictures").add(pic);
            }
        }
    }

    /** Finishes (1) or cancels (2) an open deal. */
    static JsonObject closeDeal(Store store, String id, int status) {
        JsonObject m = flea(store, id);
        if (m.get("Status").getAsInt() != 0) {
            throw fail("交易已结束");
        }
        if (status == 1 && m.get("Checked").getAsInt() != 1) {
            throw fail("信息未审核通过，不能完成交易");
        }
        m.addProperty("Status", status);
        return ok();
    }

    static JsonObject named(String key, JsonArray all, String parentKey, String parent) {
        JsonArray list = new JsonArray();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (parentKey == null || o.get(parentKey).getAsString().equals(parent)) {
                JsonObject item = new JsonObject();
                item.add("Id", o.get("Id"));
                item.add("Name", o.get("Name"));
                list.add(item);
            }
        }
        JsonObject reply = ok();
        reply.add(key, list);
        return reply;
    }

    /** Whether v lies in [min, max); a bound left out, or a max of 0 ("全部"), does not limit. */
    static boolean within(JsonObject p, String minKey, String maxKey, double v) {
        int min = num(p, minKey);
        int max = num(p, maxKey);
        return v >= min && (max <= 0 || v < max);
    }

    static JsonObject houses(Store store, JsonObject p, String list, String priceKey, String minKey, String maxKey) {
        int community = num(p, "commID");
        int rooms = num(p, "roomType");
        return page(store, store.list(list), num(p, "pageIndex"), h -> (community == 0 || h.get("CommunityID").getAsInt() == community)
                && within(p, minKey, maxKey, h.get(priceKey).getAsDouble())
                && within(p, "minArea", "maxArea", h.get("RoomArea").getAsDouble())
                // 6 is "5居以上": more than five rooms.
                && (rooms <= 0 || (rooms >= 6 ? h.get("RoomType").getAsInt() > 5 : h.get("RoomType").getAsInt() == rooms)),
                h -> houseRow(store, h));
    }

    static JsonObject houseRow(Store store, JsonObject h) {
        JsonObject row = h.deepCopy();
        JsonObject community = store.find("houseCommunities", "Id", h.get("CommunityID").getAsString());
        row.addProperty("CommunityName", community.get("Name").getAsString());
        JsonObject area = store.find("houseAreas", "Id", community.get("AreaId").getAsString());
        row.addProperty("AreaName", area.get("Name").getAsString());
        return row;
    }

    static JsonObject house(Store store, String list, String id) {
        JsonObject h = store.find(list, "ID", id);
        if (h == null) {
            throw fail("房屋信息不存在");
        }
        JsonObject reply = ok();
        JsonObject row = houseRow(store, h);
        if (row.has("TotalPrice")) {
            // The sale detail names the total price TPrice (万元), beside the unit price UPrice.
            row.add("TPrice", row.get("TotalPrice"));
        }
        for (String key : row.keySet()) {
            reply.add(key, row.get(key));
        }
        return reply;
    }
}

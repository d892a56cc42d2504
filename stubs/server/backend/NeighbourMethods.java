/*
 * The backend stand-in's methods of the neighbourhood: the flea market (posts, categories, pictures), houses
 * to rent or sell with their cities, areas and communities, questionnaires, the satisfaction survey and the
 * service groups of the variant service screen.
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

        // Questionnaires of the user's community; CreatedTime tells whether the user has filled one in.
        server.add("PullUserQuestionnaireList", p -> {
            JsonObject user = store.user(p);
            JsonObject code = StartMethods.currentCode(store, user);
            JsonArray items = new JsonArray();
            for (JsonElement e : store.list("questionnaires")) {
                JsonObject q = e.getAsJsonObject();
                if (code != null && q.get("CommunitysID").getAsInt() == code.get("CommunityID").getAsInt()) {
                    JsonObject row = q.deepCopy();
                    row.remove("TrdQuestions");
                    JsonObject answer = answerOf(store, q, user);
                    row.addProperty("CreatedTime", answer == null ? "" : answer.get("CreatedTime").getAsString());
                    items.add(row);
                }
            }
            JsonObject reply = ok();
            reply.add("QuestionnaireItems", items);
            return reply;
        });
        server.add("PullQuestionnaire", p -> {
            store.user(p);
            return questionnaireReply(questionnaire(store, str(p, "QnaireID")), null);
        });
        // The questionnaire with the user's answers filled in (none yet: as PullQuestionnaire).
        server.add("PullUserQuestionaireAnswer", p -> {
            JsonObject user = store.user(p);
            JsonObject q = questionnaire(store, str(p, "QnaireID"));
            return questionnaireReply(q, answerOf(store, q, user));
        });
        server.add("SubmitQuestionnaireAnswer", p -> {
            JsonObject user = store.user(p);
            JsonObject q = questionnaire(store, str(p, "QnaireID"));
            if (answerOf(store, q, user) != null) {
                throw fail("您已提交过该问卷");
            }
            if (!p.has("QuestionAnswers") || !p.get("QuestionAnswers").isJsonArray() || p.getAsJsonArray("QuestionAnswers").size() == 0) {
                throw fail("请填写问卷后再提交");
            }
            JsonArray answers = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("QuestionAnswers")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject question = null;
                for (JsonElement qe : q.getAsJsonArray("TrdQuestions")) {
                    if (qe.getAsJsonObject().get("QuesID").getAsString().equals(str(a, "QuesID"))) {
                        question = qe.getAsJsonObject();
                    }
                }
                if (question == null) {
                    throw fail("问题不存在");
                }
                JsonObject answer = new JsonObject();
                answer.add("QuesID", question.get("QuesID"));
                int type = question.get("QuesType").getAsInt();
                if (type == 1 || type == 2) {
                    JsonArray ids = a.has("SelectedItemIDs") && a.get("SelectedItemIDs").isJsonArray()
                            ? a.getAsJsonArray("SelectedItemIDs") : new JsonArray();
                    if (ids.size() == 0 || (type == 1 && ids.size() > 1)) {
                        throw fail("第" + question.get("QuesSeq").getAsInt() + "题" + (type == 1 ? "请选择一项" : "请至少选择一项"));
                    }
                    StringBuilder joined = new StringBuilder();
                    for (JsonElement id : ids) {
                        boolean known = false;
                        for (JsonElement item : question.getAsJsonArray("TrdQuestionItems")) {
                            known |= item.getAsJsonObject().get("ItemID").getAsString().equals(id.getAsString());
                        }
                        if (!known) {
                            throw fail("第" + question.get("QuesSeq").getAsInt() + "题的选项不存在");
                        }
                        joined.append(joined.length() == 0 ? "" : "|").append(id.getAsString());
                    }
                    answer.addProperty("SelectedItemIDs", joined.toString());
                } else {
                    answer.addProperty("QuesAnswer", str(a, "QuesAnswer"));
                }
                answers.add(answer);
            }
            JsonObject entry = new JsonObject();
            entry.add("QnaireID", q.get("QnaireID"));
            entry.addProperty("UserId", user.get("UserId").getAsString());
            entry.addProperty("UUID", str(p, "UUID"));
            entry.addProperty("CreatedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            entry.add("Answers", answers);
            store.list("questionnaireAnswers").add(entry);
            return ok();
        });

        // The satisfaction survey of the user's community (Id 0: none).
        server.add("GetQuestionnaire", p -> {
            JsonObject survey = survey(store, store.user(p));
            JsonObject reply = ok();
            reply.addProperty("Id", survey == null ? 0 : survey.get("Id").getAsInt());
            reply.add("Items", survey == null ? new JsonArray() : survey.get("Items"));
            return reply;
        });
        // The answers name each question by its running number in the survey (itemId), as the survey screen counts them.
        server.add("AddAnswerQuestionnaire", p -> {
            JsonObject user = store.user(p);
            JsonObject survey = survey(store, user);
            if (survey == null || !survey.get("Id").getAsString().equals(str(p, "billId"))) {
                throw fail("调查问卷不存在");
            }
            for (JsonElement e : store.list("surveyAnswers")) {
                JsonObject done = e.getAsJsonObject();
                if (done.get("SurveyId").getAsString().equals(str(p, "billId")) && done.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                    throw fail("您已参与过本次调查");
                }
            }
            if (str(p, "userName").isEmpty()) {
                throw fail("姓名不能为空");
            }
            List<JsonObject> questions = new ArrayList<>();
            for (JsonElement t : survey.getAsJsonArray("Items")) {
                for (JsonElement d : t.getAsJsonObject().getAsJsonArray("DetailItems")) {
                    questions.add(d.getAsJsonObject());
                }
            }
            JsonArray given = p.has("items") && p.get("items").isJsonArray() ? p.getAsJsonArray("items") : new JsonArray();
            JsonArray items = new JsonArray();
            for (int i = 0; i < questions.size(); i++) {
                JsonObject question = questions.get(i);
                JsonObject answer = null;
                for (JsonElement e : given) {
                    if (num(e.getAsJsonObject(), "itemId") == i + 1) {
                        answer = e.getAsJsonObject();
                    }
                }
                double score = answer == null || str(answer, "selResult").isEmpty() ? 0 : Double.parseDouble(str(answer, "selResult"));
                if (question.get("IsSelect").getAsBoolean() && (score < 1 || score > 5)) {
                    throw fail("请为第" + (i + 1) + "题打分");
                }
                JsonObject item = new JsonObject();
                item.add("ItemsId", question.get("ItemsId"));
                item.addProperty("Score", score);
                item.addProperty("Text", answer == null ? "" : str(answer, "txtResult"));
                items.add(item);
            }
            JsonObject entry = new JsonObject();
            entry.add("SurveyId", survey.get("Id"));
            entry.addProperty("UserId", user.get("UserId").getAsString());
            for (String key : new String[] {"userName", "Address", "age", "sex", "job"}) {
                entry.addProperty(key, str(p, key));
            }
            entry.add("Items", items);
            store.list("surveyAnswers").add(entry);
            return ok();
        });

        // The service groups of a community's module, each with its entries (the variant service screen).
        server.add("GetServiceTypesList", p -> {
            if (num(p, "CommunityId") <= 0) {
                throw fail("请先选择社区");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : store.list("serviceTypes")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("CommunityID").getAsInt() == num(p, "CommunityId") && t.get("FuncModuleId").getAsInt() == num(p, "FuncModuleId")
                        && t.get("IsAppShow").getAsBoolean()) {
                    list.add(t);
                }
            }
            JsonObject reply = ok();
            reply.add("List", list);
            return reply;
        });
        server.add("AddHitCountByCmsContent", p -> {
            JsonObject item = store.find("news", "ContentID", str(p, "Id"));
            if (item == null) {
                throw fail("资讯不存在");
            }
            item.addProperty("HitCount", item.get("HitCount").getAsInt() + 1);
            return ok();
        });
    }

    static JsonObject questionnaire(Store store, String id) {
        JsonObject q = store.find("questionnaires", "QnaireID", id);
        if (q == null) {
            throw fail("问卷不存在");
        }
        return q;
    }

    /** The user's stored answers to a questionnaire, or null. */
    static JsonObject answerOf(Store store, JsonObject q, JsonObject user) {
        for (JsonElement e : store.list("questionnaireAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("QnaireID").getAsInt() == q.get("QnaireID").getAsInt() && a.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                return a;
            }
        }
        return null;
    }

    /** A questionnaire with its questions; with answers, each question carries the user's SelectedItemIDs / QuesAnswer. */
    static JsonObject questionnaireReply(JsonObject q, JsonObject answer) {
        JsonObject reply = ok();
        for (String key : q.keySet()) {
            reply.add(key, q.get(key).deepCopy());
        }
        reply.addProperty("CreatedTime", answer == null ? "" : answer.get("CreatedTime").getAsString());
        if (answer != null) {
            for (JsonElement qe : reply.getAsJsonArray("TrdQuestions")) {
                JsonObject question = qe.getAsJsonObject();
                for (JsonElement ae : answer.getAsJsonArray("Answers")) {
                    JsonObject a = ae.getAsJsonObject();
                    if (a.get("QuesID").getAsInt() == question.get("QuesID").getAsInt()) {
                        for (String key : a.keySet()) {
                            question.add(key, a.get(key));
                        }
                    }
                }
            }
        }
        return reply;
    }

    static JsonObject survey(Store store, JsonObject user) {
        JsonObject code = StartMethods.currentCode(store, user);
        if (code == null) {
            throw fail("没有进行住户认证");
        }
        return store.find("surveys", "CommunityID", code.get("CommunityID").getAsString());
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

/*
 * The backend stand-in's property services: repair and service requests (with photos), complaints,
 * suggestions and praise, their progress and ratings, convenience phones and parcels. A stored request
 * moves one step on (等待受理 -> 处理中 -> 已完成) each time its owner lists it, as the property staff
 * would take it up and finish it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import static backend.Store.fail;
import static backend.Store.ok;
import static backend.Store.str;

class ServiceMethods {
    static final String[] STATES = {"等待受理", "处理中", "已完成"};
    static final int PAGE = 10;

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("GetServiceHint", p -> {
            store.user(p);
            JsonObject reply = ok();
            reply.addProperty("Hint", store.data.getAsJsonObject("serviceSettings").get("Hint").getAsString());
            return reply;
        });
        server.add("GetServiceLargeType", p -> {
            store.user(p);
            JsonObject reply = ok();
            reply.add("list", store.list("serviceLargeTypes"));
            return reply;
        });
        server.add("ApplyPropertyService", p -> {
            JsonObject user = store.user(p);
            JsonObject house = null;
            java.util.List<String> names = new java.util.ArrayList<>();
            for (JsonObject h : FeeMethods.houses(store, user)) {
                names.add(h.get("Name").getAsString());
                if (h.get("Id").getAsString().equals(str(p, "HouseId"))) {
                    house = h;
                }
            }
            if ("0".equals(str(p, "HouseId")) && !names.isEmpty()) {
                // 全部房间: the request is for all houses of the client code.
                house = new JsonObject();
                house.addProperty("Id", "0");
                house.addProperty("Name", String.join("、", names));
            }
            if (house == null) {
                throw fail("请选择房间");
            }
            if (str(p, "Description").trim().isEmpty()) {
                throw fail("服务内容不能为空");
            }
            if (str(p, "ContactName").trim().isEmpty() || str(p, "Phone").trim().isEmpty()) {
                throw fail("联系人和联系电话不能为空");
            }
            JsonObject bill = newBill(store, user, "S", p);
            bill.addProperty("HouseId", house.get("Id").getAsString());
            bill.addProperty("HouseAddress", house.get("Name").getAsString());
            bill.addProperty("TypeName", str(p, "ServiceTypeName"));
            bill.addProperty("Appointment", str(p, "Appointment"));
            bill.addProperty("ServiceContent", str(p, "ServiceContent"));
            bill.addProperty("StartTime", str(p, "StartTime"));
            bill.addProperty("EndTime", str(p, "EndTime"));
            bill.addProperty("SerViceLargeType", str(p, "SerViceLargeType"));
            store.list("serviceRequests").add(bill);
            return stored("提交成功，单号" + bill.get("BillNo").getAsString());
        });
        server.add("GetComplaintTypeList", p -> {
            store.user(p);
            JsonObject reply = ok();
            reply.add("Items", store.list("complaintTypes"));
            return reply;
        });
        server.add("CreateComplaintBill", p -> {
            JsonObject user = store.user(p);
            String type = str(p, "TypeID");
            if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
                throw fail("请选择类别");
            }
            if (str(p, "Description").trim().isEmpty()) {
                throw fail("内容不能为空");
            }
            JsonObject bill = newBill(store, user, "C", p);
            JsonObject kind = store.find("complaintTypes", "Number", str(p, "ComplaintTypeNumber"));
            String word = "1".equals(type) ? "投诉" : "2".equals(type) ? "建议" : "表扬";
            bill.addProperty("TypeID", type);
            bill.addProperty("ComplaintType", kind == null ? word : word + "-" + kind.get("Name").getAsString());
            store.list("complaints").add(bill);
            return stored("提交成功，单号" + bill.get("BillNo").getAsString());
        });
        server.add("GetRequestServiceList", p -> {
            JsonObject user = store.user(p);
            JsonArray items = new JsonArray();
            for (JsonObject bill : listed(store, "serviceRequests", user, p)) {
                JsonObject row = row(bill);
                for (String key : new String[] {"HouseAddress", "TypeName", "Appointment"}) {
                    row.add(key, bill.get(key));
                }
                row.add("PreparerDate", bill.get("SubmitDate"));
                row.add("ResultMsg", bill.get("Result"));
                row.addProperty("TotalAmount", "0");
                row.addProperty("StartWorkTime", str(bill, "StartWorkTime"));
                row.addProperty("EndWorkTime", str(bill, "EndWorkTime"));
                row.addProperty("ServiceName", str(bill, "ServiceName"));
                row.addProperty("ServicePhone", str(bill, "ServicePhone"));
                items.add(row);
            }
            JsonObject reply = ok();
            reply.add("Items", items);
            return reply;
        });
        server.add("GetComplaintList", p -> {
            JsonObject user = store.user(p);
            JsonArray items = new JsonArray();
            for (JsonObject bill : listed(store, "complaints", user, p)) {
                JsonObject row = row(bill);
                row.add("ComplaintType", bill.get("ComplaintType"));
                row.add("SubmitDate", bill.get("SubmitDate"));
                row.add("Result", bill.get("Result"));
                items.add(row);
            }
            JsonObject reply = ok();
            reply.add("Items", items);
            return reply;
        });
        server.add("GetProcessInfo", p -> {
            JsonObject user = store.user(p);
            JsonObject bill = store.find("1".equals(str(p, "Type")) ? "serviceRequests" : "complaints", "BillId", str(p, "BillId"));
            if (bill == null || !bill.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                throw fail("单据不存在");
            }
            JsonArray items = new JsonArray();
            for (JsonElement e : bill.getAsJsonArray("Process")) {
                JsonObject step = e.getAsJsonObject().deepCopy();
                step.add("BillId", bill.get("BillId"));
                items.add(step);
            }
            JsonObject reply = ok();
            reply.add("Items", items);
            return reply;
        });
        server.add("RequestCallBack", p -> rate(store, "serviceRequests", p));
        server.add("ProtestCallBack", p -> rate(store, "complaints", p));
        server.add("GetServicePhoneList", p -> {
            store.user(p);
            String type = str(p, "Type").isEmpty() ? "0" : str(p, "Type");
            JsonArray items = new JsonArray();
            for (JsonElement e : store.list("servicePhones")) {
                JsonObject phone = e.getAsJsonObject();
                if (phone.get("CommunityID").getAsString().equals(str(p, "CommunityID"))
                        && phone.get("Type").getAsString().equals(type)) {
                    JsonObject row = new JsonObject();
                    row.add("Name", phone.get("Name"));
                    row.add("Phone", phone.get("Phone"));
                    items.add(row);
                }
            }
            JsonObject reply = ok();
            reply.add("Items", items);
            return reply;
        });
        server.add("GetExpressRecord", p -> parcels(store, p));
        server.add("GetExpressList", p -> parcels(store, p));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A new bill of the user with its photos and its first process step. */
    private static JsonObject newBill(Store store, JsonObject user, String prefix, JsonObject p) {
        int id = store.newId();
        String time = now();
        JsonObject bill = new JsonObject();
        bill.addProperty("BillId", id);
        bill.addProperty("BillNo", prefix + time.substring(0, 10).replace("-", "") + id);
        bill.add("UserId", user.get("UserId"));
        bill.addProperty("ContactName", str(p, "ContactName"));
        bill.addProperty("Phone", str(p, "Phone"));
        bill.addProperty("Description", str(p, "Description"));
        bill.addProperty("SubmitDate", time);
        bill.addProperty("Step", 0);
        bill.addProperty("Result", "");
        JsonArray files = new JsonArray();
        JsonElement pics = null;
        for (java.util.Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (e.getKey().equalsIgnoreCase("PicFiles")) {
                pics = e.getValue();
            }
        }
        if (pics != null && pics.isJsonArray()) {
            for (JsonElement pic : pics.getAsJsonArray()) {
                if (pic.getAsString().isEmpty()) {
                    continue; // the add-photo tile the screens send along as ""
                }
                byte[] data;
                try {
                    data = Base64.getMimeDecoder().decode(pic.getAsString());
                } catch (IllegalArgumentException e) {
                    throw fail("图片格式不正确");
                }
                JsonObject file = new JsonObject();
                file.addProperty("FileID", store.newId());
                file.addProperty("FileName", "pic" + (files.size() + 1) + ".jpg");
                file.addProperty("FileType", "jpg");
                file.addProperty("FileSize", (data.length + 1023) / 1024); // in kilobytes, as the screens show it
                file.addProperty("UpdateTime", time);
                files.add(file);
            }
        }
        bill.add("fileItems", files);
        JsonArray process = new JsonArray();
        process.add(step("提交", str(p, "ContactName"), time, "业主提交申请"));
        bill.add("Process", process);
        return bill;
    }

    private static JsonObject step(String title, String name, String time, String opinion) {
        JsonObject step = new JsonObject();
        step.addProperty("Title", title);
        step.addProperty("Name", name);
        step.addProperty("DealTime", time);
        step.addProperty("Opinion", opinion);
        return step;
    }

    private static JsonObject stored(String message) {
        JsonObject reply = ok();
        reply.addProperty("State", "true");
        reply.addProperty("Message", message);
        return reply;
    }

    /**
     * The user's bills submitted in [StartDate, EndDate] (yyyy-MM-dd), newest first, each as it stands;
     * then every unfinished one moves a step on for the next look.
     */
    private static java.util.List<JsonObject> listed(Store store, String list, JsonObject user, JsonObject p) {
        String start = str(p, "StartDate"), end = str(p, "EndDate");
        if (start.isEmpty() || end.isEmpty()) {
            throw fail("请选择起止日期");
        }
        if (end.compareTo(start) < 0) {
            throw fail("截止日期不能小于起始日期");
        }
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement e : store.list(list)) {
            JsonObject bill = e.getAsJsonObject();
            String day = bill.get("SubmitDate").getAsString().substring(0, 10);
            if (bill.get("UserId").getAsString().equals(user.get("UserId").getAsString())
                    && day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                rows.add(0, bill.deepCopy());
                advance(bill);
            }
        }
        return rows;
    }

    /** The staff's next step on a bill: accept it, then finish it. */
    private static void advance(JsonObject bill) {
        int step = bill.get("Step").getAsInt();
        JsonArray process = bill.getAsJsonArray("Process");
        String time = now();
        if (step == 0) {
            bill.addProperty("ServiceName", "王师傅");
            bill.addProperty("ServicePhone", "13700000009");
            bill.addProperty("StartWorkTime", time);
            process.add(step("受理", "客服中心", time, "已受理，已派王师傅处理"));
        } else if (step == 1) {
            bill.addProperty("EndWorkTime", time);
            bill.addProperty("Result", "已处理完毕");
            process.add(step("完成", "王师傅", time, "已处理完毕"));
        } else {
            return;
        }
        bill.addProperty("Step", step + 1);
    }

    /** The fields both lists share: the bill, its state, its photos and its rating. */
    private static JsonObject row(JsonObject bill) {
        JsonObject row = new JsonObject();
        row.add("BillNo", bill.get("BillNo"));
        row.add("BillId", bill.get("BillId"));
        row.addProperty("State", STATES[bill.get("Step").getAsInt()]);
        row.addProperty("Description", bill.get("Description").getAsString().replace("\n", "<br/>"));
        row.add("fileItems", bill.get("fileItems"));
        boolean rated = bill.has("VisitorDate");
        row.addProperty("VisitorDate", rated ? bill.get("VisitorDate").getAsString() : "");
        row.addProperty("ServiceAttribute", rated ? bill.get("ServiceAttribute").getAsInt() : -1);
        row.addProperty("ServiceOnTime", rated ? bill.get("ServiceOnTime").getAsInt() : -1);
        row.addProperty("ServiceSatify", rated ? bill.get("ServiceSatify").getAsInt() : -1);
        row.addProperty("VisitorExp", rated ? bill.get("VisitorExp").getAsString() : "");
        return row;
    }

    /** A rating (0 best .. 4 worst) of a finished bill of the user, once. */
    private static JsonObject rate(Store store, String list, JsonObject p) {
        JsonObject user = store.user(p);
        JsonObject bill = store.find(list, "BillNo", str(p, "BillNo"));
        if (bill == null || !bill.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
            throw fail("单据不存在");
        }
        if (bill.get("Step").getAsInt() < 2) {
            throw fail("单据尚未完成，不能评价");
        }
        if (bill.has("VisitorDate")) {
            throw fail("该单据已评价");
        }
        for (String key : new String[] {"ServiceAttribute", "ServiceOnTime", "ServiceSatify"}) {
            int score;
            try {
                score = Integer.parseInt(str(p, key));
            } catch (NumberFormatException e) {
                score = -1;
            }
            if (score < 0 || score > 4) {
                throw fail("评分不正确");
            }
            bill.addProperty(key, score);
        }
        bill.addProperty("VisitorExp", str(p, "VisitorExp"));
        bill.addProperty("VisitorDate", now());
        return ok();
    }

    /** The user's parcels, newest first, a page of ten by pageIndex (from 0). */
    private static JsonObject parcels(Store store, JsonObject p) {
        JsonObject user = store.user(p);
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        for (JsonElement e : store.list("parcels")) {
            JsonObject parcel = e.getAsJsonObject();
            if (parcel.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                mine.add(0, parcel);
            }
        }
        int page = str(p, "pageIndex").isEmpty() ? 0 : Integer.parseInt(str(p, "pageIndex"));
        JsonArray items = new JsonArray();
        for (int i = page * PAGE; i < Math.min(mine.size(), (page + 1) * PAGE); i++) {
            JsonObject row = mine.get(i).deepCopy();
            row.remove("UserId");
            items.add(row);
        }
        JsonObject reply = ok();
        reply.add("Items", items);
        return reply;
    }
}

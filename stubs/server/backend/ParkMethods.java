/*
 * The backend stand-in's methods of parking: bound cars and their lock (with an SMS code), visitor passes (kept
 * with their plate, visit time and parking lot), the cars now in a park and their fee (from the entry time and
 * the park's rate), parking payment orders (created unpaid; the billing stand-ins never pay them), month cards and
 * their recharge, payment records and parking e-invoices.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Store.fail;
import static backend.Store.ok;
import static backend.Store.str;

class ParkMethods {
    /** Payment records per page. */
    static final int RECORDS_PAGE = 10;

    static void register(BackendServer server) {
        Store store = server.store;
        // Seeded entries say how long before the stand-in started the car came in.
        for (JsonObject entry : FeeMethods.objects(store.list("parkEntries"))) {
            if (entry.has("InMinutesAgo")) {
                entry.addProperty("InTime", System.currentTimeMillis() - entry.remove("InMinutesAgo").getAsLong() * 60000L);
            }
        }
        server.add("GetMyCarList", p -> {
            JsonObject reply = ok();
            reply.add("BindCars", bindCars(store, store.user(p)));
            return reply;
        });
        server.add("GetBindCarInfo", p -> {
            JsonObject user = store.user(p);
            JsonObject reply = ok();
            reply.add("PhoneNum", user.get("PhoneNum"));
            reply.add("BindCars", bindCars(store, user));
            return reply;
        });
        server.add("BindCar", p -> {
            JsonObject user = store.user(p);
            String carNo = str(p, "CarNo").trim().toUpperCase();
            if (carNo.isEmpty()) {
                throw fail("车牌号不能为空");
            }
            for (JsonObject car : FeeMethods.objects(store.list("parkCars"))) {
                if (car.get("CarNum").getAsString().equals(carNo)) {
                    throw fail(car.get("UserId").getAsString().equals(user.get("UserId").getAsString())
                            ? "该车辆已绑定" : "该车辆已被其他用户绑定");
                }
            }
            JsonObject car = new JsonObject();
            car.addProperty("CarID", store.newId());
            car.add("UserId", user.get("UserId"));
            car.addProperty("CarNum", carNo);
            car.addProperty("IsLock", false);
            store.list("parkCars").add(car);
            return ok();
        });
        server.add("CreateVisitorPass", p -> {
            JsonObject user = store.user(p);
            if (str(p, "VisitTime").isEmpty() || str(p, "ParkingLot").isEmpty()) {
                throw fail("到访时间和来访停车场不能为空");
            }
            JsonObject pass = new JsonObject();
            pass.add("UserId", user.get("UserId"));
            for (String key : new String[] {"CarNo", "VisitTime", "ParkingLot"}) {
                pass.addProperty(key, str(p, key));
            }
            store.list("visitorPasses").add(pass);
            return ok();
        });
        server.add("DeleteBindCar", p -> {
            JsonArray cars = store.list("parkCars");
            for (int i = 0; i < cars.size(); i++) {
                if (cars.get(i).getAsJsonObject().get("CarID").getAsString().equals(str(p, "CarID"))) {
                    cars.remove(i);
                    return ok();
                }
            }
            throw fail("车辆不存在");
        });
        server.add("SendLockCarVerCode", p -> {
            store.user(p);
            return AccountMethods.send(store, str(p, "PhoneNumber"), "lock car");
        });
        server.add("LockCar", p -> {
            JsonObject user = store.user(p);
            JsonObject car = ownCar(store, user, str(p, "CarNo"));
            if (car == null) {
                throw fail("您没有绑定该车辆");
            }
            AccountMethods.checkCode(store, str(p, "PhoneNum"), str(p, "Code"));
            boolean lock = "0".equals(str(p, "Type"));
            if (car.get("IsLock").getAsBoolean() == lock) {
                throw fail(lock ? "该车辆已锁定" : "该车辆未锁定");
            }
            car.addProperty("IsLock", lock);
            return ok();
        });
        server.add("GetLastParkCarInfo", p -> {
            JsonObject user = store.user(p);
            JsonArray cars = bindCars(store, user);
            if (cars.size() == 0) {
                JsonObject reply = ok();
                reply.addProperty("CarNo", "-1");
                return reply;
            }
            JsonObject last = null;
            for (JsonElement car : cars) {
                for (JsonObject entry : entries(store, "CarNum", car.getAsJsonObject().get("CarNum").getAsString())) {
                    if (last == null || entry.get("InTime").getAsLong() > last.get("InTime").getAsLong()) {
                        last = entry;
                    }
                }
            }
            if (last == null) {
                JsonObject reply = notInPark();
                reply.add("CarNo", cars.get(0).getAsJsonObject().get("CarNum"));
                throw new Store.Refused(reply);
            }
            JsonObject reply = ok();
            reply.add("CarNo", last.get("CarNum"));
            reply.add("CarInfo", carInfo(store, last));
            return reply;
        });
        server.add("GetParkCarInfoByCarNo", p -> {
            store.user(p);
            java.util.List<JsonObject> found = entries(store, "CarNum", str(p, "CarNo"));
            if (found.isEmpty()) {
                JsonObject reply = notInPark();
                reply.addProperty("CarNo", str(p, "CarNo"));
                throw new Store.Refused(reply);
            }
            JsonObject reply = ok();
            reply.addProperty("CarNo", str(p, "CarNo"));
            reply.add("CarInfo", carInfo(store, found.get(0)));
            return reply;
        });
        server.add("GetParkCarInfoByTmpCard", p -> {
            store.user(p);
            if (str(p, "CardNo").trim().isEmpty()) {
                throw fail("请输入临时卡号");
            }
            JsonArray list = new JsonArray();
            for (JsonObject entry : entries(store, "CardNo", str(p, "CardNo").trim())) {
                list.add(carInfo(store, entry));
            }
            JsonObject reply = ok();
            reply.add("CarInfoList", list);
            return reply;
        });
        server.add("GetParkCarInfoByID", p -> {
            store.user(p);
            JsonObject entry = store.find("parkEntries", "ID", str(p, "ID"));
            if (entry == null || entry.has("OutTime")) {
                throw fail("车辆不在停车场内");
            }
            JsonObject reply = ok();
            reply.add("CarInfo", carInfo(store, entry));
            return reply;
        });
        server.add("GetParkAppPaymentItems", p -> {
            store.user(p);
            JsonObject park = null;
            JsonObject entry = store.find("parkEntries", "ID", str(p, "CurInID"));
            JsonObject card = store.find("monthCards", "ID", str(p, "MCardID"));
            if (entry != null) {
                park = park(store, entry);
            } else if (card != null) {
                park = park(store, card);
            }
            if (park == null) {
                throw fail("停车场不存在");
            }
            JsonObject reply = ok();
            reply.add("methods", park.get("PayMethods"));
            return reply;
        });
        server.add("PayParkFeeByUnionPhonePay", p -> tn(feeOrder(store, p, "UnionPhonePay")));
        server.add("PayParkFeeByAliQuickPay", p -> FeeMethods.aliOrder(feeOrder(store, p, "AliQuickPay"), p));
        server.add("PayParkFeeByKFTWxAppPay", p -> FeeMethods.wxOrder(feeOrder(store, p, "SwiftpassWxAppPay"), p));
        server.add("PayParkFeeByKFTAliWapPay", p -> FeeMethods.wapOrder(feeOrder(store, p, "KFTWxAppPay")));
        server.add("GetMyMonthCards", p -> {
            JsonObject user = store.user(p);
            JsonArray list = new JsonArray();
            for (JsonObject card : myCards(store, user)) {
                JsonObject c = new JsonObject();
                c.add("ID", card.get("ID"));
                c.add("CardNo", card.get("CardNo"));
                c.add("CarNo", card.get("CarNo"));
                c.add("LimitedTime", card.get("ValidTo"));
                c.add("parkName", park(store, card).get("Name"));
                list.add(c);
            }
            JsonObject reply = ok();
            reply.add("MonthCardList", list);
            return reply;
        });
        server.add("DeleteMonthCard", p -> {
            JsonObject card = store.find("monthCards", "ID", str(p, "ID"));
            if (card == null || card.get("UserId").getAsString().isEmpty()) {
                throw fail("月卡不存在");
            }
            card.addProperty("UserId", "");
            return ok();
        });
        server.add("GetAllMonthCard", p -> {
            store.user(p);
            String key = "2".equals(str(p, "BindType")) ? "CardNo" : "CarNo";
            JsonArray list = new JsonArray();
            for (JsonObject card : FeeMethods.objects(store.list("monthCards"))) {
                if (card.get(key).getAsString().equalsIgnoreCase(str(p, "Num").trim())) {
                    JsonObject c = new JsonObject();
                    c.add("id", card.get("ID"));
                    c.add("cardNo", card.get("CardNo"));
                    c.add("carNo", card.get("CarNo"));
                    c.add("parkName", park(store, card).get("Name"));
                    list.add(c);
                }
            }
            JsonObject reply = ok();
            reply.add("MonthCardList", list);
            return reply;
        });
        server.add("BindMonthCardByCardID", p -> {
            JsonObject user = store.user(p);
            JsonObject card = store.find("monthCards", "ID", str(p, "CardID"));
            if (card == null) {
                throw fail("月卡不存在");
            }
            String owner = card.get("UserId").getAsString();
            if (owner.equals(user.get("UserId").getAsString())) {
                throw fail("该月卡已绑定");
            }
            if (!owner.isEmpty()) {
                throw fail("该月卡已被其他用户绑定");
            }
            card.add("UserId", user.get("UserId"));
            return ok();
        });
        server.add("GetDefaultMonthCard", p -> {
            java.util.List<JsonObject> cards = myCards(store, store.user(p));
            JsonObject reply = ok();
            if (cards.isEmpty()) {
                reply.add("MonthCard", com.google.gson.JsonNull.INSTANCE);
                return reply;
            }
            JsonObject card = cards.get(0);
            JsonObject park = park(store, card);
            JsonObject c = new JsonObject();
            c.add("id", card.get("ID"));
            c.add("validTo", card.get("ValidTo"));
            c.add("cardNo", card.get("CardNo"));
            c.add("carNo", card.get("CarNo"));
            c.add("parkName", park.get("Name"));
            c.addProperty("items", monthItems(park));
            c.add("supportmethod", park.get("PayMethods"));
            reply.add("MonthCard", c);
            return reply;
        });
        server.add("GetMonthCardRechargeByCardID", p -> {
            JsonObject card = myCard(store, store.user(p), str(p, "CardID"));
            JsonObject park = park(store, card);
            JsonObject reply = ok();
            reply.add("validTo", card.get("ValidTo"));
            reply.addProperty("MonthCardItems", monthItems(park));
            reply.add("supportmethod", park.get("PayMethods"));
            return reply;
        });
        server.add("MonthCradRechargeByUnionPhonePay", p -> tn(rechargeOrder(store, p, "UnionPhonePay")));
        server.add("MonthCradRechargeByAliQuickPay", p -> FeeMethods.aliOrder(rechargeOrder(store, p, "AliQuickPay"), p));
        server.add("MonthCradRechargeByKFTWxAppPay", p -> FeeMethods.wxOrder(rechargeOrder(store, p, "SwiftpassWxAppPay"), p));
        server.add("MonthCradRechargeByKFAliWapPay", p -> FeeMethods.wapOrder(rechargeOrder(store, p, "KFTWxAppPay")));
        server.add("GetParksHadPayByCustomer", p -> {
            JsonObject user = store.user(p);
            JsonArray list = new JsonArray();
            for (JsonObject park : FeeMethods.objects(store.list("parks"))) {
                if (!payments(store, user, park.get("ID").getAsString(), 0).isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.add("ID", park.get("ID"));
                    o.add("Name", park.get("Name"));
                    o.add("IsOpenElectInvoice", park.get("IsOpenElectInvoice"));
                    list.add(o);
                }
            }
            JsonObject reply = ok();
            reply.add("ProParkList", list);
            return reply;
        });
        server.add("GetPaymentRecords", p -> {
            JsonObject user = store.user(p);
            JsonObject park = store.find("parks", "ID", str(p, "ParkID"));
            if (park == null) {
                throw fail("停车场不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject pay : payments(store, user, str(p, "ParkID"), (long) parse(str(p, "MinID")))) {
                if (list.size() == RECORDS_PAGE) {
                    break;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", pay.get("ID").getAsInt());
                o.add("fromtype", pay.get("FromType"));
                o.add("cardno", pay.get("CardNo"));
                o.add("carno", pay.get("CarNo"));
                o.add("amount", pay.get("Amount"));
                o.add("intime", pay.get("InTime"));
                o.add("outtime", pay.get("OutTime"));
                o.add("parkname", park.get("Name"));
                o.add("paytime", pay.get("PayTime"));
                list.add(o);
            }
            JsonObject reply = ok();
            reply.add("PaymentList", list);
            return reply;
        });
        server.add("DeletePaymentByID", p -> {
            JsonObject pay = store.find("parkPayments", "ID", str(p, "ID"));
            if (pay == null || pay.has("Deleted")) {
                throw fail("记录不存在");
            }
            pay.addProperty("Deleted", true);
            return ok();
        });
        server.add("DeleteAllPaymentRecords", p -> {
            JsonObject user = store.user(p);
            for (JsonObject pay : payments(store, user, null, 0)) {
                pay.addProperty("Deleted", true);
            }
            return ok();
        });
        server.add("GetParkPaymentRecordsToElect", p -> {
            JsonObject user = store.user(p);
            JsonObject park = electPark(store, str(p, "ParkID"));
            // Oldest first, after the MinID cursor (the id of the last record the screen holds).
            java.util.List<JsonObject> found = new java.util.ArrayList<>();
            for (JsonObject pay : FeeMethods.objects(store.list("parkPayments"))) {
                if (pay.get("UserId").getAsString().equals(user.get("UserId").getAsString())
                        && pay.get("ParkID").getAsString().equals(park.get("ID").getAsString())
                        && !pay.get("Invoiced").getAsBoolean() && pay.get("ID").getAsLong() > (long) parse(str(p, "MinID"))) {
                    found.add(pay);
                }
            }
            found.sort((a, b) -> Long.compare(a.get("ID").getAsLong(), b.get("ID").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject pay : found.subList(0, Math.min(RECORDS_PAGE, found.size()))) {
                list.add(record(park, pay));
            }
            JsonObject reply = ok();
            reply.add("PaymentList", list);
            return reply;
        });
        server.add("RequestElectronice", p -> {
            JsonObject user = store.user(p);
            JsonObject park = electPark(store, str(p, "ParkID"));
            JsonArray ids = p.has("PaymentIdList") && p.get("PaymentIdList").isJsonArray() ? p.getAsJsonArray("PaymentIdList") : new JsonArray();
            if (ids.size() == 0) {
                throw fail("请选择开发票的内容");
            }
            if (str(p, "Title").trim().isEmpty()) {
                throw fail("请填写发票抬头");
            }
            if (!str(p, "ReceiveEmail").matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
                throw fail("请填写正确的邮箱地址");
            }
            if (!"03".equals(str(p, "QyType")) && str(p, "NSRSBH").trim().isEmpty()) {
                throw fail("请填写纳税人识别号");
            }
            JsonArray payments = new JsonArray();
            double amount = 0;
            for (JsonElement id : ids) {
                JsonObject pay = store.find("parkPayments", "ID", id.getAsString());
                if (pay == null || !pay.get("UserId").getAsString().equals(user.get("UserId").getAsString())
                        || !pay.get("ParkID").getAsString().equals(park.get("ID").getAsString())) {
                    throw fail("缴费记录不存在");
                }
                if (pay.get("Invoiced").getAsBoolean()) {
                    throw fail("该缴费记录已开过发票");
                }
                payments.add(pay.get("ID"));
                amount += pay.get("Amount").getAsDouble();
            }
            for (JsonElement id : payments) {
                store.find("parkPayments", "ID", id.getAsString()).addProperty("Invoiced", true);
            }
            String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
            JsonObject invoice = new JsonObject();
            invoice.addProperty("ID", store.newId());
            invoice.add("UserId", user.get("UserId"));
            invoice.add("ParkID", park.get("ID"));
            invoice.add("PaymentIds", payments);
            invoice.addProperty("Amount", Math.round(amount * 100) / 100.0);
            invoice.addProperty("Title", str(p, "Title").trim());
            invoice.addProperty("Email", str(p, "ReceiveEmail"));
            invoice.addProperty("NSRSBH", str(p, "NSRSBH"));
            invoice.addProperty("QyType", str(p, "QyType"));
            invoice.addProperty("Remarks", str(p, "Remarks"));
            invoice.addProperty("DZ", str(p, "DZ"));
            invoice.addProperty("DH", str(p, "DH"));
            invoice.addProperty("KHHZH", str(p, "KHHZH"));
            invoice.addProperty("Content", "停车费");
            invoice.addProperty("CreateTime", now);
            // The stand-in's tax office issues at once: the invoice is made and mailed.
            invoice.addProperty("State", 1);
            invoice.addProperty("ElectTime", now);
            store.list("parkInvoices").add(invoice);
            mail(invoice);
            return ok();
        });
        server.add("GetElectroniceRecords", p -> {
            JsonObject user = store.user(p);
            java.util.List<JsonObject> found = new java.util.ArrayList<>();
            for (JsonObject invoice : FeeMethods.objects(store.list("parkInvoices"))) {
                if (invoice.get("UserId").getAsString().equals(user.get("UserId").getAsString())
                        && (str(p, "ParkID").isEmpty() || invoice.get("ParkID").getAsString().equals(str(p, "ParkID")))) {
                    found.add(invoice);
                }
            }
            found.sort((a, b) -> Long.compare(b.get("ID").getAsLong(), a.get("ID").getAsLong()));
            int from = Math.max(0, (int) parse(str(p, "PageIndex"))) * RECORDS_PAGE;
            JsonArray list = new JsonArray();
            for (JsonObject invoice : found.subList(Math.min(from, found.size()), Math.min(from + RECORDS_PAGE, found.size()))) {
                JsonObject first = store.find("parkPayments", "ID", invoice.getAsJsonArray("PaymentIds").get(0).getAsString());
                JsonObject o = new JsonObject();
                o.add("ID", invoice.get("ID"));
                o.add("Amount", invoice.get("Amount"));
                o.add("CreateTime", invoice.get("CreateTime"));
                o.add("Content", invoice.get("Content"));
                o.add("State", invoice.get("State"));
                o.add("ProParkName", park(store, invoice).get("Name"));
                o.addProperty("ErrorMessage", "");
                o.add("Title", invoice.get("Title"));
                o.addProperty("Link", link(invoice));
                o.add("fromtype", first.get("FromType"));
                o.add("cardno", first.get("CardNo"));
                o.add("CarNo", first.get("CarNo"));
                o.add("intime", first.get("InTime"));
                o.add("outtime", first.get("OutTime"));
                list.add(o);
            }
            JsonObject reply = ok();
            reply.add("ElectList", list);
            return reply;
        });
        server.add("ReSendEmailForElectroniceRecord", p -> {
            JsonObject invoice = myInvoice(store, store.user(p), str(p, "RecordId"));
            if (invoice.get("State").getAsInt() != 1) {
                throw fail("发票尚未开具，暂不能发送邮件");
            }
            mail(invoice);
            return ok();
        });
        server.add("GetElectroniceRecordById", p -> {
            JsonObject invoice = myInvoice(store, store.user(p), str(p, "ElectId"));
            JsonObject park = park(store, invoice);
            JsonArray list = new JsonArray();
            for (JsonElement id : invoice.getAsJsonArray("PaymentIds")) {
                list.add(record(park, store.find("parkPayments", "ID", id.getAsString())));
            }
            JsonObject reply = ok();
            reply.add("PaymentList", list);
            reply.add("State", invoice.get("State"));
            reply.add("ElectTime", invoice.get("ElectTime"));
            reply.add("Email", invoice.get("Email"));
            reply.add("Title", invoice.get("Title"));
            reply.add("Content", invoice.get("Content"));
            reply.add("Amount", invoice.get("Amount"));
            reply.add("CreateTime", invoice.get("CreateTime"));
            reply.addProperty("LinkAddress", link(invoice));
            return reply;
        });
        // Parking cards (Park): the month cards bound to the user, renewed through the web pay page.
        server.add("GetParkingCards", p -> {
            JsonArray list = new JsonArray();
            for (JsonObject card : myCards(store, store.user(p))) {
                JsonObject c = new JsonObject();
                c.add("CardNumber", card.get("CardNo"));
                c.add("License", card.get("CarNo"));
                c.addProperty("TollStandard", money(park(store, card).get("MonthPrice").getAsDouble()) + "元/月");
                c.add("ParkingNum", park(store, card).get("Name"));
                c.add("LastPaidDate", card.get("ValidTo"));
                list.add(c);
            }
            if (list.size() == 0) {
                throw fail("您还没有绑定停车卡");
            }
            JsonObject reply = ok();
            reply.add("ParkingCards", list);
            return reply;
        });
        server.add("GetParkingCardTollList", p -> {
            JsonObject user = store.user(p);
            JsonObject card = null;
            for (JsonObject c : myCards(store, user)) {
                if (c.get("CardNo").getAsString().equals(str(p, "CardNumber"))) {
                    card = c;
                }
            }
            if (card == null) {
                throw fail("您没有绑定该停车卡");
            }
            JsonObject park = park(store, card);
            JsonArray items = new JsonArray();
            for (int months : new int[] {1, 3, 6, 12}) {
                double amount = park.get("MonthPrice").getAsDouble() * months;
                JsonObject item = new JsonObject();
                item.addProperty("MonthCount", String.valueOf(months));
                // A park's TollCharges may give an item's Charge as its system sends it; "0.0" otherwise.
                JsonObject charges = park.has("TollCharges") ? park.getAsJsonObject("TollCharges") : new JsonObject();
                item.addProperty("Charge", charges.has(String.valueOf(months)) ? charges.get(String.valueOf(months)).getAsString() : "0.0");
                item.addProperty("Amount", amount);
                item.addProperty("HandlingCharge", handling(amount));
                item.addProperty("TotalAmount", Math.round((amount + handling(amount)) * 100) / 100.0);
                items.add(item);
            }
            boolean canPay = !park.get("PayMethods").getAsString().isEmpty();
            JsonObject reply = ok();
            reply.add("TollItems", items);
            reply.addProperty("CanPay", canPay);
            reply.addProperty("Reason", canPay ? "" : "该车场暂不支持在线续费");
            return reply;
        });
        server.add("GetHandlingCharge", p -> {
            store.user(p);
            double amount = parse(str(p, "PayAmount"));
            if (amount <= 0) {
                throw fail("缴费金额不正确");
            }
            JsonObject reply = ok();
            reply.addProperty("HandlingCharge", handling(amount));
            return reply;
        });
        server.add("GetParkingCardsPayHistory", p -> {
            JsonObject user = store.user(p);
            JsonArray list = new JsonArray();
            for (JsonObject order : FeeMethods.objects(store.list("parkOrders"))) {
                if (order.has("CardID") && order.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                    boolean paid = order.get("Paid").getAsBoolean();
                    JsonObject o = new JsonObject();
                    o.add("PayNumber", order.get("Number"));
                    o.add("CardNumber", store.find("monthCards", "ID", order.get("CardID").getAsString()).get("CardNo"));
                    o.addProperty("PayState", paid ? "已支付" : "未支付");
                    o.add("PayTotal", order.get("Amount"));
                    o.addProperty("HandlingCharges", 0);
                    o.addProperty("ProcessState", paid ? "已续费" : "未处理");
                    list.add(o);
                }
            }
            JsonObject reply = ok();
            reply.add("History", list);
            return reply;
        });
    }

    /** The bank's charge on an online parking-card renewal: 0.6% of the amount, in cents. */
    static double handling(double amount) {
        return Math.round(amount * 0.6) / 100.0;
    }

    /** A park the user names for e-invoices; one that issues none is refused. */
    private static JsonObject electPark(Store store, String parkId) {
        JsonObject park = store.find("parks", "ID", parkId);
        if (park == null) {
            throw fail("停车场不存在");
        }
        if (!park.get("IsOpenElectInvoice").getAsBoolean()) {
            throw fail("该车场暂不能开电子发票");
        }
        return park;
    }

    private static JsonObject myInvoice(Store store, JsonObject user, String id) {
        JsonObject invoice = store.find("parkInvoices", "ID", id);
        if (invoice == null || !invoice.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
            throw fail("开票记录不存在");
        }
        return invoice;
    }

    /** A payment record as the record and invoice screens read it. */
    private static JsonObject record(JsonObject park, JsonObject pay) {
        JsonObject o = new JsonObject();
        o.addProperty("id", pay.get("ID").getAsInt());
        o.add("fromtype", pay.get("FromType"));
        o.add("cardno", pay.get("CardNo"));
        o.add("carno", pay.get("CarNo"));
        o.add("amount", pay.get("Amount"));
        o.add("intime", pay.get("InTime"));
        o.add("outtime", pay.get("OutTime"));
        o.add("parkname", park.get("Name"));
        o.add("paytime", pay.get("PayTime"));
        return o;
    }

    private static String link(JsonObject invoice) {
        return "http://127.0.0.1:" + BackendServer.PORT + "/files/invoice/" + invoice.get("ID").getAsString() + ".pdf";
    }

    /** The mail gateway stand-in: the mail the invoice goes out in is written to the log. */
    private static void mail(JsonObject invoice) {
        System.out.println("[backend] mail to " + invoice.get("Email").getAsString() + ": e-invoice " + invoice.get("ID").getAsString()
                + " " + link(invoice));
    }

    /** The PDF of an issued invoice: one page naming its number, title and amount (null: no such invoice). */
    static byte[] invoicePdf(Store store, String id) {
        String text;
        synchronized (store) {
            JsonObject invoice = store.find("parkInvoices", "ID", id);
            if (invoice == null || invoice.get("State").getAsInt() != 1) {
                return null;
            }
            text = "E-invoice " + id + "  amount " + money(invoice.get("Amount").getAsDouble()) + "  issued " + invoice.get("ElectTime").getAsString();
        }
        return pdf(text);
    }

    /** A one-page PDF showing the text (ASCII). */
    static byte[] pdf(String text) {
        String stream = "BT /F1 12 Tf 40 100 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** The fee of a car in the park now: whole hours after the free minutes, at the park's rate, up to its cap per day. */
    static double fee(JsonObject park, long inTime, long now) {
        long minutes = Math.max(0, (now - inTime) / 60000L);
        long days = minutes / (24 * 60);
        long rest = minutes % (24 * 60);
        double rate = park.get("RatePerHour").getAsDouble();
        double cap = park.get("MaxPerDay").getAsDouble();
        double restFee = rest <= park.get("FreeMinutes").getAsLong() && days == 0 ? 0 : Math.min(cap, Math.ceil(rest / 60.0) * rate);
        return Math.round((days * cap + restFee) * 100) / 100.0;
    }

    private static JsonObject notInPark() {
        JsonObject reply = new JsonObject();
        reply.addProperty("IsSuccess", false);
        reply.addProperty("ErrorMessage", "您的车辆不在停车场内");
        return reply;
    }

    private static JsonArray bindCars(Store store, JsonObject user) {
        JsonArray cars = new JsonArray();
        for (JsonObject car : FeeMethods.objects(store.list("parkCars"))) {
            if (car.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                JsonObject c = new JsonObject();
                c.add("CarID", car.get("CarID"));
                c.add("CarId", car.get("CarID"));
                c.add("CarNum", car.get("CarNum"));
                c.add("IsLock", car.get("IsLock"));
                cars.add(c);
            }
        }
        return cars;
    }

    private static JsonObject ownCar(Store store, JsonObject user, String carNo) {
        for (JsonObject car : FeeMethods.objects(store.list("parkCars"))) {
            if (car.get("CarNum").getAsString().equals(carNo) && car.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                return car;
            }
        }
        return null;
    }

    /** The cars in a park now (not yet out) whose key matches. */
    private static java.util.List<JsonObject> entries(Store store, String key, String value) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonObject entry : FeeMethods.objects(store.list("parkEntries"))) {
            if (!entry.has("OutTime") && entry.get(key).getAsString().equalsIgnoreCase(value) && !value.isEmpty()) {
                found.add(entry);
            }
        }
        return found;
    }

    static JsonObject park(Store store, JsonObject withParkId) {
        return store.find("parks", "ID", withParkId.get("ParkID").getAsString());
    }

    private static JsonObject carInfo(Store store, JsonObject entry) {
        JsonObject park = park(store, entry);
        double fee = fee(park, entry.get("InTime").getAsLong(), System.currentTimeMillis());
        double paid = entry.has("Paid") ? entry.get("Paid").getAsDouble() : 0;
        JsonObject info = new JsonObject();
        info.add("id", entry.get("ID"));
        info.add("supportmethod", park.get("PayMethods"));
        info.add("carnum", entry.get("CarNum"));
        info.add("cardnum", entry.get("CardNo"));
        info.add("parkname", park.get("Name"));
        info.addProperty("intime", "/Date(" + entry.get("InTime").getAsLong() + "+0800)/");
        info.addProperty("shouldAmount", fee);
        info.addProperty("amount", Math.max(0, Math.round((fee - paid) * 100) / 100.0));
        return info;
    }

    /** An unpaid parking order for the car now in the park (CurInID), for the fee the stand-in computes. */
    private static JsonObject feeOrder(Store store, JsonObject p, String method) {
        JsonObject user = store.user(p);
        JsonObject entry = store.find("parkEntries", "ID", str(p, "CurInID"));
        if (entry == null || entry.has("OutTime")) {
            throw fail("车辆不在停车场内");
        }
        JsonObject info = carInfo(store, entry);
        double amount = info.get("amount").getAsDouble();
        if (amount <= 0) {
            throw fail("暂未产生停车费，无须支付");
        }
        if (Math.abs(amount - parse(str(p, "Total"))) > 0.005) {
            throw fail("停车费已变化，请重新查询");
        }
        JsonObject order = order(store, user, method, amount);
        order.add("CurInID", entry.get("ID"));
        order.add("ParkID", entry.get("ParkID"));
        return order;
    }

    private static java.util.List<JsonObject> myCards(Store store, JsonObject user) {
        java.util.List<JsonObject> cards = new java.util.ArrayList<>();
        for (JsonObject card : FeeMethods.objects(store.list("monthCards"))) {
            if (card.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                cards.add(card);
            }
        }
        return cards;
    }

    private static JsonObject myCard(Store store, JsonObject user, String id) {
        JsonObject card = store.find("monthCards", "ID", id);
        if (card == null || !card.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
            throw fail("您没有绑定该月卡");
        }
        return card;
    }

    /** The prices of 1 to 12 months at the park's monthly price, comma-separated as the screen splits them. */
    private static String monthItems(JsonObject park) {
        StringBuilder items = new StringBuilder();
        for (int months = 1; months <= 12; months++) {
            items.append(months == 1 ? "" : ",").append(money(park.get("MonthPrice").getAsDouble() * months));
        }
        return items.toString();
    }

    private static String money(double value) {
        return java.math.BigDecimal.valueOf(value).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** An unpaid recharge order of a month card of mine for whole months at the park's price. */
    private static JsonObject rechargeOrder(Store store, JsonObject p, String method) {
        JsonObject user = store.user(p);
        JsonObject card = myCard(store, user, str(p, "CardID"));
        int months = (int) parse(str(p, "Months"));
        if (months < 1 || months > 12) {
            throw fail("请选择续费月数");
        }
        double amount = park(store, card).get("MonthPrice").getAsDouble() * months;
        if (Math.abs(amount - parse(str(p, "Total"))) > 0.005) {
            throw fail("续费金额不正确");
        }
        JsonObject order = order(store, user, method, amount);
        order.add("CardID", card.get("ID"));
        order.addProperty("Months", months);
        return order;
    }

    /** A user's payment records not deleted, of one park (null: all), newest first, below MinID when it is set. */
    private static java.util.List<JsonObject> payments(Store store, JsonObject user, String parkId, long minId) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonObject pay : FeeMethods.objects(store.list("parkPayments"))) {
            if (pay.get("UserId").getAsString().equals(user.get("UserId").getAsString()) && !pay.has("Deleted")
                    && (parkId == null || pay.get("ParkID").getAsString().equals(parkId))
                    && (minId <= 0 || pay.get("ID").getAsLong() < minId)) {
                found.add(pay);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("ID").getAsLong(), a.get("ID").getAsLong()));
        return found;
    }

    static JsonObject order(Store store, JsonObject user, String method, double amount) {
        int id = store.newId();
        JsonObject order = new JsonObject();
        order.addProperty("PaymentId", id);
        order.addProperty("Number", "P" + System.currentTimeMillis() + id);
        order.add("UserId", user.get("UserId"));
        order.addProperty("Method", method);
        order.addProperty("Amount", amount);
        order.addProperty("Paid", false);
        store.list("parkOrders").add(order);
        return order;
    }

    static JsonObject tn(JsonObject order) {
        JsonObject reply = ok();
        reply.add("PaymentId", order.get("PaymentId"));
        reply.add("PayTotal", order.get("Amount"));
        reply.addProperty("TN", order.get("Number").getAsString());
        return reply;
    }

    static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

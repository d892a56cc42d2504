/*
 * The backend stand-in's methods of property fees: the houses of the current client code, unpaid bills and
 * their totals, payment ways, payment orders (created unpaid; the billing stand-ins never pay them), prepay
 * items and amounts, paid / prepaid / online payment history, the login credit the web pay pages use, and the
 * mall page (its routes rendered for the mall login token).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import static backend.Store.fail;
import static backend.Store.ok;
import static backend.Store.str;

class FeeMethods {
    /** Points per yuan when points pay part of a bill. */
    static final int POINTS_PER_YUAN = 100;

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("GetUserClientCode", p -> {
            JsonObject user = store.user(p);
            JsonObject code = StartMethods.currentCode(store, user);
            JsonObject reply = ok();
            reply.addProperty("ClientCode", code == null ? "" : code.get("ClientCode").getAsString());
            reply.addProperty("ClientCodeToShow", code == null ? "" : code.get("ClientCode").getAsString());
            reply.addProperty("Name", code == null ? "" : code.get("Name").getAsString());
            reply.addProperty("CommunityName", code == null ? ""
                    : StartMethods.community(store, code.get("CommunityID").getAsString()).get("Name").getAsString());
            reply.addProperty("CanChooseLateFee", false);
            reply.addProperty("IsShowServiceType", false);
            return reply;
        });
        server.add("GetUserHouses", p -> {
            JsonObject user = store.user(p);
            JsonArray houses = new JsonArray();
            for (JsonObject house : houses(store, user)) {
                JsonObject h = new JsonObject();
                h.add("Id", house.get("Id"));
                h.add("Name", house.get("Name"));
                houses.add(h);
            }
            JsonObject reply = ok();
            reply.add("Houses", houses);
            return reply;
        });
        server.add("GetLateFeeChooseItem", p -> {
            JsonObject user = store.user(p);
            java.util.List<JsonObject> chosen = chosen(store, user, str(p, "HouseId"));
            JsonArray rows = new JsonArray();
            double base = 0, late = 0, reduce = 0;
            for (JsonObject bill : objects(store.list("feeBills"))) {
                JsonObject house = among(chosen, bill.get("HouseId").getAsString());
                if (house == null || bill.get("Paid").getAsBoolean()) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.add("HouseNumber", house.get("Name"));
                row.add("TollItem", bill.get("TollItem"));
                row.add("BillNo", bill.get("BillNo"));
                row.add("BaseAmount", bill.get("BaseAmount"));
                row.add("Latefee", bill.get("Latefee"));
                row.add("ReduceLatefee", bill.get("ReduceLatefee"));
                row.addProperty("Amount", round(bill.get("BaseAmount").getAsDouble() + bill.get("Latefee").getAsDouble()));
                row.addProperty("ShouldDate", jsonDate(bill.get("ShouldDate").getAsString()));
                row.add("CalcDate", bill.get("CalcDate"));
                rows.add(row);
                base += bill.get("BaseAmount").getAsDouble();
                late += bill.get("Latefee").getAsDouble();
                reduce += bill.get("ReduceLatefee").getAsDouble();
            }
            JsonObject rules = store.data.getAsJsonObject("feeRules");
            double total = round(base + late);
            JsonObject reply = ok();
            reply.add("LateFees", rows);
            reply.addProperty("Quantity", rows.size());
            reply.addProperty("TotalBaseAmount", round(base));
            reply.addProperty("TotalLatefee", round(late));
            reply.addProperty("TotalReduceLatefee", round(reduce));
            reply.addProperty("TotalHandlingCharge", rules.has("HandlingCharge") ? rules.get("HandlingCharge").getAsDouble() : 0);
            reply.addProperty("TotalAmount", total);
            reply.addProperty("TotalDiscount", 0);
            reply.addProperty("TotalRealAmount", total);
            addPoints(reply, store, user, total, false);
            reply.addProperty("LockIntegral", 0);
            reply.addProperty("IntegralLimit", rules.get("IntegralLimit").getAsDouble());
            reply.addProperty("CanPay", true);
            reply.addProperty("Reason", "");
            reply.addProperty("CanChooseFeeItem", true);
            reply.addProperty("FeeHint", rules.get("FeeHint").getAsString());
            reply.addProperty("IsPayInOrder", false);
            return reply;
        });
        server.add("ComputeLateFeeAmount", p -> {
            JsonObject user = store.user(p);
            double total = num(p, "TotalAmount");
            double discount = num(p, "TotalDiscount");
            boolean usePoints = "true".equals(str(p, "IsUseIntegral"));
            JsonObject reply = ok();
            double exchange = addPoints(reply, store, user, total - discount, usePoints);
            reply.addProperty("TotalRealAmount", round(total - discount - (usePoints ? exchange : 0)));
            reply.addProperty("TotalHandlingCharge", 0);
            return reply;
        });
        server.add("GetPropertyAppPaymentItems", p -> {
            store.user(p);
            JsonObject reply = ok();
            reply.addProperty("methods", store.data.getAsJsonObject("feeRules").get("PayMethods").getAsString());
            return reply;
        });
        // The order methods of each pay way: each makes an unpaid payment order for the chosen bills.
        server.add("GetLateFeePayment", p -> ParkMethods.tn(lateFeeOrder(store, p, "UnionPhonePay")));
        server.add("GetLateFeePaymentByAliQuickPay", p -> aliOrder(lateFeeOrder(store, p, "AliQuickPay"), p));
        server.add("GetBOCAliAppToken", p -> aliOrder(lateFeeOrder(store, p, "BOCAliAppPay"), p));
        server.add("GetKFTWxAppToken", p -> miniOrder(lateFeeOrder(store, p, "SwiftpassWxAppPay")));
        server.add("GetBOCWxAppToken", p -> wxOrder(lateFeeOrder(store, p, "BOCWxAppPay"), p));
        server.add("GetKFTAliWapToken", p -> wapOrder(lateFeeOrder(store, p, "KFTWxAppPay")));
        server.add("GetAllinPayAPP", p -> allinOrder(lateFeeOrder(store, p, "AllinQuickPay")));
        server.add("CheckIsOpenElectInvoice", p -> {
            store.user(p);
            JsonObject reply = ok();
            reply.addProperty("IsOpen", store.data.getAsJsonObject("feeRules").get("ElectInvoice").getAsBoolean());
            return reply;
        });
        // Paid bills of the house (or all houses for 0) paid within StartDate..EndDate (yyyy-MM-dd).
        server.add("GetPaymentHistory", p -> {
            JsonObject user = store.user(p);
            java.util.List<JsonObject> chosen = chosen(store, user, str(p, "HouseId"));
            String from = dateParam(p, "StartDate"), to = dateParam(p, "EndDate");
            JsonArray list = new JsonArray();
            for (JsonObject paid : objects(store.list("feePaid"))) {
                JsonObject house = among(chosen, paid.get("HouseId").getAsString());
                String date = paid.get("PayDate").getAsString();
                if (house == null || date.compareTo(from) < 0 || date.compareTo(to) > 0) {
                    continue;
                }
                JsonArray bills = new JsonArray();
                double total = 0, actual = 0;
                for (JsonObject bill : objects(paid.getAsJsonArray("PaidList"))) {
                    JsonObject b = bill.deepCopy();
                    b.add("House", house.get("Name"));
                    b.addProperty("Date", date);
                    bills.add(b);
                    total += bill.get("Amount").getAsDouble();
                    actual += bill.get("ActualAmount").getAsDouble();
                }
                JsonObject row = new JsonObject();
                row.add("JnlBillNo", paid.get("JnlBillNo"));
                row.addProperty("PayTotal", round(total));
                row.addProperty("ActualTotal", round(actual));
                row.addProperty("Quantity", bills.size());
                row.add("PaidList", bills);
                list.add(row);
            }
            JsonObject reply = ok();
            reply.add("PaidList", list);
            return reply;
        });
        // Prepayments of the house (or all houses for 0) made within StartDate..EndDate.
        server.add("GetPrePaymentHistory", p -> {
            JsonObject user = store.user(p);
            java.util.List<JsonObject> chosen = chosen(store, user, str(p, "HouseId"));
            String from = dateParam(p, "StartDate"), to = dateParam(p, "EndDate");
            JsonArray list = new JsonArray();
            for (JsonObject pre : objects(store.list("feePrepaid"))) {
                JsonObject house = among(chosen, pre.get("HouseId").getAsString());
                String date = pre.get("Date").getAsString();
                if (house == null || date.compareTo(from) < 0 || date.compareTo(to) > 0) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.add("BillNo", pre.get("BillNo"));
                row.add("House", house.get("Name"));
                row.add("TollItem", pre.get("TollItem"));
                row.addProperty("ShouldDate", date);
                row.addProperty("Date", date);
                row.addProperty("CalcDate", date);
                row.add("Amount", pre.get("Amount"));
                row.add("ActualAmount", pre.get("Amount"));
                row.addProperty("Type", "预交" + pre.get("Months").getAsInt() + "个月");
                row.add("SettleType", pre.get("SettleType"));
                list.add(row);
            }
            JsonObject reply = ok();
            reply.add("PaidList", list);
            return reply;
        });
        // The prepaid balance (prepaid less used) per house and fee item of the current client code.
        server.add("GetPrePaymentInfo", p -> {
            JsonObject user = store.user(p);
            java.util.List<JsonObject> chosen = houses(store, user);
            java.util.Map<String, JsonObject> items = new java.util.LinkedHashMap<>();
            for (JsonObject pre : objects(store.list("feePrepaid"))) {
                JsonObject house = among(chosen, pre.get("HouseId").getAsString());
                if (house == null) {
                    continue;
                }
                String key = house.get("Id").getAsString() + "/" + pre.get("TollItemId").getAsString();
                JsonObject item = items.get(key);
                if (item == null) {
                    item = new JsonObject();
                    item.add("TollItemName", pre.get("TollItem"));
                    item.add("HouseNumber", house.get("Name"));
                    item.addProperty("BalanceAmount", 0.0);
                    items.put(key, item);
                }
                item.addProperty("BalanceAmount", round(item.get("BalanceAmount").getAsDouble()
                        + pre.get("Amount").getAsDouble() - pre.get("Used").getAsDouble()));
            }
            JsonArray list = new JsonArray();
            items.values().forEach(list::add);
            JsonObject reply = ok();
            reply.add("Items", list);
            return reply;
        });
        // The user's paid online payment orders within StartDate..EndDate.
        server.add("GetOnlinePaymentHistory", p -> {
            JsonObject user = store.user(p);
            String from = dateParam(p, "StartDate"), to = dateParam(p, "EndDate");
            JsonArray list = new JsonArray();
            for (JsonObject order : objects(store.list("feeOrders"))) {
                if (!order.get("UserId").getAsString().equals(user.get("UserId").getAsString()) || order.get("State").getAsInt() != 1) {
                    continue;
                }
                String date = order.get("PayTime").getAsString().substring(0, 10);
                if (date.compareTo(from) < 0 || date.compareTo(to) > 0) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.add("Number", order.get("Number"));
                row.add("BaseTotal", order.get("Amount"));
                row.add("HandlingCharges", order.get("HandlingCharges"));
                row.addProperty("PayTotal", round(order.get("Amount").getAsDouble() + order.get("HandlingCharges").getAsDouble()));
                row.add("PayTime", order.get("PayTime"));
                row.add("PayMethod", order.get("PayMethod"));
                list.add(row);
            }
            JsonObject reply = ok();
            reply.add("Historys", list);
            return reply;
        });
        // Prepay: the fee items of a house, the amount for some months, the points on it, and the orders.
        server.add("GetTollItemList", p -> {
            JsonObject user = store.user(p);
            JsonObject house = house(store, user, str(p, "houseId"));
            JsonArray items = new JsonArray();
            for (JsonObject item : objects(store.list("feeItems"))) {
                if (item.get("HouseId").getAsString().equals(house.get("Id").getAsString())) {
                    JsonObject row = new JsonObject();
                    row.add("Id", item.get("Id"));
                    row.add("Name", item.get("Name"));
                    row.add("ReadOnly", item.get("ReadOnly"));
                    items.add(row);
                }
            }
            JsonObject reply = ok();
            reply.add("Items", items);
            reply.addProperty("Months", store.data.getAsJsonObject("feeRules").get("PrepayMonths").getAsString());
            reply.addProperty("CanPay", true);
            reply.addProperty("Reason", "");
            reply.addProperty("IsShowStartDate", false);
            return reply;
        });
        server.add("GetPreShouldAmount", p -> {
            JsonObject user = store.user(p);
            JsonObject item = tollItem(store, user, str(p, "HouseId"), str(p, "TollItemId"));
            int months = (int) num(p, "Months");
            if (months <= 0) {
                throw fail("请选择预缴月数");
            }
            JsonObject reply = ok();
            reply.addProperty("ShouldAmount", round(item.get("Monthly").getAsDouble() * months));
            return reply;
        });
        server.add("GetPrefeeIntegral", p -> {
            JsonObject user = store.user(p);
            JsonObject reply = ok();
            addPoints(reply, store, user, num(p, "Amount"), false);
            reply.addProperty("IntegralLimit", store.data.getAsJsonObject("feeRules").get("IntegralLimit").getAsDouble());
            return reply;
        });
        server.add("GetPrePayment", p -> ParkMethods.tn(prepayOrder(store, p, "UnionPhonePay")));
        server.add("GetPrePaymentByAliQuickPay", p -> aliOrder(prepayOrder(store, p, "AliQuickPay"), p));
        server.add("GetPrePaymentByBOCAliAppPay", p -> aliOrder(prepayOrder(store, p, "BOCAliAppPay"), p));
        server.add("GetPrePaymentByKFTWxAppPay", p -> miniOrder(prepayOrder(store, p, "SwiftpassWxAppPay")));
        server.add("GetPrePaymentByBOCWxAppPay", p -> wxOrder(prepayOrder(store, p, "BOCWxAppPay"), p));
        server.add("GetPrePaymentByKFTAliWapPay", p -> wapOrder(prepayOrder(store, p, "KFTWxAppPay")));
        server.add("GetAllinPrePaymentByAPP", p -> allinOrder(prepayOrder(store, p, "AllinQuickPay")));
        // Payment orders: the user's orders, newest first, ten a page (cancelled ones are gone); cancel an
        // unpaid one; pay one again (the order methods above take its PaymentId).
        server.add("GetFeePaymentList", p -> {
            JsonObject user = store.user(p);
            int page = (int) num(p, "PageIndex");
            java.util.List<JsonObject> mine = new java.util.ArrayList<>();
            for (JsonObject order : objects(store.list("feeOrders"))) {
                // The fee orders (0 month card, 1 property fee, 2 prepay); the mall's orders (3) are the mall's.
                if (order.get("UserId").getAsString().equals(user.get("UserId").getAsString()) && order.get("State").getAsInt() != 2
                        && order.get("Type").getAsInt() != 3) {
                    mine.add(0, order);
                }
            }
            JsonArray list = new JsonArray();
            for (int i = page * 10; i < Math.min(mine.size(), page * 10 + 10); i++) {
                JsonObject order = mine.get(i);
                JsonObject row = new JsonObject();
                for (String key : new String[] {"PaymentId", "Number", "CreateTime", "Amount", "Type", "State", "PayTime"}) {
                    row.add(key, order.get(key));
                }
                row.addProperty("UseIntegral", order.has("UseIntegral") ? order.get("UseIntegral").getAsInt() : 0);
                list.add(row);
            }
            JsonObject reply = ok();
            reply.add("Payments", list);
            return reply;
        });
        server.add("CancelFeePayment", p -> {
            JsonObject order = existingOrder(store, p);
            order.addProperty("State", 2);
            return ok();
        });
        server.add("GetFeePaymentByAliQuickPay", p -> aliOrder(existingOrder(store, p), p));
        // Property e-invoices: the paid bills (Type 1) and prepayments (Type 3) of the current client code's
        // houses not yet invoiced, an invoice requested for some of them, and the user's invoices.
        server.add("GetPaymentRecordsToElect", p -> {
            JsonObject user = store.user(p);
            int min = (int) num(p, "MinID");
            JsonArray list = new JsonArray();
            for (JsonObject record : electRecords(store, user)) {
                if (min > 0 && record.get("ID").getAsInt() <= min || invoiced(store, record) != null) {
                    continue;
                }
                list.add(record);
            }
            JsonObject last = null;
            for (JsonObject invoice : objects(store.list("feeInvoices"))) {
                if (invoice.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                    last = invoice;
                }
            }
            JsonObject reply = ok();
            reply.add("List", list);
            reply.addProperty("TaxName", last == null ? "" : last.get("TaxName").getAsString());
            reply.addProperty("TaxCode", last == null ? "" : last.get("TaxCode").getAsString());
            reply.addProperty("TaxType", last == null ? "03" : last.get("TaxType").getAsString());
            return reply;
        });
        server.add("RequestPropertyElectronice", p -> {
            JsonObject user = store.user(p);
            String type = str(p, "TaxType");
            if (str(p, "TaxName").trim().isEmpty()) {
                throw fail("请填写发票抬头");
            }
            if (!str(p, "Email").matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
                throw fail("请填写正确的邮箱地址");
            }
            if (!type.matches("0[123]")) {
                throw fail("请选择发票类型");
            }
            if (!"03".equals(type) && !str(p, "TaxCode").matches("[0-9A-Z]{15,20}")) {
                throw fail("请填写正确的纳税人识别号");
            }
            java.util.Map<String, JsonObject> records = new java.util.HashMap<>();
            for (JsonObject record : electRecords(store, user)) {
                records.put(record.get("Type").getAsInt() + "|" + record.get("ID").getAsInt(), record);
            }
            JsonArray chosen = new JsonArray();
            double amount = 0;
            for (String key : str(p, "Ids").split(",")) {
                JsonObject record = records.get(key.trim());
                if (record == null) {
                    throw fail("请选择开发票的单据");
                }
                if (invoiced(store, record) != null) {
                    throw fail("单据已开票：" + record.get("BillNo").getAsString());
                }
                chosen.add(record);
                amount += record.get("Amount").getAsDouble();
            }
            int id = store.newId();
            JsonObject invoice = new JsonObject();
            invoice.addProperty("ID", id);
            invoice.add("UserId", user.get("UserId"));
            invoice.add("Records", chosen);
            invoice.addProperty("TaxName", str(p, "TaxName").trim());
            invoice.addProperty("TaxType", type);
            invoice.addProperty("TaxCode", "03".equals(type) ? "" : str(p, "TaxCode"));
            invoice.addProperty("Email", str(p, "Email"));
            invoice.addProperty("Amount", round(amount));
            invoice.addProperty("TaxNo", "0440" + String.format("%08d", id));
            invoice.addProperty("TaxNumber", String.format("%08d", id * 7 % 100000000));
            invoice.addProperty("TaxDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            store.list("feeInvoices").add(invoice);
            // The mail gateway stand-in: the mail the invoice goes out in is written to the log.
            System.out.println("[backend] mail to " + invoice.get("Email").getAsString() + ": property e-invoice " + id);
            return ok();
        });
        // The user's invoices, newest first, ten a page below MinId.
        server.add("GetPropertyElectHistory", p -> {
            JsonObject user = store.user(p);
            int min = (int) num(p, "MinId");
            java.util.List<JsonObject> mine = new java.util.ArrayList<>();
            for (JsonObject invoice : objects(store.list("feeInvoices"))) {
                if (invoice.get("UserId").getAsString().equals(user.get("UserId").getAsString())
                        && (min == 0 || invoice.get("ID").getAsInt() < min)) {
                    mine.add(0, invoice);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject invoice : mine.subList(0, Math.min(10, mine.size()))) {
                JsonObject row = new JsonObject();
                for (String key : new String[] {"ID", "Amount", "TaxName", "TaxCode", "TaxNo", "TaxNumber", "TaxDate"}) {
                    row.add(key, invoice.get(key));
                }
                JsonObject first = invoice.getAsJsonArray("Records").get(0).getAsJsonObject();
                row.addProperty("TaxUrl", pdfLink(invoice));
                row.addProperty("Type", first.get("Type").getAsInt() == 3 ? "预缴" : "物业费");
                row.add("SetType", first.get("SettleType"));
                list.add(row);
            }
            JsonObject reply = ok();
            reply.add("List", list);
            return reply;
        });
        server.add("GetPropertyElectHistoryDetail", p -> {
            JsonObject user = store.user(p);
            JsonObject invoice = store.find("feeInvoices", "ID", str(p, "Id"));
            if (invoice == null || !invoice.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                throw fail("发票不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject record : objects(invoice.getAsJsonArray("Records"))) {
                JsonObject row = new JsonObject();
                row.add("amount", record.get("Amount"));
                row.add("BillNo", record.get("BillNo"));
                row.add("Date", record.get("Date"));
                row.add("SettleType", record.get("SettleType"));
                list.add(row);
            }
            JsonObject reply = ok();
            for (String key : new String[] {"TaxNo", "TaxNumber", "TaxDate", "TaxName", "Amount", "TaxCode"}) {
                reply.add(key, invoice.get(key));
            }
            reply.addProperty("TaxUrl", pdfLink(invoice));
            reply.add("List", list);
            return reply;
        });
        // Mall pages: the weex mall's login token, a mall order paid by Alipay quick pay (an unpaid payment
        // order for the page's order numbers), and the pay token a mall page hands over, with its result pages.
        server.add("GetLoginToken", p -> {
            JsonObject user = store.user(p);
            String token = user.get("UserId").getAsString() + "-" + store.newId();
            store.mallTokens.put(token, user.get("UserId").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("logintoken", token);
            JsonObject reply = ok();
            reply.addProperty("success", "true");
            reply.addProperty("item", item.toString());
            return reply;
        });
        server.add("GetOrderPaymentByAliQuickPay", p -> {
            JsonObject user = store.user(p);
            if (str(p, "Orders").trim().isEmpty()) {
                throw fail("订单不存在");
            }
            double total = num(p, "Total");
            if (total <= 0) {
                throw fail("订单金额不正确");
            }
            JsonObject order = newOrder(store, user, "0", 3, "AliQuickPay", round(total), str(p, "Subject"));
            order.addProperty("Orders", str(p, "Orders"));
            order.add("BillNos", new JsonArray());
            return aliOrder(order, p);
        });
        server.add("EShopPay", p -> {
            JsonObject user = store.user(p);
            JsonObject order = store.find("feeOrders", "Number", str(p, "PayToken"));
            if (order == null || !order.get("UserId").getAsString().equals(user.get("UserId").getAsString())
                    || order.get("State").getAsInt() != 0) {
                throw fail("订单不存在");
            }
            String base = "http://127.0.0.1:" + BackendServer.PORT + "/mall/pay/";
            JsonObject reply = ok();
            reply.add("TokenID", order.get("PaymentId"));
            reply.addProperty("SuccessUrl", base + "success.html?no=" + order.get("Number").getAsString());
            reply.addProperty("FailedUrl", base + "fail.html?no=" + order.get("Number").getAsString());
            reply.addProperty("CancelUrl", base + "cancel.html?no=" + order.get("Number").getAsString());
            return reply;
        });
        server.add("GetLoginCredit", p -> {
            JsonObject user = store.user(p);
            JsonObject reply = ok();
            reply.addProperty("CreditId", user.get("UserId").getAsString() + "-" + store.newId());
            return reply;
        });
    }

    /**
     * The mall page of a route (wxhome and home: the goods of the user's community; productDetails: one of them;
     * orders: the user's mall orders, an unpaid one with 去支付 as the app's PayOrder link) for the mall token.
     */
    static String mallPage(Store store, String route, java.util.Map<String, String> q) {
        String userId = store.mallTokens.get(q.get("token"));
        if (userId == null) {
            return "<h3>商城</h3><p>请先登录</p>";
        }
        String community = StartMethods.currentCode(store, store.find("users", "UserId", userId)).get("CommunityID").getAsString();
        String back = "http://127.0.0.1:" + BackendServer.PORT + "/#/orders?token=" + q.get("token") + "&type=0&userid=" + userId;
        StringBuilder html = new StringBuilder();
        if (route.equals("orders")) {
            html.append("<h3>我的订单</h3>");
            for (JsonObject order : objects(store.list("mallOrders"))) {
                if (!order.get("UserId").getAsString().equals(userId)) {
                    continue;
                }
                JsonObject product = store.find("recommendProducts", "ProductID", order.get("ProductID").getAsString());
                html.append("<p>").append(order.get("Orders").getAsString()).append(" ").append(product.get("Name").getAsString())
                        .append(" ￥").append(order.get("Total").getAsString());
                if (order.get("Paid").getAsBoolean()) {
                    html.append(" 已付款</p>");
                    continue;
                }
                JsonObject args = new JsonObject();
                args.add("Orders", order.get("Orders"));
                args.add("Total", order.get("Total"));
                args.add("Subject", product.get("Name"));
                for (String key : new String[] {"SuccessUrl", "FailUrl", "CancelUrl"}) {
                    args.addProperty(key, back);
                }
                JsonObject call = new JsonObject();
                call.addProperty("Name", "PayOrderWithAliQuickPay");
                call.add("Arguements", args);
                html.append(" 待付款 <a href=\"jeezcn://").append(java.net.URLEncoder.encode(call.toString(), java.nio.charset.StandardCharsets.UTF_8))
                        .append("\">去支付</a></p>");
            }
            return html.toString();
        }
        html.append(route.startsWith("productDetails") ? "<h3>商品详情</h3>" : "<h3>商城</h3>");
        for (JsonObject product : objects(store.list("recommendProducts"))) {
            String id = product.get("ProductID").getAsString();
            if (product.get("CommunityID").getAsString().equals(community)
                    && (!route.startsWith("productDetails") || id.equals(q.get("id")))) {
                html.append("<p><img src=\"").append(product.get("PicUrl").getAsString()).append("\"><a href=\"#/productDetails?id=").append(id)
                        .append("&token=").append(q.get("token")).append("\">").append(product.get("Name").getAsString())
                        .append("</a> ￥").append(product.get("NowPrice").getAsString()).append("</p>");
            }
        }
        return html.toString();
    }

    /**
     * The invoiceable records of the current client code's houses: each paid bill (Type 1, numbered from 1 in
     * the order of feePaid) and each prepayment (Type 3, numbered from 1 in the order of feePrepaid).
     */
    static java.util.List<JsonObject> electRecords(Store store, JsonObject user) {
        java.util.List<JsonObject> chosen = houses(store, user);
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        int n = 0;
        for (JsonObject paid : objects(store.list("feePaid"))) {
            for (JsonObject bill : objects(paid.getAsJsonArray("PaidList"))) {
                n++;
                if (among(chosen, paid.get("HouseId").getAsString()) != null) {
                    list.add(electRecord(n, 1, bill.get("BillNo"), paid.get("PayDate"), bill.get("ActualAmount"), bill.get("SettleType")));
                }
            }
        }
        n = 0;
        for (JsonObject pre : objects(store.list("feePrepaid"))) {
            n++;
            if (among(chosen, pre.get("HouseId").getAsString()) != null) {
                list.add(electRecord(n, 3, pre.get("BillNo"), pre.get("Date"), pre.get("Amount"), pre.get("SettleType")));
            }
        }
        return list;
    }

    static JsonObject electRecord(int id, int type, JsonElement billNo, JsonElement date, JsonElement amount, JsonElement settle) {
        JsonObject record = new JsonObject();
        record.addProperty("ID", id);
        record.addProperty("Type", type);
        record.add("BillNo", billNo);
        record.add("Date", date);
        record.add("Amount", amount);
        record.add("SettleType", settle);
        return record;
    }

    /** The invoice that covers the record, or null. */
    static JsonObject invoiced(Store store, JsonObject record) {
        for (JsonObject invoice : objects(store.list("feeInvoices"))) {
            for (JsonObject r : objects(invoice.getAsJsonArray("Records"))) {
                if (r.get("ID").equals(record.get("ID")) && r.get("Type").equals(record.get("Type"))) {
                    return invoice;
                }
            }
        }
        return null;
    }

    /** The houses of the user's current client code. */
    static java.util.List<JsonObject> houses(Store store, JsonObject user) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        JsonObject code = StartMethods.currentCode(store, user);
        if (code != null) {
            for (JsonElement id : code.getAsJsonArray("Houses")) {
                list.add(store.find("houses", "Id", id.getAsString()));
            }
        }
        return list;
    }

    /** Where the invoice's PDF is served. */
    static String pdfLink(JsonObject invoice) {
        return "http://127.0.0.1:" + BackendServer.PORT + "/files/feeinvoice/" + invoice.get("ID").getAsString() + ".pdf";
    }

    /** The PDF of a property invoice: one page naming its code, number and amount (null: no such invoice). */
    static byte[] invoicePdf(Store store, String id) {
        String text;
        synchronized (store) {
            JsonObject invoice = store.find("feeInvoices", "ID", id);
            if (invoice == null) {
                return null;
            }
            text = "Property e-invoice " + invoice.get("TaxNo").getAsString() + " No. " + invoice.get("TaxNumber").getAsString()
                    + "  amount " + String.format("%.2f", invoice.get("Amount").getAsDouble());
        }
        return ParkMethods.pdf(text);
    }

    /** The house HouseId names, or all houses of the current client code for "0" (全部房间). */
    static java.util.List<JsonObject> chosen(Store store, JsonObject user, String id) {
        if ("0".equals(id)) {
            return houses(store, user);
        }
        return java.util.Collections.singletonList(house(store, user, id));
    }

    static JsonObject among(java.util.List<JsonObject> houses, String id) {
        for (JsonObject house : houses) {
            if (house.get("Id").getAsString().equals(id)) {
                return house;
            }
        }
        return null;
    }

    /** A house of the user's current client code, or a refusal. */
    static JsonObject house(Store store, JsonObject user, String id) {
        for (JsonObject house : houses(store, user)) {
            if (house.get("Id").getAsString().equals(id)) {
                return house;
            }
        }
        throw fail("请选择房屋");
    }

    /**
     * Points the user may use on the amount: at most IntegralLimit of it, in whole points. Adds UseIntegral
     * and ExchangeTotal to the reply and returns the yuan they cover.
     */
    static double addPoints(JsonObject reply, Store store, JsonObject user, double amount, boolean use) {
        JsonObject points = store.data.getAsJsonObject("feePoints");
        int have = points.has(user.get("UserId").getAsString()) ? points.get(user.get("UserId").getAsString()).getAsInt() : 0;
        double limit = store.data.getAsJsonObject("feeRules").get("IntegralLimit").getAsDouble();
        int usable = (int) Math.min(have, Math.floor(Math.max(amount, 0) * limit * POINTS_PER_YUAN));
        double exchange = round(usable / (double) POINTS_PER_YUAN);
        reply.addProperty("UseIntegral", usable);
        reply.addProperty("ExchangeTotal", exchange);
        return exchange;
    }

    /** Makes an unpaid order for the bills named in BillNos, of the house HouseId. */
    static JsonObject lateFeeOrder(Store store, JsonObject p, String method) {
        if (num(p, "PaymentId") > 0) {
            // The payment orders screen pays an order made before.
            JsonObject order = existingOrder(store, p);
            order.addProperty("PayMethod", method);
            return order;
        }
        JsonObject user = store.user(p);
        java.util.List<JsonObject> chosen = chosen(store, user, str(p, "HouseId"));
        JsonArray billNos = new JsonArray();
        double base = 0, late = 0;
        boolean withLate = !"false".equals(str(p, "IsIncludeLateFee"));
        JsonElement named = p.has("BillNos") ? p.get("BillNos") : null;
        Set<String> wanted = new HashSet<>();
        if (named != null && named.isJsonArray()) {
            for (JsonElement e : named.getAsJsonArray()) {
                wanted.add(e.getAsString());
            }
        } else if (named != null) {
            for (String s : named.getAsString().replace("[", "").replace("]", "").replace("'", "").split(",")) {
                if (!s.trim().isEmpty()) {
                    wanted.add(s.trim());
                }
            }
        }
        for (String no : wanted) {
            JsonObject bill = store.find("feeBills", "BillNo", no);
            if (bill == null || among(chosen, bill.get("HouseId").getAsString()) == null) {
                throw fail("账单不存在：" + no);
            }
            if (bill.get("Paid").getAsBoolean()) {
                throw fail("账单已缴：" + no);
            }
            billNos.add(no);
            base += bill.get("BaseAmount").getAsDouble();
            late += bill.get("Latefee").getAsDouble();
        }
        if (billNos.size() == 0) {
            throw fail("请选择缴费项目");
        }
        double amount = round(base + (withLate ? late : 0));
        // Points take off what ComputeLateFeeAmount showed.
        JsonObject points = new JsonObject();
        boolean usePoints = "true".equals(str(p, "IsUseIntegral"));
        double exchange = addPoints(points, store, user, amount, usePoints);
        JsonObject order = newOrder(store, user, str(p, "HouseId"), 1, method, round(amount - (usePoints ? exchange : 0)), str(p, "Remark"));
        order.addProperty("UseIntegral", usePoints ? points.get("UseIntegral").getAsInt() : 0);
        order.add("BillNos", billNos);
        return order;
    }

    /** The user's unpaid order PaymentId, or a refusal. */
    static JsonObject existingOrder(Store store, JsonObject p) {
        JsonObject user = store.user(p);
        JsonObject order = store.find("feeOrders", "PaymentId", str(p, "PaymentId"));
        if (order == null || !order.get("UserId").getAsString().equals(user.get("UserId").getAsString())
                || order.get("State").getAsInt() == 2) {
            throw fail("订单不存在");
        }
        if (order.get("State").getAsInt() == 1) {
            throw fail("订单已付款");
        }
        return order;
    }

    static JsonObject tollItem(Store store, JsonObject user, String houseId, String itemId) {
        JsonObject house = house(store, user, houseId);
        JsonObject item = store.find("feeItems", "Id", itemId);
        if (item == null || !item.get("HouseId").getAsString().equals(house.get("Id").getAsString())) {
            throw fail("请选择预缴项目");
        }
        return item;
    }

    /** Makes an unpaid prepayment order for the fee item TollItemId of the house HouseId. */
    static JsonObject prepayOrder(Store store, JsonObject p, String method) {
        JsonObject user = store.user(p);
        JsonObject item = tollItem(store, user, str(p, "HouseId"), str(p, "TollItemId"));
        double total = num(p, "Total");
        if (total <= 0) {
            throw fail("请输入预缴金额");
        }
        JsonObject order = newOrder(store, user, str(p, "HouseId"), 2, method, round(total), str(p, "Remark"));
        order.add("TollItemId", item.get("Id"));
        order.add("BillNos", new JsonArray());
        return order;
    }

    /** Stores a new unpaid payment order. Type 1 property fee, 2 prepayment. */
    static JsonObject newOrder(Store store, JsonObject user, String houseId, int type, String method, double amount, String remark) {
        int id = store.newId();
        JsonObject order = new JsonObject();
        order.addProperty("PaymentId", id);
        order.addProperty("Number", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        order.add("UserId", user.get("UserId"));
        order.addProperty("HouseId", Integer.parseInt(houseId));
        order.addProperty("Type", type);
        order.addProperty("PayMethod", method);
        order.addProperty("Amount", amount);
        order.addProperty("HandlingCharges", 0);
        order.addProperty("Remark", remark);
        order.addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.addProperty("State", 0);
        order.addProperty("PayTime", "");
        store.list("feeOrders").add(order);
        return order;
    }

    static JsonObject aliOrder(JsonObject order, JsonObject p) {
        JsonObject reply = ok();
        reply.addProperty("Service", "mobile.securitypay.pay");
        reply.addProperty("Partner", "2088000000000000");
        reply.addProperty("SellerId", "pay@property.example");
        reply.addProperty("CharSet", "utf-8");
        reply.addProperty("SignType", "RSA");
        // In this stub the signature is a fixed text and OrderSpec carries only partner,
        // out_trade_no and total_fee, whereas Alipay's mobile.securitypay.pay service with
        // SignType RSA expects the order info to be signed with the merchant's RSA private key and
        // the signature to be checked against it.
        reply.addProperty("Sign", "stand-in");
        reply.addProperty("NotifyUrl", "http://127.0.0.1:" + BackendServer.PORT + "/notify");
        reply.add("PayTotal", order.get("Amount"));
        reply.add("PaymentNumber", order.get("Number"));
        reply.addProperty("Subject", str(p, "Subject"));
        reply.addProperty("Body", str(p, "Body"));
        reply.addProperty("PaymentType", 1);
        reply.addProperty("OrderSpec", "partner=\"2088000000000000\"&out_trade_no=\"" + order.get("Number").getAsString()
                + "\"&total_fee=\"" + order.get("Amount").getAsString() + "\"");
        return reply;
    }

    static JsonObject wxOrder(JsonObject order, JsonObject p) {
        JsonObject reply = ok();
        reply.addProperty("appId", str(p, "AppId"));
        reply.addProperty("partnerId", "1900000109");
        // In this stub the prepay id is built from the order number, whereas in WeChat Pay's app
        // flow the prepay id is the one WeChat returns from its unified order call.
        reply.addProperty("prepayId", "wx" + order.get("Number").getAsString());
        reply.addProperty("nonceStr", Long.toHexString(order.get("PaymentId").getAsLong() * 7919));
        reply.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        reply.addProperty("package", "Sign=WXPay");
        // In this stub paySign is a fixed text, whereas WeChat Pay's app payment expects a
        // signature computed over appid, partnerid, prepayid, noncestr, timestamp and package with
        // the merchant's key.
        reply.addProperty("paySign", "stand-in");
        return reply;
    }

    /** The Alipay page the app hands the order to (the KFT wap way). */
    static JsonObject wapOrder(JsonObject order) {
        JsonObject reply = ok();
        reply.addProperty("url", "alipay://platformapi/startapp?saId=10000007&qrcode=" + order.get("Number").getAsString());
        return reply;
    }

    /** The Allinpay page of the order, which the app loads in LoadUrl. */
    static JsonObject allinOrder(JsonObject order) {
        JsonObject reply = ok();
        reply.addProperty("Status", "0000");
        reply.addProperty("Message", "");
        reply.addProperty("PayUrl", "http://127.0.0.1:" + BackendServer.PORT + "/allinpay.html?no=" + order.get("Number").getAsString());
        return reply;
    }

    /** The mini program pay page of the order (PayUtil.parseOrderResult opens it through WeChat). */
    static JsonObject miniOrder(JsonObject order) {
        JsonObject reply = ok();
        reply.addProperty("url", "pages/pay/pay?no=" + order.get("Number").getAsString());
        return reply;
    }

    static Iterable<JsonObject> objects(JsonArray array) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** A yyyy-MM-dd date parameter; a missing or malformed one is refused. */
    static String dateParam(JsonObject p, String key) {
        String s = str(p, key);
        if (!s.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw fail("请选择起止时间");
        }
        return s;
    }

    static double num(JsonObject p, String key) {
        String s = str(p, key);
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw fail("金额格式不正确");
        }
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** yyyy-MM-dd as the service's JSON date /Date(ms+0800)/. */
    static String jsonDate(String ymd) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return "/Date(" + f.parse(ymd).getTime() + "+0800)/";
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}

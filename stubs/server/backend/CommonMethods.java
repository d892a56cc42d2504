/*
 * The backend stand-in's methods of the common version's Mine page: the counts it shows.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Store.ok;

class CommonMethods {
    static void register(BackendServer server) {
        Store store = server.store;
        server.add("CountInCenter", p -> {
            JsonObject user = store.user(p);
            String id = user.get("UserId").getAsString();
            int coupons = 0;
            for (JsonElement e : store.list("coupons")) {
                JsonObject coupon = e.getAsJsonObject();
                if (coupon.get("UserId").getAsString().equals(id) && !coupon.get("Used").getAsBoolean()) {
                    coupons++;
                }
            }
            JsonObject points = store.data.getAsJsonObject("feePoints");
            JsonObject reply = ok();
            reply.addProperty("CouponCount", coupons);
            reply.addProperty("CustomerIntegral", points.has(id) ? points.get(id).getAsInt() : 0);
            return reply;
        });
    }
}

/*
 * The backend stand-in's door methods: the doors of the user's community (Bluetooth data and the per-door
 * call switch), remote opening, the open records, the open auth pool, the door QR code and the door face.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static backend.Store.fail;
import static backend.Store.ok;
import static backend.Store.str;

class DoorMethods {
    /** Open records per page of GetOpenDoorRecordsList (the history page takes a shorter page as the last). */
    static final int PAGE_SIZE = 20;

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("GetBluetoothAddress", p -> {
            JsonObject user = store.user(p);
            JsonObject code = boundCode(store, user);
            JsonArray items = new JsonArray();
            for (JsonObject door : doors(store, code)) {
                JsonObject item = new JsonObject();
                item.add("BleName", door.get("BleName"));
                item.add("DoorNumber", door.get("DoorNumber"));
                item.add("MacAddress", door.get("MacAddress"));
                item.add("BluetoothMac", door.get("BluetoothMac"));
                item.add("DoorType", door.get("DoorType"));
                item.add("DoorModel", door.get("DoorModel"));
                item.addProperty("CanOpenDoor", mayOpen(door, code));
                items.add(item);
            }
            JsonObject reply = ok();
            reply.add("Items", items);
            return reply;
        });
        server.add("GetDoorsListenStatus", p -> {
            JsonObject user = store.user(p);
            JsonObject code = boundCode(store, user);
            JsonArray houses = new JsonArray();
            for (JsonObject door : doors(store, code)) {
                JsonObject house = new JsonObject();
                house.add("HouseName", door.get("Name"));
                house.addProperty("IsListen", listening(store, user, door));
                house.add("BuildID", door.get("BuildID"));
                house.add("DoorNumber", door.get("DoorNumber"));
                house.add("DoorType", door.get("DoorType"));
                house.add("IsBuild", door.get("IsBuild"));
                houses.add(house);
            }
            JsonObject reply = ok();
            reply.add("KeyHouses", houses);
            return reply;
        });
        server.add("SetDoorUserDevice", p -> {
            JsonObject user = store.user(p);
            JsonObject door = door(store, boundCode(store, user), str(p, "DoorNumber"));
            JsonObject setting = null;
            for (JsonElement e : store.list("doorListen")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("UserId").getAsString().equals(user.get("UserId").getAsString())
                        && s.get("DoorNumber").getAsString().equals(door.get("DoorNumber").getAsString())) {
                    setting = s;
                }
            }
            if (setting == null) {
                setting = new JsonObject();
                setting.add("UserId", user.get("UserId"));
                setting.add("DoorNumber", door.get("DoorNumber"));
                store.list("doorListen").add(setting);
            }
            setting.addProperty("IsListen", Boolean.parseBoolean(str(p, "IsListen")));
            setting.addProperty("DeviceIds", str(p, "DeviceIds"));
            setting.addProperty("DeviceType", str(p, "DeviceType"));
            return ok();
        });
        server.add("RomoteOpenDoor", p -> {
            JsonObject user = store.user(p);
            JsonObject code = boundCode(store, user);
            JsonObject door = door(store, code, str(p, "DoorNumber"));
            if (!door.get("DoorModel").getAsString().equals(str(p, "MchID"))) {
                throw fail("门禁型号不符");
            }
            if (!door.has("Remote") || !door.get("Remote").getAsBoolean()) {
                throw fail("该门禁不支持远程开门");
            }
            if (!mayOpen(door, code)) {
                throw fail("您没有该门禁的开门权限");
            }
            // The server opens a network door itself and keeps the record (remote: type 4, connect 4).
            JsonObject record = new JsonObject();
            record.addProperty("DoorNumber", door.get("DoorNumber").getAsString());
            record.addProperty("OpenDoorType", 4);
            record.addProperty("ConnectType", 4);
            record.addProperty("OpenDoorTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            addRecord(store, user, record);
            door.addProperty("RemoteOpens", (door.has("RemoteOpens") ? door.get("RemoteOpens").getAsInt() : 0) + 1);
            return ok();
        });
        server.add("CreateOpenDoorRecords", p -> {
            // The app sends only UserId here (the records are uploaded by the door helpers without a token).
            JsonObject user = store.find("users", "UserId", str(p, "UserId"));
            if (user == null) {
                throw fail("用户不存在");
            }
            JsonArray records = p.has("RecordsList") && p.get("RecordsList").isJsonArray() ? p.getAsJsonArray("RecordsList")
                    : JsonParser.parseString(str(p, "RecordsList")).getAsJsonArray();
            for (JsonElement e : records) {
                JsonObject r = e.getAsJsonObject();
                if (!r.has("DoorNumber") || store.find("doors", "DoorNumber", r.get("DoorNumber").getAsString()) == null) {
                    throw fail("门禁不存在");
                }
                addRecord(store, user, r.deepCopy());
            }
            return ok();
        });
        server.add("GetDoorsAuthPool", p -> {
            JsonObject user = store.user(p);
            JsonObject code = boundCode(store, user);
            JsonObject door = door(store, code, str(p, "DoorNumber"));
            if (!mayOpen(door, code)) {
                throw fail("您没有该门禁的开门权限");
            }
            // The client code's authorisations not yet confirmed as written to the door.
            JsonArray pool = new JsonArray();
            if (door.has("AuthPool")) {
                for (JsonElement e : door.getAsJsonArray("AuthPool")) {
                    JsonObject auth = e.getAsJsonObject();
                    if (auth.get("ClientCode").getAsString().equals(code.get("ClientCode").getAsString())
                            && !(auth.has("Confirmed") && auth.get("Confirmed").getAsBoolean())) {
                        JsonObject item = auth.deepCopy();
                        item.remove("ClientCode");
                        pool.add(item);
                    }
                }
            }
            JsonObject reply = ok();
            reply.addProperty("PwdType", pool.size() == 0 ? 0 : 1);
            reply.addProperty("ServerTime", new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
            reply.add("AuthPoolList", pool);
            return reply;
        });
        server.add("AuthConfirm", p -> {
            JsonObject user = store.user(p);
            JsonObject door = door(store, boundCode(store, user), str(p, "DoorNumber"));
            JsonArray guids = p.getAsJsonArray("AuthPoolList");
            int confirmed = 0;
            for (JsonElement e : door.has("AuthPool") ? door.getAsJsonArray("AuthPool") : new JsonArray()) {
                JsonObject auth = e.getAsJsonObject();
                for (JsonElement g : guids) {
                    if (auth.get("Guid").getAsString().equals(g.getAsString())) {
                        auth.addProperty("Confirmed", true);
                        confirmed++;
                    }
                }
            }
            if (confirmed == 0) {
                throw fail("授权不存在");
            }
            return ok();
        });
        server.add("ScanOpenDoor", p -> {
            JsonObject user = store.user(p);
            JsonObject code = boundCode(store, user);
            JsonObject door = door(store, code, str(p, "DoorNumber"));
            // The code the door shows names its own address; a code of another device is refused.
            if (!door.has("IPAddress") || !door.get("IPAddress").getAsString().equals(str(p, "IPAddress"))
                    || !door.get("Port").getAsString().equals(str(p, "Port")) || str(p, "CodeTime").isEmpty()) {
                throw fail("二维码无效");
            }
            if (!mayOpen(door, code)) {
                throw fail("您没有该门禁的开门权限");
            }
            door.addProperty("ScanOpens", (door.has("ScanOpens") ? door.get("ScanOpens").getAsInt() : 0) + 1);
            return ok();
        });
        server.add("CreateQRCode", p -> {
            JsonObject user = store.user(p);
            JsonObject code = boundCode(store, user);
            // A fresh code each call (the page renews it every 10 s); the user's latest one is what the doors accept.
            String qr = "JZQR-" + code.get("ClientCode").getAsString() + "-" + store.newId() + "-"
                    + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            JsonObject kept = store.find("doorQRCodes", "UserId", user.get("UserId").getAsString());
            if (kept == null) {
                kept = new JsonObject();
                kept.add("UserId", user.get("UserId"));
                store.list("doorQRCodes").add(kept);
            }
            kept.addProperty("QRCode", qr);
            JsonObject reply = ok();
            reply.addProperty("QRCode", qr);
            return reply;
        });
        server.add("GetDoorFace", p -> {
            JsonObject user = store.user(p);
            JsonObject face = store.find("doorFaces", "UserId", user.get("UserId").getAsString());
            if (face == null) {
                throw fail("您还未注册人脸");
            }
            // The page decodes Face as Base64 picture data.
            JsonObject reply = ok();
            reply.add("Face", face.get("Face"));
            return reply;
        });
        server.add("RegDoorFace", p -> {
            JsonObject user = store.user(p);
            byte[] picture;
            try {
                picture = java.util.Base64.getMimeDecoder().decode(str(p, "Face"));
            } catch (IllegalArgumentException e) {
                picture = new byte[0];
            }
            if (picture.length == 0 || !isPicture(picture)) {
                throw fail("人脸图片无效");
            }
            if (str(p, "Extention").isEmpty()) {
                throw fail("图片格式不能为空");
            }
            JsonObject face = store.find("doorFaces", "UserId", user.get("UserId").getAsString());
            if (face == null) {
                face = new JsonObject();
                face.add("UserId", user.get("UserId"));
                store.list("doorFaces").add(face);
            }
            face.addProperty("Face", java.util.Base64.getEncoder().encodeToString(picture));
            face.addProperty("Extention", str(p, "Extention"));
            return ok();
        });
        server.add("GetOpenDoorRecordsList", p -> {
            JsonObject user = store.user(p);
            int maxId = (int) Double.parseDouble(str(p, "MaxId").isEmpty() ? "0" : str(p, "MaxId"));
            // Newest first; MaxId is the cursor: the next page holds the records older than it (0 = from the newest).
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : store.list("doorOpens")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("UserId").getAsString().equals(user.get("UserId").getAsString())) {
                    mine.add(r);
                }
            }
            mine.sort((a, b) -> b.get("Id").getAsInt() - a.get("Id").getAsInt());
            JsonArray page = new JsonArray();
            int older = 0;
            for (JsonObject r : mine) {
                if (maxId != 0 && r.get("Id").getAsInt() >= maxId) {
                    continue;
                }
                if (page.size() == PAGE_SIZE) {
                    older++;
                    continue;
                }
                JsonObject row = new JsonObject();
                row.add("Id", r.get("Id"));
                row.add("DoorNumber", r.get("DoorNumber"));
                row.add("OpenDoorTime", r.get("OpenDoorTime"));
                row.add("OpenDoorType", r.get("OpenDoorType"));
                row.add("ConnectType", r.get("ConnectType"));
                page.add(row);
            }
            JsonObject reply = ok();
            reply.addProperty("Total", mine.size());
            reply.addProperty("MaxId", older == 0 ? 0 : page.get(page.size() - 1).getAsJsonObject().get("Id").getAsInt());
            reply.add("RecordsList", page);
            return reply;
        });
    }

    /** The user's current client code; doors need one. */
    static JsonObject boundCode(Store store, JsonObject user) {
        JsonObject code = StartMethods.currentCode(store, user);
        if (code == null) {
            throw fail("请先绑定客户号");
        }
        return code;
    }

    /** The doors of the client code's community, in seed order. */
    static List<JsonObject> doors(Store store, JsonObject code) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.list("doors")) {
            JsonObject door = e.getAsJsonObject();
            if (door.get("CommunityID").getAsString().equals(code.get("CommunityID").getAsString())) {
                list.add(door);
            }
        }
        return list;
    }

    static JsonObject door(Store store, JsonObject code, String number) {
        for (JsonObject door : doors(store, code)) {
            if (door.get("DoorNumber").getAsString().equals(number)) {
                return door;
            }
        }
        throw fail("门禁不存在");
    }

    /** Whether the door lets the client code's person in. */
    static boolean mayOpen(JsonObject door, JsonObject code) {
        for (JsonElement c : door.getAsJsonArray("ClientCodes")) {
            if (c.getAsString().equals(code.get("ClientCode").getAsString())) {
                return true;
            }
        }
        return false;
    }

    static boolean listening(Store store, JsonObject user, JsonObject door) {
        for (JsonElement e : store.list("doorListen")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("UserId").getAsString().equals(user.get("UserId").getAsString())
                    && s.get("DoorNumber").getAsString().equals(door.get("DoorNumber").getAsString())) {
                return s.get("IsListen").getAsBoolean();
            }
        }
        return false;
    }

    /** PNG, JPEG, GIF or BMP by the file's first bytes. */
    static boolean isPicture(byte[] b) {
        return b.length > 4 && ((b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
                || (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) || (b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
                || (b[0] == 'B' && b[1] == 'M'));
    }

    static void addRecord(Store store, JsonObject user, JsonObject record) {
        record.addProperty("Id", store.newId());
        record.add("UserId", user.get("UserId"));
        store.list("doorOpens").add(record);
    }
}

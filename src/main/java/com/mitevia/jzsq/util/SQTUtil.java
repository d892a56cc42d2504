/*
 * Turns JSON text from the server into bean objects and lists for the app's screens, and stores
 * the account's key, default community and menu settings. The parsers build a JSONObject from
 * their argument, take one named array or read the top-level object for summary responses, and
 * copy each field into a new bean through opt getters, so absent keys fall back to empty strings,
 * zero, false or NaN. A missing array key makes getJSONArray throw JSONException to the caller,
 * and money fields read as text go through Double.parseDouble and getMoney. Several parsers also
 * write static fields of EstateBean, ParkBean and StaticBean, so running them changes shared state
 * that other screens read. The two parseServiceTypeInfo overloads save the same settings through
 * CommonUtils and SharedUtil and then send one broadcast.
 */
package com.mitevia.jzsq.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mitevia.jzsq.activity.applyhistoryinfo.ApplyInfoBean;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.bean.Accessory;
import com.mitevia.jzsq.bean.ApplyBean;
import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.bean.BoundClientCodeBean;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.bean.CityBean;
import com.mitevia.jzsq.bean.ClientCodeBean;
import com.mitevia.jzsq.bean.ComplaintBean;
import com.mitevia.jzsq.bean.DeliverBean;
import com.mitevia.jzsq.bean.EstateBean;
import com.mitevia.jzsq.bean.FeeBeforeItemBean;
import com.mitevia.jzsq.bean.GoodsBean;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.HouseBean;
import com.mitevia.jzsq.bean.HouseRentBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.OpenDoorBean;
import com.mitevia.jzsq.bean.ParkBean;
import com.mitevia.jzsq.bean.PayBean;
import com.mitevia.jzsq.bean.PayHistoryBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.bean.VisitorPassBean;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from three instance fields, every member is static; the parsers park their working bean
 * and list in the static fields below. A parser assigns a new ArrayList to its static list field
 * at the start of every call and returns that list, so a list handed out by an earlier call is not
 * emptied or changed by a later call to the same method.
 */
public class SQTUtil {
    OutputStream out = null;
    DataOutputStream outStream = null;
    InputStream input = null;
    /**
     * Last area item and area list built by getQuYuList; each call replaces both, and nothing else
     * in this class reads them.
     */
    private static HouseRentBean HouseRent;
    private static List<HouseRentBean> HouseRentList;

    /**
     * Shared by getFeeList and getRoom: whichever of the two ran last decides what listroom and
     * room refer to.
     */
    private static RoomBean room;
    private static List<RoomBean> listroom;
    /**
     * The working slots for the fee-related parsers getPreHistory, getArrearageInfo,
     * getArrearageInfos, getComplaint, getComplaints and getHistory; getPaymentHistory reuses arre
     * for its inner entries but keeps its own list.
     */
    private static ArrearageBean arre;
    private static List<ArrearageBean> listarre;
    /**
     * Shared by the four parking parsers, so listpark always holds the result of the most recent
     * one.
     */
    private static ParkBean park;
    private static List<ParkBean> listpark;
    private static DeliverBean deliver;
    private static List<DeliverBean> deliverList;
    private static CityBean city;
    private static List<CityBean> listcity;
    private static List<ComplaintBean> listcomp;
    private static ComplaintBean comp;
    /**
     * Used only by getRoomList, kept apart from room and listroom so that method does not disturb
     * getRoom's slots.
     */
    private static RoomBean roomInfo;
    private static List<RoomBean> roomList;
    /**
     * Used only by getRooms, which keeps its own placeholder handling apart from getRoom.
     */
    private static RoomBean rooms;
    private static List<RoomBean> listrooms;
    private static List<ClientCodeBean> clientList;
    private static ClientCodeBean client;
    private static HomeBean homeInfo;
    private static List<HomeBean> homeList;
    private static List<OpenDoorBean> listOpenDoor;
    private static OpenDoorBean OpenDoor;
    private static List<VisitorPassBean> listVisitorPass;
    private static VisitorPassBean visitorPass;
    private static ApplyInfoBean applyinfo;
    private static List<ApplyInfoBean> listapplyinfo;
    private static ApplyBean apply;
    private static List<ApplyBean> listapply;
    private static HouseBean house;
    private static List<HouseBean> houseList;
    /**
     * Unlike the other slots this field is package-private, so classes in the same package can
     * read the list built by the latest getPaymentInfo call.
     */
    static List<FeeBeforeItemBean> payInfolist;
    private static List<PayHistoryBean> payHistorylist;

    /**
     * Parses a login-style response string. It saves the door key prefix and default community
     * when present, stores the raw FunctionMenus text, then unpacks that text as a second JSON
     * object and saves each sub-menu before broadcasting.
     */
    public static void parseServiceTypeInfo(Context context, String str) {
        // A null response does nothing at all: no settings are written and no broadcast goes out.
        if (str != null) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String functionMenus = jsonObject.optString("FunctionMenus");
                String clientCode = jsonObject.optString("ClientCode");
                // The key is rebuilt only when ClientCode is non-empty; with PeopleType "1" and
                // PeopleID "25" it becomes "-b&-1-25-". Without a ClientCode the earlier
                // StaticBean.EKey and stored key stay as they were.
                if (!TextUtils.isEmpty(clientCode)) {
                    StaticBean.EKey = "-b&-" + jsonObject.optString("PeopleType") +
                            "-" + jsonObject.optString("PeopleID") + "-";
                    CommonUtils.setBleEKeyString(context, StaticBean.EKey);
                }
                // optInt returns 0 for a missing or non-numeric CommunityID, so a response without
                // an id or without a name leaves the saved default community untouched.
                if (jsonObject.optInt("CommunityID") != 0 && !TextUtils.isEmpty(jsonObject.optString("CommunityName"))) {
                    IdNameBean bean = new IdNameBean(jsonObject.optInt("CommunityID"), jsonObject.optString("CommunityName"));
                    CommonUtils.setDefaultCommunityInfo(context, bean);
                }
                // The whole FunctionMenus text is stored before it is parsed, so it is saved even
                // if the sub-menu parse below fails.
                SharedUtil.setSharedServiceType(context, functionMenus);

                // FunctionMenus is itself a JSON object encoded as a string. If the key is
                // missing, optString gives "" and this constructor throws; the catch below then
                // skips every sub-menu and the broadcast, while the key, community and raw text
                // saved above remain.
                JSONObject json = new JSONObject(functionMenus);
                // Each sub-menu is saved as text; a sub-menu key absent from FunctionMenus is
                // stored as an empty string, replacing any earlier value.
                SharedUtil.setSharedQuickMenu(context, json.optString("QuickMenu"));
                SharedUtil.setDoorMenu(context, json.optString("DoorMenu"));
                SharedUtil.setSharedPaymentMenu(context, json.optString("PropertyPaymentMenu"));
                SharedUtil.setSharedPropertyServiceMenu(context, json.optString("PropertyServiceMenu"));
                SharedUtil.setSharedParkServiceMenu(context, json.optString("ParkServiceMenu"));
                SharedUtil.setSharedCenterMenu(context, json.optString("CenterMenu"));
                // RecordUrls is saved only by this overload; the bean overload below leaves the
                // stored value unchanged.
                SharedUtil.setSharedRecordUrls(context, json.optString("RecordUrls"));
                SharedUtil.setSharedCenterMenuFirstDisplay(context, json.optString("CenterMenuFirstDisplay"));
                SharedUtil.setSharedOneTouchMenu(context, json.optString("OneTouchMenu"));
                SharedUtil.setSharedSearchTag(context, json.optString("SearchTag"));
                // The broadcast follows the last write, so a receiver that reads SharedUtil on
                // this action sees the new menus; its action string has to match the one receivers
                // register for.
                context.sendBroadcast(new Intent("service_type_changed"));
            } catch (JSONException e) {
                // JSON errors are only printed, not rethrown, so the caller cannot tell whether
                // the menus were saved.
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析绑定房间返回的功能菜单数据
     */
    public static void parseServiceTypeInfo(Context context, BoundClientCodeBean info) {
        // Same steps as the string overload, taken from an already deserialized bean; a null bean
        // does nothing. The menus bean is read without a null check.
        if (info != null) {
            if (!TextUtils.isEmpty(info.getClientCode())) {
                // Same key format as the string overload: PeopleType and PeopleID between dashes
                // after the "-b&-" prefix.
                StaticBean.EKey = "-b&-" + info.getPeopleType() + "-" + info.getPeopleID() + "-";
                CommonUtils.setBleEKeyString(context, StaticBean.EKey);
            }
            // getCommunityID of 0 or an empty name keeps the previously saved default community.
            if (info.getCommunityID() != 0 && !TextUtils.isEmpty(info.getCommunityName())) {
                IdNameBean bean = new IdNameBean(info.getCommunityID(), info.getCommunityName());
                CommonUtils.setDefaultCommunityInfo(context, bean);
            }
            BoundClientCodeBean.FunctionMenusBean menus = info.getFunctionMenus();
            // Stores the text form of the menus bean where the string overload stores the raw
            // FunctionMenus JSON, so what getSharedServiceType later returns depends on that
            // bean's toString.
            SharedUtil.setSharedServiceType(context, menus.toString());
            SharedUtil.setSharedQuickMenu(context, menus.getQuickMenu());
            SharedUtil.setDoorMenu(context, menus.getDoorMenu());
            SharedUtil.setSharedPaymentMenu(context, menus.getPropertyPaymentMenu());
            SharedUtil.setSharedPropertyServiceMenu(context, menus.getPropertyServiceMenu());
            SharedUtil.setSharedParkServiceMenu(context, menus.getParkServiceMenu());
            SharedUtil.setSharedCenterMenu(context, menus.getCenterMenu());
            SharedUtil.setSharedCenterMenuFirstDisplay(context, menus.getCenterMenuFirstDisplay());
            SharedUtil.setSharedOneTouchMenu(context, menus.getOneTouchMenu());
            SharedUtil.setSharedSearchTag(context, menus.getSearchTag());
            // Same action string as the string overload, so receivers cannot tell which path saved
            // the menus.
            context.sendBroadcast(new Intent("service_type_changed"));
        }

    }

    /**
     * Reads the BindCars array from the top-level object; a response without that array throws
     * JSONException. IsLock defaults to false when absent, so a car is shown as unlocked unless
     * the server says otherwise.
     */
    public static List<CarBean> getCarList(String args) throws JSONException {
        List<CarBean> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(args);
        JSONArray jsonArray = jsonObject.getJSONArray("BindCars");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            CarBean info = new CarBean();
            info.setCarId(object.optInt("CarID"));
            info.setCarNum(object.optString("CarNum"));
            info.setCarLocked(object.optBoolean("IsLock"));
            list.add(info);
        }
        return list;
    }

    /**
     * 根据车牌号或卡号获取车辆列表
     */
    public static List<CarBean> getMonthCardListByCarNumOrCardNo(String args) throws JSONException {
        // Reads MonthCardList with lower-camel keys (id, cardNo, carNo, parkName), while
        // getMonthCardList reads the same array name with ID, CardNo, CarNo; feeding one method
        // the other's response leaves every field at its default. Here the park name goes into the
        // parking-lot field, not parkName.
        List<CarBean> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(args);
        JSONArray jsonArray = jsonObject.getJSONArray("MonthCardList");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            CarBean bean = new CarBean();
            bean.setCarId(object.optInt("id"));
            bean.setCardNo(object.optString("cardNo"));
            bean.setCarNum(object.optString("carNo"));
            bean.setCarParkingLot(object.optString("parkName"));
            list.add(bean);
        }
        return list;
    }

    /**
     * 停车缴费车辆列表
     */
    public static List<CarBean> getMonthCardList(String args) throws JSONException {
        // Parses the parking-fee car list; LimitedTime is kept as the card end time text exactly
        // as sent, with no date parsing.
        List<CarBean> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(args);
        JSONArray jsonArray = jsonObject.getJSONArray("MonthCardList");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            CarBean bean = new CarBean();
            bean.setCarId(object.optInt("ID"));
            bean.setCardNo(object.optString("CardNo"));
            bean.setCarNum(object.optString("CarNo"));
            bean.setCarEndTime(object.optString("LimitedTime"));
            bean.setParkName(object.optString("parkName"));
            list.add(bean);
        }
        return list;
    }

    /**
     * Parses fee items for the estate payment screen and, as a side effect, refreshes the static
     * EstateBean reason, canpay and IsShowStartDate values. getJSONArray runs before those writes,
     * so a response without Items throws and leaves the static flags untouched; a null response
     * returns an empty list and also leaves them as they were.
     */
    public static List<RoomBean> getFeeList(String args) throws JSONException {
        listroom = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("Items");
            EstateBean.reason = json.optString("Reason");
            EstateBean.canpay = json.optBoolean("CanPay");
            EstateBean.IsShowStartDate = json.optBoolean("IsShowStartDate");
            if (listroom.size() > 0) {
                listroom.clear();
            }
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                room = new RoomBean();
                room.setFeeid(jso.optString("Id"));
                room.setFeename(jso.optString("Name"));
                // ReadOnly counts as true only when its text is exactly "true" or "True"; a JSON
                // boolean true also reads as "true". Values like "TRUE" or "1" leave readOnly at
                // the bean's default.
                if (!TextUtils.isEmpty(jso.optString("ReadOnly"))) {
                    if (jso.optString("ReadOnly").equals("true") || jso.optString("ReadOnly").equals("True")) {
                        room.setReadOnly(true);
                    }
                }
                listroom.add(room);
            }
        }
        return listroom;
    }

    /**
     * Parses the PaidList array of a paid-fee history. Amount is read as text and parsed, so a
     * missing or empty Amount throws an unchecked NumberFormatException that escapes this method
     * in addition to the declared JSONException.
     */
    public static List<ArrearageBean> getPreHistory(String args) throws JSONException {
        listarre = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("PaidList");
            if (listarre.size() > 0) {
                listarre.clear();
            }
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                arre = new ArrearageBean();
                arre.setBillNo(jso.optString("BillNo"));
                arre.setHouse(jso.optString("House"));
                arre.setTollItem(jso.optString("TollItem"));
                arre.setShouldDate(jso.optString("ShouldDate"));
                arre.setDate(jso.optString("Date"));
                arre.setCalcDate(jso.optString("CalcDate"));
                // Through getMoney an Amount of "150" becomes "150" and "99.5" becomes "99.50".
                arre.setAmount(getMoney(Double.parseDouble(jso.optString("Amount"))));
                // ActualAmount is stored as a raw double rather than formatted text; when the key
                // is missing optDouble yields NaN.
                arre.setTotalAmount(jso.optDouble("ActualAmount"));
                arre.setType(jso.optString("Type"));
                arre.setSettleType(jso.optString("SettleType"));
                listarre.add(arre);
            }
        }
        return listarre;
    }

    /**
     * Parses the Payments array; each field is read with opt getters, so missing keys give 0, an
     * empty string or NaN and never throw. Number is stored as the bill number and State as the
     * pay status.
     */
    public static List<PayBean> getPayBillList(String args) throws JSONException {
        List<PayBean> list = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonArray = json.getJSONArray("Payments");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jso = jsonArray.getJSONObject(i);
                PayBean bean = new PayBean();
                bean.setPaymentNo(jso.optInt("PaymentId"));
                bean.setBillNo(jso.optString("Number"));
                bean.setCreateTime(jso.optString("CreateTime"));
                bean.setPayAmount(jso.optDouble("Amount"));
                bean.setPayType(jso.optInt("Type"));
                bean.setPayStatus(jso.optInt("State"));
                bean.setPayTime(jso.optString("PayTime"));
                bean.setUseIntegral(jso.optInt("UseIntegral"));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Parses market listings from Items. PictureID is stored as the accessory id, Fineness as the
     * new-level text and Visitors as the browse count; Price becomes NaN when absent.
     */
    public static List<GoodsBean> getGoodsList(String args) throws JSONException {
        List<GoodsBean> dataList = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonArray = json.getJSONArray("Items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jso = jsonArray.getJSONObject(i);
                GoodsBean data = new GoodsBean();
                data.setGoodsId(jso.optInt("ID"));
                data.setInfoCategory(jso.optString("MarketType"));
                data.setPrice(jso.optDouble("Price"));
                data.setGoodsTitle(jso.optString("Title"));
                data.setDescribe(jso.optString("Description"));
                data.setPublishTime(jso.optString("PublishTime"));
                data.setNewLevel(jso.optString("Fineness"));
                data.setAccessoryId(jso.optInt("PictureID"));
                data.setCheckStatus(jso.optInt("Checked"));
                data.setDealStatus(jso.optInt("Status"));
                data.setLinkMan(jso.optString("LinkMan"));
                data.setLinkPhone(jso.optString("PhoneNum"));
                data.setGoodsCategory(jso.optString("CategoryName"));
                data.setBrowserPerson(jso.optInt("Visitors"));
                data.setCommunityName(jso.optString("CommunityName"));

                dataList.add(data);
            }
        }
        return dataList;
    }

    /**
     * Turns each Items entry into an id and name pair; a null response gives an empty list.
     */
    public static List<IdNameBean> getIdNameList(String args) throws JSONException {
        List<IdNameBean> dataList = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonArray = json.getJSONArray("Items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jso = jsonArray.getJSONObject(i);
                IdNameBean data = new IdNameBean();
                data.setId(jso.optInt("ID"));
                data.setName(jso.optString("Name"));

                dataList.add(data);
            }
        }
        return dataList;
    }

    /**
     * Builds banner entries from Items. Every exception is caught, so the caller always gets a
     * list: entries added before a failure stay in it, and a failure on the outer object gives an
     * empty list.
     */
    public static List<ADInfo> getAdUrlList(String args, int accessoryId) {
        List<ADInfo> list = new ArrayList<>();
        if (args != null) {
            try {
                JSONObject json = new JSONObject(args);
                JSONArray jsonArray = json.getJSONArray("Items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jso = jsonArray.getJSONObject(i);
                    ADInfo data = new ADInfo();
                    data.setUrl(jso.optString("ImgUrl"));
                    // The content text gets a fixed label and the item's index appended, so the
                    // third item with content "Sale" ends with the label followed by "2".
                    data.setContent(jso.optString("Content") + "图片-->" + i);
                    data.setPictureId(jso.optInt("PictureID"));
                    // All entries share the accessoryId passed in by the caller rather than one
                    // read from the item.
                    data.setAccessoryId(accessoryId);

                    list.add(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * Returns id and name pairs for one level of the region picker chosen by type: 0 reads Citys,
     * 1 Areas and 2 Communitys. The chosen array must exist, otherwise getJSONArray throws.
     */
    public static List<HouseRentBean> getQuYuList(String args, int type) throws JSONException {
        HouseRentList = new ArrayList<>();
        if (args != null) {
            JSONObject jso = new JSONObject(args);
            // Starting from an empty array means a type outside 0 to 2 skips every case and yields
            // an empty list instead of an error.
            JSONArray jos = new JSONArray();
            switch (type) {
                case 0:
                    jos = jso.getJSONArray("Citys");
                    break;
                case 1:
                    jos = jso.getJSONArray("Areas");
                    break;
                case 2:
                    jos = jso.getJSONArray("Communitys");
                    break;
            }
            for (int i = 0; i < jos.length(); i++) {
                JSONObject job = jos.getJSONObject(i);
                HouseRent = new HouseRentBean();
                HouseRent.setId(job.optInt("Id"));
                HouseRent.setName(job.optString("Name"));
                HouseRentList.add(HouseRent);
            }
        }
        return HouseRentList;
    }


    /**
     * Reads a single listing from the top-level object, with the same key-to-field mapping as
     * getGoodsList apart from PictureUrl-style image fields; missing keys give defaults.
     */
    public static GoodsBean getGoodsDetail(String args) throws JSONException {
        JSONObject json = new JSONObject(args);
        GoodsBean data = new GoodsBean();

        data.setGoodsId(json.optInt("ID"));
        data.setInfoCategory(json.optString("MarketType"));
        data.setLinkMan(json.optString("LinkMan"));
        data.setPublishTime(json.optString("PublishTime"));
        data.setCommunityName(json.optString("CommunityName"));
        data.setBrowserPerson(json.optInt("Visitors"));
        data.setGoodsTitle(json.optString("Title"));
        data.setDescribe(json.optString("Description"));
        data.setPrice(json.optDouble("Price"));
        data.setNewLevel(json.optString("Fineness"));
        data.setGoodsCategory(json.optString("CategoryName"));
        data.setLinkPhone(json.optString("PhoneNum"));
        data.setCheckStatus(json.optInt("Checked"));
        data.setDealStatus(json.optInt("Status"));
        data.setAccessoryId(json.optInt("PictureID"));

        return data;
    }


    /**
     * Builds one house detail from the top-level object and also stores it in the static house
     * slot. The flag picks which keys are read: rental details read RentStyle, Rent and RentType,
     * sale details read CommunityName, UPrice, TPrice, Year and Address.
     */
    public static HouseBean getHouseRnetDetail(String args, boolean isRentInfo) throws JSONException {
        JSONObject json = new JSONObject(args);

        house = new HouseBean();
        house.setHouseId(json.optInt("ID"));
        house.setPictureId(json.optInt("PictureID"));
        house.setHouseType(json.optInt("RoomType"));
        house.setHouseArea(json.optInt("RoomArea"));
        house.setHouseFloor(json.optString("Floor"));
        house.setHouseDecoration(json.optString("Decoration"));
        house.setHouseDirection(json.optString("Orientation"));
        house.setPhoneNumber(json.optString("PhoneNum"));
        house.setHouseDescribe(json.optString("Remarks"));
        if (isRentInfo) {
            house.setRentWay(json.optString("RentStyle"));
            // For rentals the monthly rent is read as an int, so a fractional value is cut off by
            // optInt.
            house.setRentPrice(json.optInt("Rent"));
            house.setDepositType(json.optString("RentType"));
        } else {
            house.setCommunityName(json.optString("CommunityName"));
            // For sales the unit price UPrice goes into the same rentPrice field the rental branch
            // uses for rent, so readers of that field must check which kind of detail they hold.
            house.setRentPrice(json.optInt("UPrice"));
            house.setTotalPrice(json.optInt("TPrice"));
            house.setHouseYear(json.optString("Year"));
            house.setHouseAddr(json.optString("Address"));
        }

        return house;
    }

    /**
     * Parses house listings from Items and marks every bean with the flag so later screens know
     * which branch filled it. Rentals read RentType, Rent and RentStyle, sales read TotalPrice and
     * AreaName; the list uses TotalPrice where the detail parser reads TPrice.
     */
    public static List<HouseBean> getHouseList(String args, boolean isRentInfo) throws JSONException {
        houseList = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonArray = json.getJSONArray("Items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jso = jsonArray.getJSONObject(i);
                house = new HouseBean();
                house.setHouseId(jso.optInt("ID"));
                house.setPictureUrl(jso.optString("PictureUrl"));
                house.setCommunityName(jso.optString("CommunityName"));
                house.setHouseArea(jso.optInt("RoomArea"));
                house.setHouseType(jso.optInt("RoomType"));
                house.setRecommend(jso.optBoolean("IsTop"));
                house.setHouseRentInfo(isRentInfo);
                if (isRentInfo) {
                    house.setDepositType(jso.optString("RentType"));
                    house.setRentPrice(jso.optInt("Rent"));
                    house.setRentWay(jso.optString("RentStyle"));
                } else {
                    house.setTotalPrice(jso.optInt("TotalPrice"));
                    house.setAreaName(jso.optString("AreaName"));
                }
                houseList.add(house);
            }
        }
        return houseList;
    }

    /**
     * Plain room list from the Houses array, with no placeholder entry, unlike getRoom and
     * getRooms.
     */
    public static List<RoomBean> getRoomList(String args) throws JSONException {
        roomList = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonArray = json.getJSONArray("Houses");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jso = jsonArray.getJSONObject(i);
                roomInfo = new RoomBean();
                roomInfo.setRoomid(jso.optString("Id"));
                roomInfo.setRoomname(jso.optString("Name"));
                roomList.add(roomInfo);
            }
        }
        return roomList;
    }

    /**
     * Parses parcel records from Items; ExpressNum becomes the tracking number and Content the
     * parcel type, and IsSigned defaults to false.
     */
    public static List<DeliverBean> getDeliverList(String args) throws JSONException {
        deliverList = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonArray = json.getJSONArray("Items");
            if (deliverList.size() > 0) {
                deliverList.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jso = jsonArray.getJSONObject(i);
                deliver = new DeliverBean();
                deliver.setSigned(jso.optBoolean("IsSigned"));
                deliver.setSignTime(jso.optString("SignTime"));
                deliver.setDeliverNo(jso.optString("ExpressNum"));
                deliver.setDeliverType(jso.optString("Content"));
                deliver.setDeliverReceiver(jso.optString("Receiver"));
                deliver.setDeliverAddress(jso.optString("Address"));
                deliverList.add(deliver);
            }
        }
        return deliverList;
    }

    /**
     * Parses name and phone pairs from Items into client code beans.
     */
    public static List<ClientCodeBean> getClientList(String args) throws JSONException {
        clientList = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonArray = json.getJSONArray("Items");
            if (clientList.size() > 0) {
                clientList.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jso = jsonArray.getJSONObject(i);
                client = new ClientCodeBean();
                client.setName(jso.optString("Name"));
                client.setPhone(jso.optString("Phone"));
                clientList.add(client);
            }
        }
        return clientList;
    }


    /**
     * Parses news or event items from the List array; NewsId becomes the content id, EndTime the
     * signup end and PersonCount stays text.
     */
    public static List<HomeBean> getHomeList(String args) throws JSONException {
        homeList = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonArray = json.getJSONArray("List");
            if (homeList.size() > 0) {
                homeList.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jso = jsonArray.getJSONObject(i);
                homeInfo = new HomeBean();
                homeInfo.setContentID(jso.optInt("NewsId"));
                homeInfo.setHtitle(jso.optString("NewsTitle"));
                //文章简介
                homeInfo.setBriefbontent(jso.optString("BriefContent"));
                homeInfo.sethSignupEndTime(jso.optString("EndTime"));

                homeInfo.setHimg(jso.optString("PicUrl"));
                homeInfo.setHinfo(jso.optString("Content"));
                homeInfo.setHdate(jso.optString("Date"));
                homeInfo.sethSignupPersonNum(jso.optString("PersonCount"));
                homeList.add(homeInfo);
            }
        }
        return homeList;
    }

    /**
     * Parses door-opening records from RecordsList; the open and connect types are int codes that
     * this class passes on without interpreting.
     */
    public static List<OpenDoorBean> getOpenDoorHistoryList(String args) throws JSONException {
        listOpenDoor = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonArray = json.getJSONArray("RecordsList");
            if (listOpenDoor.size() > 0) {
                listOpenDoor.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jso = jsonArray.getJSONObject(i);
                OpenDoor = new OpenDoorBean();
                OpenDoor.setOpenDoorTime(jso.optString("OpenDoorTime"));
                OpenDoor.setOpenDoorType(jso.optInt("OpenDoorType"));
                OpenDoor.setConnectType(jso.optInt("ConnectType"));
                listOpenDoor.add(OpenDoor);
            }
        }
        return listOpenDoor;
    }

    /**
     * Parses visitor passes from Items; HouseName becomes the visited room and CommunityName the
     * area name, and IsCar defaults to false.
     */
    public static List<VisitorPassBean> getVisitorPassList(String args) throws JSONException {
        listVisitorPass = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonArray = json.getJSONArray("Items");
            if (listVisitorPass.size() > 0) {
                listVisitorPass.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jso = jsonArray.getJSONObject(i);
                visitorPass = new VisitorPassBean();
                visitorPass.setId(jso.optInt("ID"));
                visitorPass.setAccessCode(jso.optString("AccessCode"));
                visitorPass.setVisitTime(jso.optString("VisitTime"));
                visitorPass.setVisitRoom(jso.optString("HouseName"));
                visitorPass.setVisitorName(jso.optString("VisitName"));
                visitorPass.setVisitorNum(jso.optInt("VisitNum"));
                visitorPass.setVisitReason(jso.optString("VisitReason"));
                visitorPass.setDrive(jso.optBoolean("IsCar"));
                visitorPass.setCarNo(jso.optString("CarNo"));
                visitorPass.setAreaName(jso.optString("CommunityName"));
                visitorPass.setOwnerName(jso.optString("OwnerName"));
                visitorPass.setContactName(jso.optString("ContactName"));
                visitorPass.setContactPhone(jso.optString("ContactPhone"));

                listVisitorPass.add(visitorPass);
            }
        }
        return listVisitorPass;
    }

    /**
     * Reads the same Citys array as getQuYuList type 0 but keeps ids as strings in CityBean.
     */
    public static List<CityBean> getCity(String args) throws JSONException {
        listcity = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("Citys");
            if (listcity.size() > 0) {
                listcity.clear();
            }
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                city = new CityBean();
                city.setCityid(jso.optString("Id"));
                city.setCityname(jso.optString("Name"));
                listcity.add(city);
            }
        }
        return listcity;
    }

    /**
     * Builds the room picker: a placeholder with id "0" comes first, then one entry per element of
     * Houses, and each entry is mirrored into StaticBean.listroom. The static list is only
     * appended to and trimmed here, so its contents also depend on what it held before the call.
     */
    public static List<RoomBean> getRoom(String args) throws JSONException {
        listroom = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("Houses");
            if (listroom.size() > 0) {
                listroom.clear();
            }
            // The placeholder with id "0" stands for every room at once, so code that reads the
            // selection treats that id as no filter.
            room = new RoomBean();
            room.setRoomid("0");
            room.setRoomname("全部房间");
            listroom.add(room);
            StaticBean.listroom.add(room);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                room = new RoomBean();
                room.setRoomid(jso.optString("Id"));
                room.setRoomname(jso.optString("Name"));
                listroom.add(room);
                StaticBean.listroom.add(room);
            }
        }
        // 只有一个房间时去掉"全部房间"项
        if (listroom.size() > 0 && listroom.size() < 3) {
            listroom.remove(0);
            // Removes index 0 of the static list in step with the local one.
            StaticBean.listroom.remove(0);
        }
        return listroom;
    }

    /**
     * Like getRoom but always keeps the placeholder, even with a single house: one house gives two
     * entries. Entries are appended to StaticBean.listrooms, which this class never clears.
     */
    public static List<RoomBean> getRooms(String args) throws JSONException {
        listrooms = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("Houses");
            if (listrooms.size() > 0) {
                listrooms.clear();
            }
            rooms = new RoomBean();
            rooms.setRoomid("0");
            rooms.setRoomname("全部房间");
            listrooms.add(rooms);
            StaticBean.listrooms.add(rooms);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                rooms = new RoomBean();
                rooms.setRoomid(jso.optString("Id"));
                rooms.setRoomname(jso.optString("Name"));
                listrooms.add(rooms);
                StaticBean.listrooms.add(rooms);
            }
        }
        return listrooms;
    }

    /**
     * Parses unpaid fee lines from LateFees. BaseAmount, Latefee and Amount must parse as numbers
     * or a NumberFormatException escapes; only ReduceLatefee has a fallback.
     */
    public static List<ArrearageBean> getArrearageInfo(String args) throws JSONException {
        listarre = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("LateFees");
            if (listarre.size() > 0) {
                listarre.clear();
            }
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                arre = new ArrearageBean();
                arre.setHouseNumber(jso.optString("HouseNumber"));
                arre.setTollItem(jso.optString("TollItem"));
                arre.setBillNo(jso.optString("BillNo"));
                arre.setBaseAmount(getMoney(Double.parseDouble(jso.optString("BaseAmount"))));
                arre.setLateFee(getMoney(Double.parseDouble(jso.optString("Latefee"))));
                try {
                    // A missing ReduceLatefee yields "", parseDouble throws, and the catch stores
                    // "0" so the line still appears in the list.
                    arre.setReduceLatefee(getMoney(Double.parseDouble(jso.optString("ReduceLatefee"))));
                } catch (Exception e) {
                    arre.setReduceLatefee("0");
                    e.printStackTrace();
                }
                arre.setAmount(getMoney(Double.parseDouble(jso.optString("Amount"))));
                arre.setShouldDate(jso.optString("ShouldDate"));
                arre.setCalcDate(jso.optString("CalcDate"));
                listarre.add(arre);
            }
        }
        return listarre;
    }

    /**
     * Builds a one-element list holding the totals of a fee response from the top-level object.
     * TotalBaseAmount, TotalLatefee and TotalHandlingCharge must parse as numbers; TotalAmount,
     * TotalDiscount and TotalRealAmount are raw doubles that become NaN when missing.
     */
    public static List<ArrearageBean> getArrearageInfos(String args) throws JSONException {
        listarre = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            if (listarre.size() > 0) {
                listarre.clear();
            }
            arre = new ArrearageBean();
            arre.setTotalAmount(json.optDouble("TotalAmount"));
            arre.setTotalBaseAmount(getMoney(Double.parseDouble(json.optString("TotalBaseAmount"))));
            arre.setTotalLateFree(getMoney(Double.parseDouble(json.optString("TotalLatefee"))));
            try {
                // TotalReduceLatefee is kept as the raw text, unlike the other totals, which go
                // through getMoney.
                arre.setTotalReduceLatefee(json.optString("TotalReduceLatefee"));
            } catch (Exception e) {
                arre.setTotalReduceLatefee("0");
                e.printStackTrace();
            }
            arre.setTotalhandlingCharges(getMoney(Double.parseDouble(json.optString("TotalHandlingCharge"))));
            arre.setQuantity(json.optString("Quantity"));
            arre.setCanpay(json.optBoolean("CanPay"));
            arre.setReason(json.optString("Reason"));

            arre.setTotalDiscount(json.optDouble("TotalDiscount"));
            arre.setTotalRealAmount(json.optDouble("TotalRealAmount"));
            arre.setPolyMoneyNum(json.optInt("UseIntegral"));//使用的积分
            arre.setExChangeMoney(json.optDouble("ExchangeTotal"));//抵扣
            arre.setLockedPolyMoneyNum(json.optInt("LockIntegral"));//锁定积分额度
            arre.setUsePolyMoneyPercent(json.optDouble("IntegralLimit"));//可用积分抵单笔缴费金额比例上限
            arre.setCanChooseFeeItem(json.optBoolean("CanChooseFeeItem"));
            arre.setFeeHint(json.optString("FeeHint"));
            // contains searches the whole raw response text, so the key name appearing anywhere,
            // even nested, takes the first branch; optBoolean there still yields false for a
            // missing or non-boolean value.
            if (args.contains("IsPayInOrder")) {
                arre.setIsPayInOrder(json.optBoolean("IsPayInOrder"));
            } else {
                arre.setIsPayInOrder(false);
            }
            if (args.contains("CanMonthPay")) {
                // CanMonthPay and CanYearPay are global flags rewritten on every call with a
                // non-null response; a null response keeps the values from the last call.
                StaticBean.CanMonthPay = json.optBoolean("CanMonthPay");
            } else {
                StaticBean.CanMonthPay = false;
            }
            if (args.contains("CanYearPay")) {
                StaticBean.CanYearPay = json.optBoolean("CanYearPay");
            } else {
                StaticBean.CanYearPay = false;
            }

            // The returned list holds at most one bean, and only for a non-null response.
            listarre.add(arre);
        }
        return listarre;
    }

    /**
     * Parses the Historys array of payment records; PayTotal, HandlingCharges and BaseTotal must
     * be numeric text, and Number goes through setNumgber.
     */
    public static List<ArrearageBean> getComplaint(String args) throws JSONException {
        listarre = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("Historys");
            if (listarre.size() > 0) {
                listarre.clear();
            }
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                arre = new ArrearageBean();
                arre.setNumgber(jso.optString("Number"));
                arre.setPayTotal(getMoney(Double.parseDouble(jso.optString("PayTotal"))));
                arre.setHandlingCharges(getMoney(Double.parseDouble(jso.optString("HandlingCharges"))));
                arre.setBaseTotal(getMoney(Double.parseDouble(jso.optString("BaseTotal"))));
                arre.setPayTime(jso.optString("PayTime"));
                arre.setPayMethod(jso.optString("PayMethod"));
                listarre.add(arre);
            }
        }
        return listarre;
    }

    /**
     * Builds a one-element totals list. An empty object "{}" gives an empty list; a non-empty
     * object without PayTotal throws NumberFormatException from parseDouble.
     */
    public static List<ArrearageBean> getComplaints(String args) throws JSONException {
        listarre = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            if (listarre.size() > 0) {
                listarre.clear();
            }
            if (json.length() > 0) {
                arre = new ArrearageBean();
                arre.setPayTotal(getMoney(Double.parseDouble(json.optString("PayTotal"))));
                arre.setHandlingCharges(getMoney(Double.parseDouble(json.optString("HandlingCharges"))));
                arre.setBaseTotal(getMoney(Double.parseDouble(json.optString("BaseTotal"))));
                listarre.add(arre);
            }
        }
        return listarre;
    }

    //判断指定的Activity是否处于前台
    public static boolean isForeground(Context context, String className) {
        // A missing context or an empty class name counts as not in the foreground, without asking
        // the system.
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, because only its top activity is compared.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            // The match is a substring test on the full class name, so "MainActivity" also matches
            // a class named MainActivityDetail; passing a fully qualified name narrows it.
            if (cpn.getClassName().contains(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses fee history lines from LateFees, the same array name as getArrearageInfo, adding
     * HasPayAmount and PayState as raw text. Amount, Latefee and BaseAmount must be numeric text
     * or a NumberFormatException escapes.
     */
    public static List<ArrearageBean> getHistory(String args) throws JSONException {
        listarre = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("LateFees");
            if (listarre.size() > 0) {
                listarre.clear();
            }
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                arre = new ArrearageBean();
                arre.setBillNo(jso.optString("BillNo"));
                arre.setHouseNumber(jso.optString("HouseNumber"));
                arre.setTollItem(jso.optString("TollItem"));
                arre.setShouldDate(jso.optString("ShouldDate"));
                arre.setCalcDate(jso.optString("CalcDate"));
                arre.setAmount(getMoney(Double.parseDouble(jso.optString("Amount"))));
                arre.setLateFee(getMoney(Double.parseDouble(jso.optString("Latefee"))));
                arre.setBaseAmount(getMoney(Double.parseDouble(jso.optString("BaseAmount"))));
                arre.setHasPayAmount(jso.optString("HasPayAmount"));
                arre.setPayState(jso.optString("PayState"));
                listarre.add(arre);
            }
        }
        return listarre;
    }

    /**
     * Parses ParkingCards and appends every card to StaticBean.listno as well as the returned
     * list; this class never clears listno, so repeated calls keep adding to it.
     */
    public static List<ParkBean> getParkingCards(String args) throws JSONException {
        listpark = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("ParkingCards");
            if (listpark.size() > 0) {
                listpark.clear();
            }
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                park = new ParkBean();
                park.setCardNumber(jso.optString("CardNumber"));
                park.setLicense(jso.optString("License"));
                park.setTollStandard(jso.optString("TollStandard"));
                park.setParkingNum(jso.optString("ParkingNum"));
                park.setLastPaidDate(jso.optString("LastPaidDate"));
                park.setLastExpireCount(jso.optString("LastExpireCount"));
                listpark.add(park);
                StaticBean.listno.add(park);
            }
        }
        return listpark;
    }

    /**
     * Parses toll options from TollItems. The static ParkBean canpay and reason are set only after
     * the array is found, so a response without TollItems leaves them from the previous call. Each
     * option is also appended to StaticBean.listtime.
     */
    public static List<ParkBean> getParkingCardTollList(String args) throws JSONException {
        listpark = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("TollItems");
            ParkBean.canpay = json.optBoolean("CanPay");
            ParkBean.reason = json.optString("Reason");
            if (listpark.size() > 0) {
                listpark.clear();
            }
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                park = new ParkBean();
                park.setMonthCount(jso.optString("MonthCount"));
                park.setCharge(jso.optString("Charge"));
                // Amount, HandlingCharge and TotalAmount all go through getMoney, so 30 becomes
                // "30" and 30.5 becomes "30.50".
                park.setAmount(getMoney(Double.parseDouble(jso.optString("Amount"))));
                park.setHandlingCharge(getMoney(Double.parseDouble(jso.optString("HandlingCharge"))));
                park.setTotalAmount(getMoney(Double.parseDouble(jso.optString("TotalAmount"))));
                listpark.add(park);
                StaticBean.listtime.add(park);
            }
        }
        return listpark;
    }

    /**
     * Parses the History array of parking payments; PayTotal and HandlingCharges are formatted
     * with getMoney, PayState and ProcessState stay raw text.
     */
    public static List<ParkBean> getParkingCardsPayHistory(String args) throws JSONException {
        listpark = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("History");
            if (listpark.size() > 0) {
                listpark.clear();
            }
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                park = new ParkBean();
                park.setPayNumber(jso.optString("PayNumber"));
                park.setCardNumber(jso.optString("CardNumber"));
                park.setPayState(jso.optString("PayState"));
                park.setPayTotal(getMoney(Double.parseDouble(jso.optString("PayTotal"))));
                park.setHandlingCharge(getMoney(Double.parseDouble(jso.optString("HandlingCharges"))));
                park.setProcessState(jso.optString("ProcessState"));
                listpark.add(park);
            }
        }
        return listpark;
    }

    /**
     * Totals for the parking history; unlike the list parser, PayTotal and HandlingCharges are
     * stored as raw text without getMoney. An empty object gives an empty list.
     */
    public static List<ParkBean> getParkingCardsPayHistorys(String args) throws JSONException {
        listpark = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            if (listpark.size() > 0) {
                listpark.clear();
            }
            if (json.length() > 0) {
                park = new ParkBean();
                park.setPayTotal(json.optString("PayTotal"));
                park.setHandlingCharge(json.optString("HandlingCharges"));
                listpark.add(park);
            }
        }
        return listpark;
    }

    /**
     * Parses grouped payment history: each outer PaidList entry becomes one PayHistoryBean
     * carrying its own list of fee lines. Every exception is caught inside, so despite its
     * signature this never throws.
     */
    public static List<PayHistoryBean> getPaymentHistory(String args) throws JSONException {
        payHistorylist = new ArrayList<>();
        if (payHistorylist != null && payHistorylist.size() != 0) {
            payHistorylist.clear();
        }
        if (args != null) {
            try {
                JSONObject object = new JSONObject(args);
                JSONArray jsonArray = object.getJSONArray("PaidList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each outer entry gets a fresh list, so fee lines from one payment never mix
                    // into another.
                    List<ArrearageBean> list = new ArrayList<>();
                    JSONObject json = jsonArray.getJSONObject(i);
                    PayHistoryBean paymentHistory = new PayHistoryBean();
                    paymentHistory.setJnlBillNo(json.optString("JnlBillNo"));
                    paymentHistory.setPayTotal(getMoney(Double.parseDouble(json.optString("PayTotal"))));
                    paymentHistory.setActualTotal(getMoney(Double.parseDouble(json.optString("ActualTotal"))));
                    paymentHistory.setQuantity(json.optInt("Quantity"));

                    // The inner array uses the same key as the outer one and is required: an entry
                    // without it throws into the catch below.
                    JSONArray PaidList = json.getJSONArray("PaidList");
                    for (int j = 0; j < PaidList.length(); j++) {
                        JSONObject jso = PaidList.getJSONObject(j);
                        arre = new ArrearageBean();
                        arre.setBillNo(jso.optString("BillNo"));
                        arre.setHouse(jso.optString("House"));
                        arre.setTollItem(jso.optString("TollItem"));
                        arre.setShouldDate(jso.optString("ShouldDate"));
                        arre.setDate(jso.optString("Date"));
                        arre.setCalcDate(jso.optString("CalcDate"));
                        arre.setAmount(getMoney(Double.parseDouble(jso.optString("Amount"))));
                        arre.setTotalAmount(jso.optDouble("ActualAmount"));
                        arre.setType(jso.optString("Type"));
                        arre.setSettleType(jso.optString("SettleType"));
                        list.add(arre);
                    }
                    paymentHistory.setPaidList(list);
                    payHistorylist.add(paymentHistory);
                }

            } catch (Exception e) {
                // Any failure replaces the result with an empty list, discarding entries parsed
                // earlier: three entries where the third lacks its inner list give an empty
                // result, not two entries.
                payHistorylist = new ArrayList<>();
                e.printStackTrace();
            }
        }
        return payHistorylist;
    }

    /**
     * Parses prepayment balances from Items into FeeBeforeItemBean entries. As in
     * getPaymentHistory, every exception is caught and turns the whole result into an empty list.
     */
    public static List<FeeBeforeItemBean> getPaymentInfo(String args) throws JSONException {
        payInfolist = new ArrayList<>();
        if (payInfolist != null && payInfolist.size() != 0) {
            payInfolist.clear();
        }
        if (args != null) {
            try {
                JSONObject object = new JSONObject(args);
                JSONArray jsonArray = object.getJSONArray("Items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    FeeBeforeItemBean payInfobean = new FeeBeforeItemBean();
                    payInfobean.setTollItemName(json.optString("TollItemName"));
                    payInfobean.setHouseNumber(json.optString("HouseNumber"));
                    // BalanceAmount goes through CommonUtils.getRemainTwoDecimal instead of
                    // getMoney, so its text can differ from amounts formatted elsewhere in this
                    // class.
                    payInfobean.setBalanceAmount(CommonUtils.getRemainTwoDecimal(Double.parseDouble(json.optString("BalanceAmount"))));
                    payInfolist.add(payInfobean);
                }

            } catch (Exception e) {
                payInfolist = new ArrayList<>();
                e.printStackTrace();
            }
        }
        return payInfolist;
    }

    /**
     * Parses service request records from Items, including evaluation scores and optional
     * attachments.
     */
    public static List<ApplyBean> getRequestServiceList(String args) throws JSONException {
        listapply = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("Items");
            if (listapply.size() > 0) {
                listapply.clear();
            }
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                apply = new ApplyBean();

                apply.setHouseNumber(jso.optString("HouseAddress"));
                apply.setTypeName(jso.optString("TypeName"));
                apply.setAppointment(jso.optString("Appointment"));
                // The server marks line breaks with "<br/>", replaced by newlines here and in
                // ResultMsg so text views show separate lines.
                apply.setDescription(jso.optString("Description").replace("<br/>", "\n"));
                apply.setTotalAmount(jso.optString("TotalAmount"));
                apply.setPreparerDate(jso.optString("PreparerDate"));
                apply.setMaterialAmount(jso.optString("MaterialAmount"));
                apply.setWorkAmount(jso.optString("WorkAmount"));
                apply.setState(jso.optString("State"));
                apply.setStartWorkTime(jso.optString("StartWorkTime"));
                apply.setEndWorkTime(jso.optString("EndWorkTime"));
                apply.setEvaluateTime(jso.optString("VisitorDate"));
                // ServiceAttribute, ServiceOnTime and ServiceSatify map to the attitude,
                // efficiency and quality scores; optInt gives 0 when a request has not been rated.
                apply.setServiceAttitude(jso.optInt("ServiceAttribute"));
                apply.setServiceEfficient(jso.optInt("ServiceOnTime"));
                apply.setServiceQuality(jso.optInt("ServiceSatify"));
                apply.setEvaluateContent(jso.optString("VisitorExp"));
                apply.setResultMsg(jso.optString("ResultMsg").replace("<br/>", "\n"));
                apply.setBillno(jso.optString("BillNo"));
                apply.setBillId(jso.optInt("BillId"));
                apply.setServicePerson(jso.optString("ServiceName"));
                apply.setServicePhone(jso.optString("ServicePhone"));

                List<Accessory> accessories = new ArrayList<>();
                // fileItems is optional: optJSONArray returns null when it is absent or not an
                // array, and the loop is skipped.
                JSONArray fileItems = jso.optJSONArray("fileItems");
                if (fileItems != null) {
                    for (int j = 0; j < fileItems.length(); j++) {
                        JSONObject fileObject = fileItems.getJSONObject(j);
                        Accessory accessory = new Accessory();
                        accessory.setFileID(fileObject.optInt("FileID"));
                        accessory.setFileName(fileObject.optString("FileName"));
                        accessory.setFileType(fileObject.optString("FileType"));
                        accessory.setFileSize(fileObject.optInt("FileSize"));
                        accessory.setUpdateTime(fileObject.optString("UpdateTime"));

                        accessories.add(accessory);
                    }
                    // Attachments are set only when the array exists, so a request without
                    // fileItems keeps whatever the bean holds by default rather than an empty
                    // list.
                    apply.setAccessories(accessories);
                }
                listapply.add(apply);
            }
        }
        return listapply;
    }

    /**
     * Parses processing steps from Items; each text field is prefixed with "", which turns the
     * value into a String without changing it.
     */
    public static List<ApplyInfoBean> getApplyInfoList(String args) throws JSONException {
        listapplyinfo = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("Items");
            if (listapplyinfo.size() > 0) {
                listapplyinfo.clear();
            }
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                applyinfo = new ApplyInfoBean();
                applyinfo.setName("" + jso.optString("Name"));
                applyinfo.setDealTime("" + jso.optString("DealTime"));
                applyinfo.setBillId(jso.optInt("BillId"));
                applyinfo.setOpinion("" + jso.optString("Opinion"));
                applyinfo.setTitle("" + jso.optString("Title"));
                listapplyinfo.add(applyinfo);
            }
        }
        return listapplyinfo;
    }

    /**
     * Parses complaint records from Items, with the same "<br/>" to newline replacement, score
     * mapping and optional fileItems handling as getRequestServiceList.
     */
    public static List<ComplaintBean> getComplaintList(String args) throws JSONException {
        listcomp = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("Items");
            if (listcomp.size() > 0) {
                listcomp.clear();
            }
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                comp = new ComplaintBean();
                comp.setComplaintType(jso.optString("ComplaintType"));
                comp.setSubmitDate(jso.optString("SubmitDate"));
                comp.setDescription(jso.optString("Description").replace("<br/>", "\n"));
                comp.setState(jso.optString("State"));
                comp.setResult(jso.optString("Result").replace("<br/>", "\n"));
                comp.setBillNo(jso.optString("BillNo"));
                comp.setServiceAttitude(jso.optInt("ServiceAttribute"));
                comp.setServiceEfficient(jso.optInt("ServiceOnTime"));
                comp.setServiceQuality(jso.optInt("ServiceSatify"));
                comp.setEvaluateContent(jso.optString("VisitorExp"));
                comp.setEvaluateTime(jso.optString("VisitorDate"));

                List<Accessory> accessories = new ArrayList<>();
                JSONArray fileItems = jso.optJSONArray("fileItems");
                if (fileItems != null) {
                    for (int j = 0; j < fileItems.length(); j++) {
                        JSONObject fileObject = fileItems.getJSONObject(j);
                        Accessory accessory = new Accessory();
                        accessory.setFileID(fileObject.optInt("FileID"));
                        accessory.setFileName(fileObject.optString("FileName"));
                        accessory.setFileType(fileObject.optString("FileType"));
                        accessory.setFileSize(fileObject.optInt("FileSize"));
                        accessory.setUpdateTime(fileObject.optString("UpdateTime"));

                        accessories.add(accessory);
                    }
                    comp.setAccessories(accessories);
                }
                listcomp.add(comp);
            }
        }
        return listcomp;
    }

    /**
     * Builds the complaint type picker: a placeholder with id "0" comes first, then one entry per
     * Items element with Name as the label and Number as the id. Each entry is mirrored into
     * StaticBean.listcomp.
     */
    public static List<ComplaintBean> getComplaintTypeList(String args) throws JSONException {
        listcomp = new ArrayList<>();
        if (args != null) {
            JSONObject json = new JSONObject(args);
            JSONArray jsonarray = json.getJSONArray("Items");
            if (listcomp.size() > 0) {
                listcomp.clear();
            }
            comp = new ComplaintBean();
            comp.setComplaintTypeId("0");
            comp.setComplaintType("全部项目");
            listcomp.add(comp);
            StaticBean.listcomp.add(comp);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                comp = new ComplaintBean();
                comp.setComplaintType(jso.optString("Name"));
                comp.setComplaintTypeId(jso.optString("Number"));
                listcomp.add(comp);
                StaticBean.listcomp.add(comp);
            }
        }
        // 只有一个类型时去掉"全部项目"项
        if (listcomp.size() > 0 && listcomp.size() < 3) {
            listcomp.remove(0);
            StaticBean.listcomp.remove(0);
        }
        return listcomp;
    }

    /**
     * Formats an amount as text with two decimals, and drops the decimals entirely when they are
     * zero: 12.5 gives "12.50", 12.0 gives "12".
     */
    public static String getMoney(Double money) {
        String string = "";
        if (money != null) {
            // Locale.US forces a dot as decimal separator, so the parseDouble below can read the
            // text even when the device locale writes "12,50".
            string = String.format(Locale.US, "%.2f", money);
        }
        double v = Double.parseDouble(string);
        // Multiplying the rounded value by 100 and taking the remainder tests for whole amounts:
        // "12.50" gives 1250 % 100 = 50 and keeps two decimals, "12.00" gives 0.
        if (v * 100 % 100 == 0) {
            // Re-formats the original value rather than the rounded text: 12.996 rounds to
            // "13.00", counts as whole, and "%.0f" of 12.996 also gives "13".
            string = String.format("%.0f", money);
        }
        return string;
    }
}

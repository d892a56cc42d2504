/*
 * Drives the app's property-service screens under Robolectric against one in-process backend that
 * is started for the whole class, and checks both what the screens show and what the backend's
 * store holds. Each test signs in again, opens screens through Host, fills fields with type and
 * submits. It waits with Backend.waitFor for replies that arrive asynchronously, then reads the
 * store through last and count while holding the store's lock. The history helper follows the
 * query screen's path into the history list, and rate and seeRating go from a history row to the
 * rating screen and back by activity result. All tests share the same store, so the assertions use
 * counts taken before a step, the newest entries and lower bounds rather than exact totals. Each
 * history look moves a bill one state onward, so the number and order of history calls decide
 * which state a test sees.
 */
package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.lanvezo.activity.R;
import com.lanvezo.view.SelectDialog;
import com.mitevia.jzsq.activity.Apply_Complaint;
import com.mitevia.jzsq.activity.Complaint;
import com.mitevia.jzsq.activity.Complaint_History_Show;
import com.mitevia.jzsq.activity.ConvenientPhoneActivity;
import com.mitevia.jzsq.activity.DeliverListActivity;
import com.mitevia.jzsq.activity.DeliverQueryActivity;
import com.mitevia.jzsq.activity.EvaluateServerActivity;
import com.mitevia.jzsq.activity.PraiseActivity;
import com.mitevia.jzsq.activity.Repairs;
import com.mitevia.jzsq.activity.applyhistoryinfo.Apply_History_Info;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.webservice.WebServiceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/** Property services: repairs, complaints, praise, their history, progress and ratings; phones; parcels. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * Namespace argument for the direct WebServiceUtil.CallWebService calls that some tests make
     * around the screens.
     */
    private static final String NS = "http://tempuri.org/";
    /**
     * Static because JUnit runs the BeforeClass and AfterClass hooks as static methods. Its store
     * outlives single tests, so entries pile up over the whole class.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once before any test; every screen and every direct service call in the class
        // talks to this one backend.
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        // Stops the backend after the last test of the class, pairing with startBackend.
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        // Signs in again before every test, so StaticBean holds a fresh user id and token whatever
        // the previous test did.
        Host.signIn("zhangwei", "123456");
        // Clears the stored click time so the first click of a test is not measured against a
        // click from an earlier test.
        StaticBean.onClickPreTime = 0;
    }

    private static Activity open(Class<? extends Activity> type) {
        // Builds the intent with no extras, so screens that read an extra see none. Tests that
        // need one build their own intent and call Host.launch.
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static String text(View root, int id) {
        // Casts to TextView, so the id must name a TextView or a subclass such as EditText or
        // Button, or a ClassCastException is thrown.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    /**
     * Returns the newest entry of a store list, or null when the list is empty. The deepCopy means
     * later edits by the backend do not change the returned object, and edits to it do not reach
     * the store.
     */
    private static JsonObject last(String list) {
        // Takes the store's monitor so the size read and the get act on the same list for any
        // other code that locks the same object.
        synchronized (server.store) {
            int n = server.store.list(list).size();
            return n == 0 ? null : server.store.list(list).get(n - 1).getAsJsonObject().deepCopy();
        }
    }

    /**
     * Read under the same lock as last. Tests compare a count taken before a step with one taken
     * after it, rather than with a fixed number, because earlier tests leave entries behind.
     */
    private static int count(String list) {
        synchronized (server.store) {
            return server.store.list(list).size();
        }
    }

    /**
     * Formats the current month moved by delta as year and month. Calendar.add carries into the
     * year, so delta -1 in January gives December of the year before.
     */
    private static String month(int delta) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, delta);
        return new SimpleDateFormat("yyyy-MM").format(c.getTime());
    }

    /** The history screen for last month to this month, as Apply_Complaint opens it with the given title. */
    private static ListView history(String title) throws Exception {
        // The type extra picks which history the query screen opens. Both the service history and
        // the complaint history go through this screen.
        Apply_Complaint query = (Apply_Complaint) Host.launch(new Intent(RuntimeEnvironment.getApplication(),
                Apply_Complaint.class).putExtra("type", title));
        // The range runs from last month to this month, so bills made during the test fall inside
        // it whatever the current date.
        type(query, R.id.edtstarttimeac, month(-1));
        type(query, R.id.edtendtimeac, month(0));
        // Passing null as the view is enough for clickOnlineQuerya as it is called here; Host.next
        // then gives the screen it starts.
        query.clickOnlineQuerya(null);
        Activity shown = Host.next();
        ListView list = shown.findViewById(R.id.complaint);
        // The adapter is set only once the reply has loaded, so callers get a list that is already
        // filled.
        Backend.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view each time, so a row read after a reload shows the adapter's
        // current data and not an old view.
        return list.getAdapter().getView(position, null, list);
    }

    /** Rates a finished bill from its history row: five, four and three stars. */
    private static void rate(ListView list, View row) throws Exception {
        // The list's context is the history screen, whose recorded started intents and activity
        // results this method uses.
        Activity history = (Activity) list.getContext();
        row.findViewById(R.id.btnWaitEvaluate).performClick();
        // The rate button starts the rating screen for a result; Host.launch then builds that
        // screen from the recorded intent.
        IntentForResult started = shadowOf(history).getNextStartedActivityForResult();
        EvaluateServerActivity evaluate = (EvaluateServerActivity) Host.launch(started.intent);
        ((RatingBar) evaluate.findViewById(R.id.rbServiceAttitude)).setRating(5);
        ((RatingBar) evaluate.findViewById(R.id.rbServiceEfficient)).setRating(4);
        ((RatingBar) evaluate.findViewById(R.id.rbServiceQuality)).setRating(3);
        // Fills the comment field that seeRating later expects to read back.
        type(evaluate, R.id.etEvaluateContent, "很及时");
        evaluate.findViewById(R.id.laySubmit).performClick();
        // The rating screen finishes itself after a successful submit. Waiting for that makes sure
        // the store holds the rating before the next assertions.
        Backend.waitFor(evaluate::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // Hands the rating screen's result code back to the history screen, as the system would.
        // The callers then wait for the list to reload and show the view-rating label.
        shadowOf(history).receiveResult(started.intent, shadowOf(evaluate).getResultCode(), null);
    }

    /** Opens the rating a bill has and checks it shows the stars given. */
    private static void seeRating(ListView list) {
        Activity history = (Activity) list.getContext();
        // Only row 0 is read, so this fits the service history, where the rated bill is the newest
        // row.
        Button see = row(list, 0).findViewById(R.id.btnWaitEvaluate);
        assertEquals("查看评价", see.getText().toString());
        see.performClick();
        // The same button, once a bill is rated, starts the rating screen again, this time showing
        // the stored values.
        EvaluateServerActivity shown = (EvaluateServerActivity) Host.launch(
                shadowOf(history).getNextStartedActivityForResult().intent);
        // These are the 5, 4 and 3 stars given in rate, read back from the stored bill.
        assertEquals(5f, ((RatingBar) shown.findViewById(R.id.rbServiceAttitude)).getRating(), 0);
        assertEquals(4f, ((RatingBar) shown.findViewById(R.id.rbServiceEfficient)).getRating(), 0);
        assertEquals(3f, ((RatingBar) shown.findViewById(R.id.rbServiceQuality)).getRating(), 0);
        assertEquals("很及时", text(shown.getWindow().getDecorView(), R.id.etEvaluateContent));
        // In view mode the submit control is hidden, so a rating cannot be sent twice from this
        // screen.
        assertEquals(View.GONE, shown.findViewById(R.id.laySubmit).getVisibility());
    }

    @After
    public void repliesLand() throws InterruptedException {
        // Runs after every test so backend work still in flight can finish before the next test
        // signs in.
        Backend.settle();
    }

    @Test
    public void repairWithPhotoShowsInHistoryWithProgressAndIsRated() throws Exception {
        Repairs repairs = (Repairs) open(Repairs.class);
        // The contact name is filled only after the screen's data has loaded. Typing before that
        // could be overwritten, so the test waits for the signed-in user's name.
        Backend.waitFor(() -> "张伟".equals(text(repairs.getWindow().getDecorView(), R.id.edcontactname)));
        type(repairs, R.id.edtstarttime, "2030-01-02 10:00");
        // An empty description: the app's message, nothing stored.
        int before = count("serviceRequests");
        // The description is still empty, so the screen must refuse the request, and the count
        // taken just before stays the same.
        repairs.clickSubmitApply(null);
        Backend.waitFor(() -> "相关信息没有填写完整".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, count("serviceRequests"));

        // A photo taken with the camera, then the request.
        File photo = File.createTempFile("leak", ".jpg");
        // Writes an 8 by 8 RGB JPEG so the photo file is real and not empty, which the FileSize
        // check and the 1k label below rely on.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        CommonUtils.theLarge = photo.getPath();
        // Request code 2 with RESULT_OK and no data intent. The photo path the screen uses comes
        // from CommonUtils.theLarge, set just before.
        shadowOf(repairs).callOnActivityResult(2, Activity.RESULT_OK, null);
        type(repairs, R.id.servicecontent, "厨房水管漏水");
        // Cleared again because the refused submit above stored a click time just before this
        // second click.
        StaticBean.onClickPreTime = 0;
        repairs.clickSubmitApply(null);
        Backend.waitFor(repairs::isFinishing);
        JsonObject stored = last("serviceRequests");
        assertEquals("厨房水管漏水", stored.get("Description").getAsString());
        // No house was picked on the screen, so this is the house the screen chose on its own for
        // the signed-in user; the history row shows the same house as 1栋101.
        assertEquals("1001", stored.get("HouseId").getAsString());
        assertEquals(1, stored.getAsJsonArray("fileItems").size());
        assertTrue(stored.getAsJsonArray("fileItems").get(0).getAsJsonObject().get("FileSize").getAsInt() > 0);
        String billNo = stored.get("BillNo").getAsString();

        // The history: waiting first, with its photo; its progress has the submission.
        ListView list = history("服务申请单");
        View row = row(list, 0);
        assertEquals(billNo, text(row, R.id.tv_billno));
        // The first look shows a waiting bill. It has a photo, so its attachment area is visible,
        // and it has no rating area yet.
        assertEquals("等待受理>", text(row, R.id.txtfustate));
        assertEquals("1栋101", text(row, R.id.txtfroom));
        assertEquals(View.VISIBLE, row.findViewById(R.id.accessories).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.layEvaluate).getVisibility());
        // The next looks: taken up, then done, with the steps in its progress.
        assertEquals("处理中>", text(row(history("服务申请单"), 0), R.id.txtfustate));
        // This is the third look since the bill was made, so it shows the done state. Calling
        // history once more or once less here would change the state asserted.
        list = history("服务申请单");
        row = row(list, 0);
        assertEquals("已完成>", text(row, R.id.txtfustate));
        row.findViewById(R.id.ly_toinfo).performClick();
        Apply_History_Info info = (Apply_History_Info) Host.next();
        ListView steps = info.findViewById(R.id.infolist);
        Backend.waitFor(() -> steps.getAdapter() != null);
        // Three progress steps are expected for a bill that went through waiting, taken up and
        // done.
        assertEquals(3, steps.getAdapter().getCount());
        assertEquals(billNo, text(info.getWindow().getDecorView(), R.id.tv_billno));
        // Its photo, under a kilobyte, shows as 1k.
        ListView photos = (ListView) ((ViewGroup) info.findViewById(R.id.accessories)).getChildAt(0);
        // An 8 by 8 JPEG is only a few hundred bytes, so its size is shown as 1k.
        assertEquals("1k", text(photos.getAdapter().getView(0, null, photos), R.id.tv_fileSize));

        // Rate it: stored on the bill, and the list reloads to show the rating.
        rate(list, row);
        JsonObject rated = last("serviceRequests");
        // The stored values are 0, 1 and 2 for 5, 4 and 3 stars, which is five minus the stars as
        // these assertions expect.
        assertEquals(0, rated.get("ServiceAttribute").getAsInt());
        assertEquals(1, rated.get("ServiceOnTime").getAsInt());
        assertEquals(2, rated.get("ServiceSatify").getAsInt());
        // list was assigned twice above, so the lambda needs this effectively final copy.
        ListView reloaded = list;
        Backend.waitFor(() -> "查看评价".equals(((Button) row(reloaded, 0).findViewById(R.id.btnWaitEvaluate)).getText().toString()));
        seeRating(list);
    }

    @Test
    public void aRecreatedRepairScreenKeepsTheSignInToken() {
        // Read right after signIn; the two screens built below must leave this token as it is.
        String token = StaticBean.UserToken;
        android.os.Bundle saved = new android.os.Bundle();
        // The first screen saves its state into the bundle, and the second is built and restored
        // from that same bundle, as the system does when it recreates a screen.
        org.robolectric.Robolectric.buildActivity(Repairs.class).setup().saveInstanceState(saved);
        org.robolectric.Robolectric.buildActivity(Repairs.class).setup(saved);
        // Checks that the token is not empty, so the equality below cannot pass just because both
        // values are empty.
        assertTrue(!token.isEmpty());
        assertEquals(token, StaticBean.UserToken);
    }

    @Test
    public void anAppointmentDateWithoutZoneOffsetShowsInTheProgress() throws Exception {
        // Makes a bill directly through the service, not through a screen, so the test can give it
        // an appointment that no screen would send.
        String reply = WebServiceUtil.CallWebService(StaticBean.URL, NS, "ApplyPropertyService", new JSONObject()
                .put("userid", StaticBean.USERID).put("UserToken", StaticBean.UserToken).put("HouseId", "1002")
                .put("ServiceTypeName", "在线报修").put("ContactName", "张伟").put("Phone", "13800000001")
                .put("Description", "门锁坏了").toString());
        assertTrue(reply, reply.contains("\"State\":\"true\""));
        String billNo;
        synchronized (server.store) {
            // The stored object is changed in place while the lock is held. last returns a copy,
            // so editing that copy would not reach the store.
            JsonObject bill = server.store.list("serviceRequests").get(count("serviceRequests") - 1).getAsJsonObject();
            // A JSON date as the server sends it, here with no zone offset.
            bill.addProperty("Appointment", "/Date(1893549600000)/");
            billNo = bill.get("BillNo").getAsString();
        }
        View row = row(history("服务申请单"), 0);
        assertEquals(billNo, text(row, R.id.tv_billno));
        row.findViewById(R.id.ly_toinfo).performClick();
        Apply_History_Info info = (Apply_History_Info) Host.next();
        // The test expects the progress screen to show the appointment formatted down to the
        // second. Host.texts gathers the texts shown in the progress screen.
        assertTrue(Host.texts(info.getWindow().getDecorView()).contains("2030-01-02 10:00:00"));
    }

    @Test
    public void ratingRulesAtTheBackend() throws Exception {
        // An unfinished bill cannot be rated; a bill of another user is not found.
        JsonObject bill = new JsonObject();
        // Sent without ServiceTypeName and for house 2001; the test expects the room message in
        // the reply.
        String reply = WebServiceUtil.CallWebService(StaticBean.URL, NS, "ApplyPropertyService", new JSONObject()
                .put("userid", StaticBean.USERID).put("UserToken", StaticBean.UserToken).put("HouseId", "2001")
                .put("ContactName", "张伟").put("Phone", "13800000001").put("Description", "门锁坏了").toString());
        assertTrue(reply, reply.contains("请选择房间"));
        reply = WebServiceUtil.CallWebService(StaticBean.URL, NS, "ApplyPropertyService", new JSONObject()
                .put("userid", StaticBean.USERID).put("UserToken", StaticBean.UserToken).put("HouseId", "1002")
                .put("ServiceTypeName", "在线报修").put("ContactName", "张伟").put("Phone", "13800000001")
                .put("Description", "门锁坏了").toString());
        assertTrue(reply, reply.contains("\"State\":\"true\""));
        String billNo = last("serviceRequests").get("BillNo").getAsString();
        // The bill was just made and has not been moved on by any history look, so rating it must
        // be refused.
        reply = WebServiceUtil.CallWebService(StaticBean.URL, NS, "RequestCallBack", new JSONObject()
                .put("UserID", StaticBean.USERID).put("UserToken", StaticBean.UserToken).put("BillNo", billNo)
                .put("ServiceAttribute", 0).put("ServiceOnTime", 0).put("ServiceSatify", 0).put("VisitorExp", "好").toString());
        assertTrue(reply, reply.contains("单据尚未完成，不能评价"));
        // With a wrong token the reply marks the user as not valid, even though the bill number is
        // real.
        reply = WebServiceUtil.CallWebService(StaticBean.URL, NS, "RequestCallBack", new JSONObject()
                .put("UserID", StaticBean.USERID).put("UserToken", "wrong").put("BillNo", billNo).toString());
        assertTrue(reply, reply.contains("\"IsRightUser\":\"false\""));
        // The history of a range without it does not hold it.
        reply = WebServiceUtil.CallWebService(StaticBean.URL, NS, "GetRequestServiceList", new JSONObject()
                .put("userid", StaticBean.USERID).put("UserToken", StaticBean.UserToken)
                .put("StartDate", "2020-01-01").put("EndDate", "2020-12-31").toString());
        assertTrue(reply, reply.contains("\"Items\":[]"));
    }

    @Test
    public void complaintAndSuggestionShowInHistoryAndAreRated() throws Exception {
        // Type 1 opens the screen for a complaint, and type 2 below opens it for a suggestion. The
        // stored TypeID follows the extra.
        Complaint complaint = (Complaint) Host.launch(new Intent(RuntimeEnvironment.getApplication(), Complaint.class)
                .putExtra("type", "1"));
        Backend.waitFor(() -> "张伟".equals(text(complaint.getWindow().getDecorView(), R.id.edtcompname)));
        type(complaint, R.id.edtcompinfo, "夜间施工噪音太大");
        // The category is asked for.
        complaint.clickSubmit(null);
        Backend.waitFor(() -> "请选择类别".equals(ShadowToast.getTextOfLatestToast()));
        // This radio button chooses the category. Its click, then a click time cleared again, lets
        // the second submit go through.
        complaint.findViewById(R.id.rbFemale).performClick();
        StaticBean.onClickPreTime = 0;
        complaint.clickSubmit(null);
        Backend.waitFor(complaint::isFinishing);
        JsonObject stored = last("complaints");
        assertEquals("1", stored.get("TypeID").getAsString());
        assertEquals("夜间施工噪音太大", stored.get("Description").getAsString());

        Complaint suggestion = (Complaint) Host.launch(new Intent(RuntimeEnvironment.getApplication(), Complaint.class)
                .putExtra("type", "2"));
        Backend.waitFor(() -> "张伟".equals(text(suggestion.getWindow().getDecorView(), R.id.edtcompname)));
        type(suggestion, R.id.edtcompinfo, "建议增加儿童游乐设施");
        suggestion.findViewById(R.id.rbMale).performClick();
        StaticBean.onClickPreTime = 0;
        suggestion.clickSubmit(null);
        Backend.waitFor(suggestion::isFinishing);
        assertEquals("2", last("complaints").get("TypeID").getAsString());

        // The complaint history (newest first), moving on each look until done; then rate the complaint.
        ListView list = history("投诉/建议历史查询");
        // Opening with this title leads to the complaint history screen rather than the service
        // list.
        assertTrue(list.getContext() instanceof Complaint_History_Show);
        // At least 2 rows: the two made just above. Complaints from other tests may be there too.
        assertTrue(list.getAdapter().getCount() >= 2);
        // Row 0 is the suggestion, the newest, and row 1 the complaint before it.
        assertEquals("建议增加儿童游乐设施", text(row(list, 0), R.id.txtcinfo));
        assertEquals("等待受理", text(row(list, 1), R.id.txtcstate));
        // This look is thrown away. It only moves the bills on, so the next look shows the
        // complaint as done.
        history("投诉/建议历史查询");
        list = history("投诉/建议历史查询");
        View row = row(list, 1);
        assertEquals("已完成", text(row, R.id.txtcstate));
        assertEquals("已处理完毕", text(row, R.id.txtcresult));
        rate(list, row);
        synchronized (server.store) {
            // Found by its bill number, not by position, because the suggestion was stored after
            // the complaint.
            JsonObject rated = server.store.find("complaints", "BillNo", stored.get("BillNo").getAsString());
            assertEquals("很及时", rated.get("VisitorExp").getAsString());
            assertEquals(2, rated.get("ServiceSatify").getAsInt());
        }
        // list was assigned twice, so the lambda needs this effectively final copy.
        ListView reloaded = list;
        Backend.waitFor(() -> "查看评价".equals(((Button) row(reloaded, 1).findViewById(R.id.btnWaitEvaluate)).getText().toString()));
    }

    @Test
    public void complaintTypesShowOnlyOnceTheClientCodeChangeLoadsThem() throws Exception {
        // The service tab opens it so: no type to choose, nothing loading.
        Complaint complaint = (Complaint) open(Complaint.class);
        // Opened with no type extra, as from the service tab, so both type pickers stay hidden
        // until a client code is picked.
        assertEquals(View.GONE, complaint.findViewById(R.id.spinner).getVisibility());
        assertEquals(View.GONE, complaint.findViewById(R.id.spinners).getVisibility());
        // The client code picked again from its row: the types load and show.
        complaint.findViewById(R.id.rl_ccode).performClick();
        // Clicking the client-code row opens a SelectDialog; item 0 of its list is picked.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof SelectDialog);
        shadowOf((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(0);
        Backend.waitFor(() -> complaint.findViewById(R.id.spinner).getVisibility() == View.VISIBLE);
        // Only the first picker shows after the load; the second stays hidden.
        assertEquals(View.GONE, complaint.findViewById(R.id.spinners).getVisibility());
    }

    @Test
    public void theComplaintCategoryPickedIsStored() throws Exception {
        Complaint complaint = (Complaint) open(Complaint.class);
        complaint.findViewById(R.id.rl_ccode).performClick();
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof SelectDialog);
        shadowOf((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(0);
        android.widget.Spinner types = complaint.findViewById(R.id.spinner);
        Backend.waitFor(() -> types.getVisibility() == View.VISIBLE);
        // Position 2 holds the sanitation category; it is the one selected and then stored with
        // the complaint prefix.
        assertEquals("环境卫生", types.getAdapter().getItem(2));
        types.setSelection(2);
        // Waits for the contact name so the typed description is not overwritten by data still
        // loading.
        Backend.waitFor(() -> "张伟".equals(text(complaint.getWindow().getDecorView(), R.id.edtcompname)));
        type(complaint, R.id.edtcompinfo, "楼下垃圾桶三天没有清运");
        complaint.findViewById(R.id.rbFemale).performClick();
        StaticBean.onClickPreTime = 0;
        complaint.clickSubmit(null);
        Backend.waitFor(complaint::isFinishing);
        assertEquals("投诉-环境卫生", last("complaints").get("ComplaintType").getAsString());
    }

    @Test
    public void praiseIsStored() throws Exception {
        PraiseActivity praise = (PraiseActivity) open(PraiseActivity.class);
        // No words of praise: the app's message.
        praise.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> "表扬内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        type(praise, R.id.etPraiseContent, "保安李师傅帮忙搬运重物");
        StaticBean.onClickPreTime = 0;
        praise.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(praise::isFinishing);
        JsonObject stored = last("complaints");
        // Praise is stored in the complaints list with TypeID 3, next to complaint 1 and
        // suggestion 2.
        assertEquals("3", stored.get("TypeID").getAsString());
        assertEquals("保安李师傅帮忙搬运重物", stored.get("Description").getAsString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交成功"));
    }

    @Test
    public void convenientPhonesAndContactUsDial() throws Exception {
        // The FormWhichAcivity extra picks the list: ConvenientPhone loads three numbers, and
        // ContactUs below loads one.
        ConvenientPhoneActivity phones = (ConvenientPhoneActivity) Host.launch(new Intent(RuntimeEnvironment.getApplication(),
                ConvenientPhoneActivity.class).putExtra("FormWhichAcivity", "ConvenientPhone"));
        ListView list = phones.findViewById(R.id.lvVistorPassHistory);
        Backend.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Clicking row 1 starts a dial intent with a tel URI, which the application shadow records
        // instead of starting.
        shadowOf(list).performItemClick(1);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("tel:0755-88881234"), dial.getData());

        ConvenientPhoneActivity contact = (ConvenientPhoneActivity) Host.launch(new Intent(RuntimeEnvironment.getApplication(),
                ConvenientPhoneActivity.class).putExtra("FormWhichAcivity", "ContactUs"));
        ListView one = contact.findViewById(R.id.lvVistorPassHistory);
        Backend.waitFor(() -> one.getAdapter() != null);
        assertEquals(1, one.getAdapter().getCount());
    }

    @Test
    public void parcelsSignedAndUnsignedOnBothScreens() throws Exception {
        // Both parcel screens must show the same parcels, so one loop body checks each of them.
        for (Class<? extends Activity> type : new Class[] {DeliverListActivity.class, DeliverQueryActivity.class}) {
            Activity parcels = open(type);
            ListView list = parcels.findViewById(R.id.lvRealList);
            Backend.waitFor(() -> list.getAdapter() != null);
            assertTrue(list.getAdapter().getCount() >= 2);
            // Both rows are joined into one string, so the check passes whichever of the two
            // parcels comes first.
            String shown = String.join("|", Host.texts(row(list, 0))) + "/" + String.join("|", Host.texts(row(list, 1)));
            assertTrue(shown, shown.contains("YT2000000002") && shown.contains("SF1000000001"));
            // The house filter's words are not this list's.
            assertTrue(Collections.disjoint(Host.texts(parcels.getWindow().getDecorView()), Arrays.asList("城市", "户型", "价格")));
        }
    }

    @Test
    public void umbrellaLeaseStartedByIntentSubmitsIntoTheServiceHistory() throws Exception {
        com.mitevia.jzsq.activity.Umbrella_Lease lease = (com.mitevia.jzsq.activity.Umbrella_Lease)
                open(com.mitevia.jzsq.activity.Umbrella_Lease.class);
        Backend.waitFor(() -> "张伟".equals(text(lease.getWindow().getDecorView(), R.id.edcontactname)));
        // These are the unit, count and start and end times a lease needs; the count shows up in
        // the stored description.
        type(lease, R.id.edcontactunitsname, "翠湖花园业委会");
        type(lease, R.id.edtcontactcount, "5");
        type(lease, R.id.edtaddtime, "2030-01-02 09:30");
        type(lease, R.id.edtaddendtime, "2030-01-03 09:30");
        lease.clickSubmitApply(null);
        Backend.waitFor(lease::isFinishing);
        JsonObject stored = last("serviceRequests");
        assertTrue(stored.get("Description").getAsString(), stored.get("Description").getAsString().contains("借租数量:5"));
        // The new lease is the newest service bill, so it is row 0 of the service history.
        assertEquals(stored.get("BillNo").getAsString(), text(row(history("服务申请单"), 0), R.id.tv_billno));
    }

    /** Waits until the screen has its house (from the house list or the room spinner) and the owner's name. */
    private static void ready(Activity screen) throws Exception {
        // Reads the screen's private roomid field by reflection because each screen is typed only
        // as Activity here. A null value means no house is set yet.
        java.lang.reflect.Field room = screen.getClass().getDeclaredField("roomid");
        room.setAccessible(true);
        Backend.waitFor(() -> {
            try {
                return room.get(screen) != null
                        && "张伟".equals(text(screen.getWindow().getDecorView(), R.id.edcontactname));
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so the failure is wrapped in an
                // AssertionError and fails the test.
                throw new AssertionError(e);
            }
        });
    }

    /** Submits a started-by-intent application screen and returns the stored request. */
    private static JsonObject submit(Activity screen) throws Exception {
        // Counted before submitting so the check below finds exactly one new request, whatever
        // earlier tests stored.
        int before = count("serviceRequests");
        StaticBean.onClickPreTime = 0;
        // clickSubmitApply is called by reflection because the screen is typed only as Activity;
        // it throws NoSuchMethodException if the screen has no such public method.
        screen.getClass().getMethod("clickSubmitApply", View.class).invoke(screen, (View) null);
        Backend.waitFor(screen::isFinishing);
        // Exactly one request is stored: a second submit or a refused one would make this fail.
        assertEquals(before + 1, count("serviceRequests"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交成功"));
        return last("serviceRequests");
    }

    @Test
    public void applicationScreensStartedByIntentSubmitIntoTheServiceHistory() throws Exception {
        // Each new bill is put at the front, so the list ends up newest first, the same order as
        // the history rows.
        java.util.List<String> bills = new java.util.ArrayList<>();

        Activity fitment = open(com.mitevia.jzsq.activity.Fitment_Apply.class);
        ready(fitment);
        assertEquals("装修申请", text(fitment.getWindow().getDecorView(), R.id.txtname));
        // The labels and buttons a user reads.
        String shown = String.join("|", Host.texts(fitment.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("联系电话") && shown.contains("预约时间") && shown.contains("提交申请"));
        type(fitment, R.id.edtstarttime, "2030-01-02 10:00");
        type(fitment, R.id.servicecontent, "客厅墙面翻新");
        JsonObject stored = submit(fitment);
        assertEquals("装修申请", stored.get("TypeName").getAsString());
        assertEquals("客厅墙面翻新", stored.get("Description").getAsString());
        // The appointment is stored as typed, in minutes and with no zone.
        assertEquals("2030-01-02 10:00", stored.get("Appointment").getAsString());
        bills.add(0, stored.get("BillNo").getAsString());

        Activity tablet = open(com.mitevia.jzsq.activity.Tablet_Make.class);
        ready(tablet);
        // The loaded client code brings the house list once; the screen does not ask for it again and again.
        assertTrue(Backend.settle());
        // The company names are asked for.
        type(tablet, R.id.servicecontent, "大堂水牌一块");
        // The company names are still empty, so the submit is refused with the screen's message.
        tablet.getClass().getMethod("clickSubmitApply", View.class).invoke(tablet, (View) null);
        Backend.waitFor(() -> "相关信息没有填写完整！".equals(ShadowToast.getTextOfLatestToast()));
        type(tablet, R.id.edcontactcompany_c, "蓝威科技");
        type(tablet, R.id.edtcontactcompany_e, "Lanvezo");
        stored = submit(tablet);
        assertEquals("水牌制作", stored.get("TypeName").getAsString());
        // The Chinese name, the English name and the requirements are joined into one description,
        // one per line.
        assertEquals("公司名称(中):蓝威科技\n公司名称(英):Lanvezo\n制作要求:大堂水牌一块", stored.get("Description").getAsString());
        bills.add(0, stored.get("BillNo").getAsString());

        Activity barrow = open(com.mitevia.jzsq.activity.Barrow_Lease.class);
        ready(barrow);
        type(barrow, R.id.edcontactunitsname, "3栋装修队");
        type(barrow, R.id.edtcontactcount, "2");
        type(barrow, R.id.edtaddtime, "2030-01-02 09:30");
        // Returned before it is lent: refused.
        type(barrow, R.id.edtaddendtime, "2030-01-02 09:00");
        barrow.getClass().getMethod("clickSubmitApply", View.class).invoke(barrow, (View) null);
        Backend.waitFor(() -> "归还日期不能小于等于租借日期！".equals(ShadowToast.getTextOfLatestToast()));
        type(barrow, R.id.edtaddendtime, "2030-01-02 17:00");
        stored = submit(barrow);
        assertEquals("推车租借", stored.get("TypeName").getAsString());
        // The other-requirements line shows 无 because that field was left empty.
        assertEquals("单位名称:3栋装修队\n借租数量:2\n其它要求:无", stored.get("Description").getAsString());
        assertEquals("2030-01-02 09:30", stored.get("StartTime").getAsString());
        assertEquals("2030-01-02 17:00", stored.get("EndTime").getAsString());
        bills.add(0, stored.get("BillNo").getAsString());

        Activity greening = open(com.mitevia.jzsq.activity.Greening_Work.class);
        ready(greening);
        type(greening, R.id.edtstarttime, "2030-01-03 08:00");
        type(greening, R.id.servicecontent, "修剪门前绿篱");
        stored = submit(greening);
        assertEquals("清洁绿化", stored.get("TypeName").getAsString());
        assertEquals("修剪门前绿篱", stored.get("Description").getAsString());
        bills.add(0, stored.get("BillNo").getAsString());

        Activity air = open(com.mitevia.jzsq.activity.Air_Time.class);
        ready(air);
        type(air, R.id.edtaddtime, "2030-01-02 18:00");
        type(air, R.id.edtaddendtime, "2030-01-02 20:30");
        // The overtime is counted as the times are picked.
        assertEquals("2", text(air.getWindow().getDecorView(), R.id.txt_addtime));
        assertEquals("30", text(air.getWindow().getDecorView(), R.id.tvAddMinutes));
        type(air, R.id.servicecontent, "会议室加班");
        stored = submit(air);
        assertEquals("空调加时", stored.get("TypeName").getAsString());
        // The typed content is followed by the total time the screen worked out.
        assertEquals("会议室加班空调加时：合计2小时30分钟", stored.get("ServiceContent").getAsString());
        assertEquals("2030-01-02 20:30", stored.get("EndTime").getAsString());
        bills.add(0, stored.get("BillNo").getAsString());

        Activity goods = open(com.mitevia.jzsq.activity.Goods_Release.class);
        ready(goods);
        type(goods, R.id.edtstarttime, "2030-01-04 15:00");
        type(goods, R.id.edcontactunit, "蓝威科技");
        type(goods, R.id.edtcontactfloor, "1栋");
        type(goods, R.id.servicecontent, "办公桌两张");
        stored = submit(goods);
        assertEquals("物品放行", stored.get("TypeName").getAsString());
        // 不需要电梯 appears although no lift choice was made on the screen, which is the default the
        // test expects.
        assertEquals("单位名称:蓝威科技\n放行楼栋:1栋\n不需要电梯\n物品清单:办公桌两张", stored.get("Description").getAsString());
        bills.add(0, stored.get("BillNo").getAsString());

        // All six in the service history, newest first.
        ListView list = history("服务申请单");
        // Only the first six rows are checked. Older bills from other tests may follow them.
        for (int i = 0; i < bills.size(); i++) {
            assertEquals(bills.get(i), text(row(list, i), R.id.tv_billno));
        }

        // The other screens started by intent: the service page lists the user's rooms ...
        StaticBean.listroom.clear();
        Activity apply = open(com.mitevia.jzsq.activity.Apply.class);
        android.widget.Spinner rooms = apply.findViewById(R.id.rspinner);
        Backend.waitFor(() -> rooms.getAdapter() != null);
        // Entry 0 is the all-rooms choice, and the user's rooms follow from entry 1.
        assertEquals("全部房间", rooms.getAdapter().getItem(0).toString());
        assertEquals("2栋1202", rooms.getAdapter().getItem(2).toString());
        // ... its phone form checks the number ...
        Activity service = open(com.mitevia.jzsq.activity.ServiceApply.class);
        // Five digits are not a valid mobile number, so the screen refuses. A valid number then
        // brings the not-yet-available message.
        type(service, R.id.edtmail, "12345");
        ((com.mitevia.jzsq.activity.ServiceApply) service).clickRetriPwd(null);
        Backend.waitFor(() -> "您输入的手机号码不正确".equals(ShadowToast.getTextOfLatestToast()));
        type(service, R.id.edtmail, "13800000001");
        ((com.mitevia.jzsq.activity.ServiceApply) service).clickRetriPwd(null);
        Backend.waitFor(() -> "此功能正在开发".equals(ShadowToast.getTextOfLatestToast()));
        // ... the convenience grid opens the phone list ...
        Activity convenience = open(com.mitevia.jzsq.activity.BianMinFuWu.class);
        android.widget.GridView grid = convenience.findViewById(R.id.myGridView);
        // Clicks grid item 1 through the view's click path. The started intent must open the phone
        // list with the ConvenientPhone extra.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent phones = shadowOf(convenience).getNextStartedActivity();
        assertEquals(ConvenientPhoneActivity.class.getName(), phones.getComponent().getClassName());
        assertEquals("ConvenientPhone", phones.getStringExtra("FormWhichAcivity"));
        // ... and the order page has its two tabs.
        Activity orders = open(com.mitevia.jzsq.activity.ServerOrderActivity.class);
        android.widget.TabHost tabs = orders.findViewById(R.id.tabhost_as);
        // (Robolectric's TabHost keeps the tabs in its shadow.)
        View recent = shadowOf(shadowOf(tabs).getSpecByTag("one")).getIndicatorAsView();
        View all = shadowOf(shadowOf(tabs).getSpecByTag("two")).getIndicatorAsView();
        assertEquals("近一个月的订单", text(recent, R.id.tv_ts));
        assertEquals("全部订单", text(all, R.id.tv_ts));
        // The order page opens on its first tab, the recent-month orders.
        assertEquals(0, tabs.getCurrentTab());
    }
}

/*
 * Exercises the app's three request routes against a local backend started once for the class.
 * These routes are a direct blocking call through WebServiceUtil.CallWebService, asynchronous
 * WebServiceRequests run by RequestManager whose callbacks bind the JSON reply to a bean, and
 * getServiceResponse, which reports each reply as a Handler message. The asynchronous tests first
 * set the shared static StaticBean.URL from the app's URL string resource. They then collect
 * results in lists filled by callbacks and poll Backend.waitFor until the expected count is
 * reached.
 */
package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import backend.BackendServer;

import com.lanvezo.activity.R;
import com.mitevia.jzsq.bean.LoginInfoBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The three ways the app calls the web service, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
    /**
     * SOAP namespace sent with every call alongside the method name.
     */
    private static final String NS = "http://tempuri.org/";
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // One server serves all four tests, so they share its stored data, such as user zhangwei
        // with id 1.
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /**
     * Builds the UserLogin argument as a JSON string holding LoginType 2 plus the given UserName
     * and Password.
     */
    private static String login(String name, String password) throws Exception {
        return new JSONObject().put("LoginType", 2).put("UserName", name).put("Password", password).toString();
    }

    @Test
    public void callWebServiceReturnsTheStoredUser() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.URL);
        // CallWebService hands back the reply body as a string before returning, so it is parsed
        // and checked with no waiting.
        JSONObject reply = new JSONObject(WebServiceUtil.CallWebService(url, NS, "UserLogin", login("zhangwei", "123456")));
        assertEquals("true", reply.getString("IsSuccess"));
        assertEquals("1", reply.getString("UserId"));
        assertEquals("张伟", reply.getString("CustomerName"));
    }

    @Test
    public void requestManagerBindsTheReplyToItsBean() throws Exception {
        StaticBean.URL = RuntimeEnvironment.getApplication().getString(R.string.URL);
        final List<LoginInfoBean> replies = new ArrayList<>();
        // Correct password first, wrong one second; each reply is awaited before the next request,
        // so index 0 and 1 of replies follow this order.
        for (String password : new String[] {"123456", "wrong"}) {
            WebServiceRequest request = new WebServiceRequest(StaticBean.URL, NS, "UserLogin", login("zhangwei", password));
            request.setCallback(new WebServiceJsonCallback<LoginInfoBean>() {
                @Override
                public void onResponse(LoginInfoBean bean) {
                    replies.add(bean);
                }
            });
            RequestManager.getInstance().performRequest(request);
            // Final copy so the lambda can capture it; on the second pass, with one reply already
            // stored, the target is 2.
            final int expected = replies.size() + 1;
            Backend.waitFor(() -> replies.size() == expected);
        }
        assertTrue(replies.get(0).isSuccess());
        assertEquals("1", replies.get(0).getUserId());
        assertFalse(replies.get(1).isSuccess());
        assertEquals("用户名或密码错误", replies.get(1).getErrorMessage());
    }

    @Test
    public void aSlowRequestDoesNotHoldUpTheNextOne() throws Exception {
        StaticBean.URL = RuntimeEnvironment.getApplication().getString(R.string.URL);
        // Holds the slow request's onPreRequest in await until the finally block counts down, or
        // for at most 60 seconds.
        final CountDownLatch slowReply = new CountDownLatch(1);
        WebServiceRequest slow = new WebServiceRequest(StaticBean.URL, NS, "UserLogin", login("zhangwei", "123456"));
        slow.setCallback(new WebServiceStringCallback() {
            @Override
            public Object onPreRequest() {
                // A reply that takes long to come.
                try {
                    slowReply.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return "";
            }

            @Override
            public void onResponse(Object result) {
            }

            @Override
            public void onError(RequestException e) {
            }
        });
        final List<LoginInfoBean> replies = new ArrayList<>();
        WebServiceRequest next = new WebServiceRequest(StaticBean.URL, NS, "UserLogin", login("zhangwei", "123456"));
        next.setCallback(new WebServiceJsonCallback<LoginInfoBean>() {
            @Override
            public void onResponse(LoginInfoBean bean) {
                replies.add(bean);
            }
        });
        try {
            RequestManager.getInstance().performRequest(slow);
            RequestManager.getInstance().performRequest(next);
            // The second login must be answered while the first is still blocked in onPreRequest,
            // so the two cannot be run one after the other.
            Backend.waitFor(() -> replies.size() == 1);
            assertTrue(replies.get(0).isSuccess());
        } finally {
            // Releases the blocked request even when the wait or assertion fails, so its thread is
            // not left waiting out the 60 seconds.
            slowReply.countDown();
        }
    }

    @Test
    public void getServiceResponseMapsRepliesToHandlerCodes() throws Exception {
        StaticBean.URL = RuntimeEnvironment.getApplication().getString(R.string.URL);
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because a Looper recycles the delivered Message after handleMessage
                // returns, which would clear what and obj before the assertions read them.
                messages.add(Message.obtain(msg));
            }
        };
        WebServiceUtil.getServiceResponse(NS, "UserLogin", login("zhangwei", "123456"), 201, handler);
        WebServiceUtil.getServiceResponse(NS, "UserLogin", login("zhangwei", "wrong"), 9, handler);
        WebServiceUtil.getServiceResponse(NS, "GetFunctionConfigs",
                new JSONObject().put("UserId", "1").put("UserToken", "stale").put("CommunityID", 101).toString(), 9, handler);
        WebServiceUtil.getServiceResponse(NS, "NoSuchMethod", "{}", 9, handler);
        // Waits for all four messages, then checks them by index in the order the calls were made.
        Backend.waitFor(() -> messages.size() == 4);
        // A successful login maps to 100, a refused login to 107 with the server's message as obj,
        // a stale token to 103, and an unknown method to 107 with a generic network-failure text.
        assertEquals(100, messages.get(0).what);
        assertEquals(107, messages.get(1).what);
        assertEquals("用户名或密码错误", messages.get(1).obj);
        assertEquals(103, messages.get(2).what);
        assertEquals(107, messages.get(3).what);
        assertEquals("网络通信异常", messages.get(3).obj);
    }
}

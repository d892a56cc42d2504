/*
 * Sends one string parameter to a SOAP web service and turns the JSON reply into Handler messages.
 * CallWebService builds the request, blocks until the server answers or the timeout passes, and
 * returns the response text. getServiceResponse calls it against StaticBean.URL and maps success,
 * invalid-user and error outcomes to message codes.
 */
package com.mitevia.jzsq.webservice;

import android.os.Handler;
import android.view.View;

import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.LogUtil;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 调用WebServic接口辅助类
 */
public class WebServiceUtil implements View.OnClickListener {
    private static final String tag = WebServiceUtil.class.getSimpleName();

    /**
     * 调用Web Service 方法
     *
     * @param url       WebService服务器地址
     * @param nameSpace WebService命令空间
     * @param method    调用WebService方法
     * @param param     调用WebService方法参数值
     * @return 服务器返回的字符串
     * @throws Exception
     */
    public static String CallWebService(String url, String nameSpace, String method, String param) throws Exception {
        LogUtil.e("----CallWebService-----" + method + "      url=" + url);
		SoapObject soapDate = new SoapObject(nameSpace, method);
        // SoapEnvelope.VER11
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);

        soapDate.addProperty("strParams", param);
        // The dotNet flag makes ksoap2 encode the request in the form .NET services expect.
        soapEnvelope.dotNet = true;

        soapEnvelope.setOutputSoapObject(soapDate);

        HttpTransportSE transport = new HttpTransportSE(url, 60000);

        // The SOAPAction is the namespace followed directly by the method with no separator added,
        // so any needed slash must already end the namespace.
        transport.call(nameSpace + method, soapEnvelope);


        //获取服务器响应返回信息  
        String result = soapEnvelope.getResponse().toString();

        LogUtil.e("zwresult=" + result);
        return result;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * 调用远程接口获取数据
     *
     * @param nameSpace
     * @param methed
     * @param paramJson
     * @param code
     * @param handler
     */
    public static void getServiceResponse(String nameSpace, String methed, String paramJson, int code, Handler handler) {
        try {
            LogUtil.w("----getServiceResponse-----" + methed);

            String serviceJson = CallWebService(StaticBean.URL, nameSpace, methed, paramJson);

            if (serviceJson != null) {
                JSONObject parseJson = new JSONObject(serviceJson);
                String msg = parseJson.optString("ErrorMessage");
                // IsSuccess must be the string true; a missing key gives an empty string and
                // counts as failure.
                boolean getJsonSuccess = parseJson.optString("IsSuccess").equals("true");
                if (getJsonSuccess) {
                    // Request codes 202 and 201 become message codes 105 and 100, and any other
                    // code passes through unchanged, each carrying the raw JSON.
                    if (code == 202) {
                        handler.obtainMessage(105, serviceJson).sendToTarget();
                    } else if (code == 201) {
                        handler.obtainMessage(100, serviceJson).sendToTarget();
                    } else {
                        handler.obtainMessage(code, serviceJson).sendToTarget();
                    }

                } else {
                    // An IsRightUser of false wins and sends an empty 103; otherwise ErrorMessage
                    // goes out as 107, except that code 15 sends nothing.
                    if ("false".equals(parseJson.optString("IsRightUser"))) {
                        handler.sendEmptyMessage(103);//帐号异常
                    } else {
                        //服务层会提示相关错误原因
                        if (code != 15) {
                            handler.obtainMessage(107, msg).sendToTarget();
                        }

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w("----getServiceResponse-----" + methed + "网络通信异常：" + e.toString());
            // Network errors, timeouts and unparsable JSON all arrive as 107 with fixed text, the
            // same code as server errors.
            handler.obtainMessage(107, "网络通信异常").sendToTarget();
        }
    }

}

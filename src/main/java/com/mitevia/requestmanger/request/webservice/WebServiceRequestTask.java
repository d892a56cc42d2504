/*
 * Makes a SOAP 1.1 call through ksoap2, passing the whole params string as one strParams argument,
 * and hands the text reply to the callback's parse. Cancellation is checked before the call and
 * again before parsing. Failures come back as RequestException values: SERVER for an empty reply,
 * TIMEOUT once retries run out, and ERROR for anything else.
 */
package com.mitevia.requestmanger.request.webservice;

import android.text.TextUtils;
import android.util.Log;

import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.AbstractBaseRequestTask;

import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceRequestTask extends AbstractBaseRequestTask {
    private final WebServiceRequest request;

    protected WebServiceRequestTask(final WebServiceRequest request) {
        super(request);
        this.request = request;
    }

    @Override
    protected Object doRequest(int currentTime) {
        try {
            request.checkIfCancelled();
            // 创建 SoapObject 对象
            SoapObject rpc = new SoapObject(request.nameSpace, request.methodName);
            // WebService 参数序列化
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // 设置请求参数
            rpc.addProperty("strParams", request.params);

            // 设置 dotNet true
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            HttpTransportSE transport = new HttpTransportSE(request.url);
            // 调用远程 WebService
            transport.call(request.nameSpace + request.methodName, envelope);
            // 获得调用 WebService 返回的信息
            Object object = envelope.getResponse();
            if (TextUtils.isEmpty(object.toString())) {
                return new RequestException(RequestException.ErrorType.SERVER, "server return null");
            } else {
                String result = object.toString();
                Log.e("zw", request.methodName);
                Log.e("zw", request.params);
                Log.e("zw", result);
                request.checkIfCancelled();
                return request.callBack.parse(result);
            }
        } catch (SocketTimeoutException timeoutException) {
            // A socket timeout is retried with the next attempt number while that number is below
            // maxRetryCount.
            if (currentTime < request.maxRetryCount) {
                return doRequest(++currentTime);
            }
            return new RequestException(RequestException.ErrorType.TIMEOUT, timeoutException.getMessage());
        } catch (Exception e) {
            // A CANCEL exception from checkIfCancelled is caught here as well and comes back as
            // ERROR with its message.
            return new RequestException(RequestException.ErrorType.ERROR, e.getMessage());
        }
    }
}

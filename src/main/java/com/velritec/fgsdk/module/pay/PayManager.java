/*
 * Runs in-game payment. pay first shows the login dialog; on a successful login it starts the H5
 * flow, while NATIVE and THIRD do nothing. startH5Pay stores the mode, order id and activity in
 * static fields, and queryOrder later reads them to fall back on the order id and to dismiss the
 * dialog. queryOrder and createOrder both build a JSON body, sign it with an MD5 of the sign
 * string plus the app key, and post it asynchronously. Each query result goes to the listener
 * through FGSDKApi.runMThread.dispatchPay.
 */
package com.velritec.fgsdk.module.pay;

import android.app.Activity;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.enums.eOption;
import com.velritec.fgsdk.module.enums.ePay;
import com.velritec.fgsdk.module.http.HttpRequest;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.OrderListener;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.velritec.fgsdk.utils.MessageUtils;
import com.velritec.fgsdk.utils.ResponseUtils;
import com.velritec.fgsdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    /**
     * Only H5Pay leads to any action in pay; the other two cases are empty.
     */
    public enum PayMode {
        H5Pay, NATIVE, THIRD;
    }

    //********************************** 内部使用的支付参数 **********************************
    //支付模式
    private static PayMode payMode = PayMode.NATIVE;
    /**
     * Saved by startH5Pay so that queryOrder can dismiss the pay dialog on the right activity.
     */
    private static Activity activity;
    private static String orderId;
    public static ePay defaultPayType = ePay.WECHATAPPPAY;

    /**
     * param must be non-null, because its order id is read before the dialog is shown.
     */
    public static void startH5Pay(final Activity activity, final PayBean param, final PayListener payListener) {
        payMode = PayMode.H5Pay;
        orderId = param.getOrderid();
        PayManager.activity = activity;
        PayDialogManager.show(activity, param, payListener);
    }

    /**
     * If firstQuery is false, every 1001 response is dispatched whatever its status. If it is
     * true, status 1 dismisses the dialog and dispatches, status 2 dispatches a built record
     * carrying 302, and any other status dispatches nothing. A non-1001 or unparsed response is
     * dispatched as it is.
     */
    public static void queryOrder(String orderId, ePay payType, PayListener payListener, boolean firstQuery) {
        JSONObject queryOrderParam = new JSONObject();
        try {
            // A null or empty orderId falls back to the one saved by the last startH5Pay.
            String oId = LibSysUtils.isEmpty(orderId) ? PayManager.orderId : orderId; //如果来自外部参数，则用外部参数
            queryOrderParam.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            queryOrderParam.put("order_no", oId);
            // A null value makes org.json drop the type key, so it is left out of both the request
            // and the sign string.
            queryOrderParam.put("type", payType == null ? null : payType.getOrdinal() + "");
            // The sign is added only after the fields it covers, so it is not part of its own
            // input.
            queryOrderParam.put("sign", SignUtils.md5Hex(SignUtils.buildSignString(queryOrderParam) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpRequest()
                .setUrl(FGSDKApi.getConfig("API_URL") + "/api/appsdk/getorder")
                .setParams(queryOrderParam)
                .postAsync(data -> {
                    RetRecord payRet = ResponseUtils.parseRetRecord(data);
                    if (payRet != null && payRet.getErrno() == 1001) {
                        JSONObject payData = payRet.getData();
                        if (!firstQuery) {
                            FGSDKApi.runMThread.dispatchPay(payRet, payListener);
                        } else if (payData.optInt("status") == 1) {
                            PayDialogManager.dismiss(activity);
                            FGSDKApi.runMThread.dispatchPay(payRet, payListener);
                        } else if (payData.optInt("status") == 2) {
                            FGSDKApi.runMThread.dispatchPay(ResponseUtils.createRetRecord(
                                    0, "", 302, null
                            ), payListener);
                        }
                    } else {
                        FGSDKApi.runMThread.dispatchPay(payRet, payListener);
                    }
                });
    }

    //统一支付弹窗
    public static void pay(final Activity activity, final PayBean ufPay, final PayListener payListener, final PayMode payMode) {
        // Sets the shared FGSDKApi option to SWITCHACCOUNT before the login dialog appears.
        FGSDKApi.option = eOption.SWITCHACCOUNT;
        UserManager.showLoginDialog(activity, new UserListener() {
            @Override
            public void beforeAuth() {
            }

            @Override
            public void doAuth() {
            }

            @Override
            public void afterAuth(RetRecord retRecord) {
                // Both errno 1001 and HTTP 200 are required. On any other result nothing follows
                // and payListener is not called.
                if (retRecord.getErrno() == 1001 && retRecord.getStatusCode() == 200) {
                    switch (payMode) {
                        case H5Pay:
                            startH5Pay(activity, ufPay, payListener);
                            break;
                        case NATIVE:
                            break;
                        case THIRD:
                            break;
                    }
                }
            }
        });
    }

    //创建订单
    private static void createOrder(final Activity activity, final PayBean param, final OrderListener orderListener) {
        // Only orderid, money, uid and sdkappid are in the object when the sign is computed.
        // channel_id and the goods fields are added afterwards and are not signed. A JSONException
        // is only printed, so a partly filled body is still posted.
        JSONObject parameterObj = new JSONObject();
        try {
            parameterObj.put("orderid", param.getOrderid());
            parameterObj.put("money", LibSysUtils.toSignMoney(param.getMoney()));
            parameterObj.put("uid", UserManager.getUsername());
            parameterObj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            parameterObj.put("sign", SignUtils.md5Hex(SignUtils.buildSignString(parameterObj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
            parameterObj.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));

            parameterObj.put("goodsname", param.getGoodsname());
            parameterObj.put("", param.getGoodsnum());
            parameterObj.put("goodsdesc", param.getGoodsdesc());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl(FGSDKApi.getConfig("API_URL") + "/api/appsdk/createorder")
                .setParams(parameterObj)
                .postAsync(data -> {
                    // A null response shows a toast and never calls orderListener; any other
                    // response is parsed and passed to onCreate.
                    if (data != null) {
                        orderListener.onCreate(ResponseUtils.parseRetRecord(data));
                    } else {
                        MessageUtils.showToast(activity, "", false);
                    }
                });
    }

}

/*
 * Shows a payment-choice dialog with the goods name and amount, lets the user pick one of two pay
 * options, and opens a pay page for the order in an external viewer. State lives in static fields
 * shared by all methods: the last activity and listener from show, the current dialog, the order
 * number, the chosen payType and the built payUrl. show must run first, because showDialog creates
 * the dialog on the UI thread and dismiss and doPay use what it stored. bindViews fills payUrl
 * from the default radio selection and rebuilds it on each change, so Pay always opens the URL for
 * the current choice.
 */
package com.velritec.fgsdk.module.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velritec.fgsdk.FGResourceIds;
import com.velritec.fgsdk.module.enums.ePay;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.utils.MessageUtils;

public class PayDialogManager {

    public static final String EMPTY_TEXT = "";
    public static final String EMPTY_TEXT_2 = "";

    /**
     * Set by updatePayUrl: the Alipay button gives ALIPAY and the WeChat button gives H5PAY; its
     * ordinal becomes the type query parameter of payUrl.
     */
    public static ePay payType = ePay.H5PAY;

    private static Activity activity;
    private static PayListener payListener;
    private static Dialog dialog;
    private static TextView goodsNameText;
    private static RadioButton alipayButton;
    private static RadioButton wechatButton;
    private static String orderNo;
    private static String payUrl = EMPTY_TEXT;

    /**
     * The activity and listener are stored even when pay is null, in which case a toast is shown
     * instead of the dialog.
     */
    public static void show(Activity activity, PayBean pay, PayListener payListener) {
        PayDialogManager.activity = activity;
        PayDialogManager.payListener = payListener;
        if (pay != null) {
            showDialog(PayDialogManager.activity, pay.getGoodsname(), pay.getMoney(), pay.getOrderid());
        } else {
            MessageUtils.showToast(PayDialogManager.activity, "", false);
        }
    }

    /**
     * A null activity keeps the one stored by the last show. The dismiss is posted to the UI
     * thread, and it needs a dialog already created by an earlier show.
     */
    public static void dismiss(Activity activity) {
        if (activity != null) {
            PayDialogManager.activity = activity;
        }
        PayDialogManager.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    private static void showDialog(final Activity activity, final String goodsname, final double money, final String orderNo) {
        // Stored before the runnable is posted, so updatePayUrl can read it when bindViews runs on
        // the UI thread.
        PayDialogManager.orderNo = orderNo;

        // Dialog creation and inflation are posted to the UI thread, so callers do not need to be
        // on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //实例化Dialog并设置样式
                dialog = new Dialog(activity, FGResourceIds.StyleRes.fg_loading_dialog);
                //实例化dialog的布局
                View dialogView = View.inflate(activity, FGResourceIds.LayoutRes.fg_dialog_dopay_choice, null);
                //dialog的布局
                dialog.setContentView(dialogView);
                //绑定控件
                bindViews(dialogView, dialog, goodsname, money, PayDialogManager.orderNo);
                //显示游戏内对话框
                dialog.show();
            }
        });
    }

    private static void bindViews(final View parentView, final Dialog dialog, String goodsname, double money, String orderNo) {
        goodsNameText = parentView.findViewById(FGResourceIds.IdRes.fg_goods_name_text);
        goodsNameText.setText(goodsname);

        TextView goodsMoneyText = parentView.findViewById(FGResourceIds.IdRes.fg_pay_money_text);
        // Java's double-to-string conversion, e.g. 6 becomes "6.0".
        goodsMoneyText.setText(money + "");

        ImageView closeButton = parentView.findViewById(FGResourceIds.IdRes.fg_pay_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as a cancel: the dialog goes away and onCancel is called if a
                // listener was given.
                dialog.dismiss();
                if (payListener != null) {
                    payListener.onCancel();
                }
            }
        });

        final Button surePayButton = parentView.findViewById(FGResourceIds.IdRes.fg_pay_button);
        surePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                surePayButton.setEnabled(false);
                doPay();
                surePayButton.setEnabled(true);
            }
        });

        RadioGroup radioGroup = parentView.findViewById(FGResourceIds.IdRes.fg_payType_rg);
        alipayButton = parentView.findViewById(FGResourceIds.IdRes.fg_alipay_rb);
        wechatButton = parentView.findViewById(FGResourceIds.IdRes.fg_wechat_rb);

        // Builds payUrl from the button the layout checks by default, so Pay works before the user
        // changes the selection.
        RadioButton checkedButton = parentView.findViewById(radioGroup.getCheckedRadioButtonId());
        updatePayUrl(checkedButton.getId());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updatePayUrl(checkedId);
            }
        });
    }

    /**
     * An id that matches neither button keeps the previous payType. The URL always uses the
     * orderNo stored by showDialog.
     */
    private static String updatePayUrl(int checkedId) {
        if (checkedId == alipayButton.getId()) {
            PayDialogManager.payType = ePay.ALIPAY;
        } else if (checkedId == wechatButton.getId()) {
            PayDialogManager.payType = ePay.H5PAY;
        }
        return payUrl = "http://api.platform.example/api/payno?order_no=" + orderNo + "&type=" + payType.getOrdinal();
    }

    private static void doPay() {
        // ACTION_VIEW hands payUrl to whichever app handles it, started from the activity saved by
        // the last show.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
    }

}

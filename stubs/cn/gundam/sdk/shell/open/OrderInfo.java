// Stand-in for the UC game SDK (sign-in and billing service), not the real SDK.
// Written from the calls MainActivity makes; only those members exist.

package cn.gundam.sdk.shell.open;

/** The order a pay call answers with (event 7 paid, event 8 unpaid). */
public class OrderInfo {
    private final String orderAmount;
    private final String orderId;
    private final String payWay;

    public OrderInfo(String orderAmount, String orderId, String payWay) {
        this.orderAmount = orderAmount;
        this.orderId = orderId;
        this.payWay = payWay;
    }

    /** The "amount" pay parameter, as given. */
    public String getOrderAmount() {
        return orderAmount;
    }

    /** The "cpOrderId" pay parameter. */
    public String getOrderId() {
        return orderId;
    }

    public String getPayWay() {
        return payWay;
    }
}

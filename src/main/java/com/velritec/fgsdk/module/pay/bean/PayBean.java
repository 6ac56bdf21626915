/*
 * Mutable holder for one order: order id, goods name, description, count and amount, set and read
 * field by field with no checks.
 */
package com.velritec.fgsdk.module.pay.bean;

/**
 * An order the game asks to be paid: its number, goods and money.
 */
public class PayBean {
    private String orderid;
    private String goodsname;
    private String goodsdesc;
    private int goodsnum;
    /**
     * A double, so an amount like 0.1 is not stored exactly; two-decimal formatting such as
     * LibSysUtils.toSignMoney turns 6 into "6.00".
     */
    private double money;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getGoodsdesc() {
        return goodsdesc;
    }

    public void setGoodsdesc(String goodsdesc) {
        this.goodsdesc = goodsdesc;
    }

    public int getGoodsnum() {
        return goodsnum;
    }

    public void setGoodsnum(int goodsnum) {
        this.goodsnum = goodsnum;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}

/*
 * Holds one order's gindex, OrderCUIId, price, purchased flag and flower cap. After construction
 * only the purchased flag can be changed.
 */
package com.fenmedex.opalyer.weijing.Splash.data;

/**
 * 订单数据
 */

public class DtateOrder {
    private int gindex;
    private int OrderCUIId;
    private boolean isBuy;//是否购买
    private int maxFlowers;
    private int price;//花费鲜花

    public DtateOrder(int gindex, int orderCUIId, boolean isBuy, int maxFlowers,int price){
        this.gindex = gindex;
        OrderCUIId = orderCUIId;
        this.isBuy = isBuy;
        this.maxFlowers = 99;
        this.price = price;
    }


    public int getGindex() {
        return gindex;
    }

    public int getOrderCUIId() {
        return OrderCUIId;
    }

   public boolean isBuy(){
       return isBuy;
   }
   public void setIsBuy(boolean isb){
       this.isBuy = isb;
   }

    public int getPrice() {
        return price;
    }

    /**
     * Returns 99 for every instance, the value the constructor assigns.
     */
    public int getMacFlower(){
        return maxFlowers;
    }
}

/*
 * One entry of VnPayData's list: a picture, amount, money, currency and goodId, all strings with
 * no conversion.
 */
package com.beltaren.gp.model;

public class VnPayItem {

    private String pic;
    /**
     * amount and money are separate strings and are never parsed to numbers here, so any format
     * checks fall to whoever reads them.
     */
    private String amount;
    private String money;
    private String currency;
    private String goodId;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }
}

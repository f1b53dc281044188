/*
 * Holder for a payment-options response: a status, a switch flag, a list of VnPayItem entries and
 * several URL strings. Everything is kept exactly as set, with no parsing or checks.
 */
package com.beltaren.gp.model;

import java.util.List;

public class VnPayData {

    private String status;
    /**
     * isSwitch is a string, not a boolean, so callers compare its text.
     */
    private String isSwitch;
    /**
     * Null until setList is called; getList returns the stored list object itself, not a copy.
     */
    private List<VnPayItem> list;
    private String bank_url;
    /**
     * Only the bank entry has a label field alongside its URL; the wallet, card, sms and vimomo
     * URLs stand alone.
     */
    private String banklabel;
    private String wallet_url;
    private String card_url;
    private String sms_url;
    private String vimomo_url;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsSwitch() {
        return isSwitch;
    }

    public void setIsSwitch(String isSwitch) {
        this.isSwitch = isSwitch;
    }

    public List<VnPayItem> getList() {
        return list;
    }

    public void setList(List<VnPayItem> list) {
        this.list = list;
    }

    public String getBank_url() {
        return bank_url;
    }

    public void setBank_url(String bank_url) {
        this.bank_url = bank_url;
    }

    public String getBanklabel() {
        return banklabel;
    }

    public void setBanklabel(String banklabel) {
        this.banklabel = banklabel;
    }

    public String getWallet_url() {
        return wallet_url;
    }

    public void setWallet_url(String wallet_url) {
        this.wallet_url = wallet_url;
    }

    public String getCard_url() {
        return card_url;
    }

    public void setCard_url(String card_url) {
        this.card_url = card_url;
    }

    public String getSms_url() {
        return sms_url;
    }

    public void setSms_url(String sms_url) {
        this.sms_url = sms_url;
    }

    public String getVimomo_url() {
        return vimomo_url;
    }

    public void setVimomo_url(String vimomo_url) {
        this.vimomo_url = vimomo_url;
    }
}

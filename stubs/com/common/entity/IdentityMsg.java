// Stand-in for the Telpo device SDK's IdentityMsg: the data read from an identity card.
package com.common.entity;

public class IdentityMsg {
    private String name;
    private String sex;
    private String nation;
    private String born;
    private String address;
    private String apartment;
    private String period;
    private String no;
    private byte[] head_photo;
    private String country;
    private String cn_name;
    private String idcard_version;
    private String card_type;
    private String reserve;
    private String passNum;
    private String issuesNum;
    private String cardSignal;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBorn() {
        return born;
    }

    public void setBorn(String born) {
        this.born = born;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getApartment() {
        return apartment;
    }

    public void setApartment(String apartment) {
        this.apartment = apartment;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public byte[] getHead_photo() {
        return head_photo;
    }

    public void setHead_photo(byte[] head_photo) {
        this.head_photo = head_photo;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCn_name() {
        return cn_name;
    }

    public void setCn_name(String cn_name) {
        this.cn_name = cn_name;
    }

    public String getIdcard_version() {
        return idcard_version;
    }

    public void setIdcard_version(String idcard_version) {
        this.idcard_version = idcard_version;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getPassNum() {
        return passNum;
    }

    public void setPassNum(String passNum) {
        this.passNum = passNum;
    }

    public String getIssuesNum() {
        return issuesNum;
    }

    public void setIssuesNum(String issuesNum) {
        this.issuesNum = issuesNum;
    }

    public String getCardSignal() {
        return cardSignal;
    }

    public void setCardSignal(String cardSignal) {
        this.cardSignal = cardSignal;
    }
}

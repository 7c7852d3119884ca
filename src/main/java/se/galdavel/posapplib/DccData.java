package se.galdavel.posapplib;

import java.util.Date;

/**
 * Dynamic Currency Conversion details; built only when a currency code is present.
 */
public class DccData {
    /**
     * The converted currency code. Example: "EUR".
     */
    private String currencyCode;

    /**
     * The converted currency amount.
     */
    private long convertedAmount;

    /**
     * The converted currency tip amount.
     */
    private long convertedTipAmount;

    /**
     * The nearest currency exponent.
     */
    private int exponent;

    /**
     * The rate of exchange.
     */
    private double exchangeRate;

    /**
     * The identity of the rate provider. Optional.
     */
    private String rateProvider;

    /**
     * The means of the markup. Optional
     */
    private String source;

    /**
     * The time the exchange rate was provided. Optional
     */
    private Date timeStamp;

    /**
     * The markup. Formatted with percentage sign.
     */
    private String markupFormatted;


    /**
     * The markup description.
     */
    private String markupDescription;

    /**
     * The card scheme.
     */
    private String cardScheme;

    /**
     * The disclaimer text to be presented to the merchant and may be printed on the scheme receipt. Optional.
     */
    private String merchantDisclaimer;
    /**
     * The disclaimer text to be presented to the cardholder and may be printed on the cardholder receipt. Optional.
     */
    private String cardholderDisclaimer;


    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Amount in minor units of the converted currency; exponent gives the decimal places, e.g.
     * 1234 with exponent 2 is 12.34.
     */
    public long getConvertedAmount() {
        return convertedAmount;
    }

    public void setConvertedAmount(long convertedAmount) {
        this.convertedAmount = convertedAmount;
    }

    /**
     * Also in minor units of the converted currency, read as 0 when absent.
     */
    public long getConvertedTipAmount() {
        return convertedTipAmount;
    }

    public void setConvertedTipAmount(long convertedTipAmount) {
        this.convertedTipAmount = convertedTipAmount;
    }

    /**
     * Defaults to 0 when the extra is missing, which would make amounts read as whole units.
     */
    public int getExponent() {
        return exponent;
    }

    public void setExponent(int exponent) {
        this.exponent = exponent;
    }

    /**
     * Defaults to 0 when missing; no check guards against a zero rate.
     */
    public double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getRateProvider() {
        return rateProvider;
    }

    public void setRateProvider(String rateProvider) {
        this.rateProvider = rateProvider;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * May be null when the reply carried no time stamp.
     */
    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Text already formatted with a percent sign, not a number.
     */
    public String getMarkupFormatted() {
        return markupFormatted;
    }

    public void setMarkupFormatted(String markup) {
        this.markupFormatted = markup;
    }

    public String getMarkupDescription() {
        return markupDescription;
    }

    public void setMarkupDescription(String markupDescription) {
        this.markupDescription = markupDescription;
    }

    public String getCardScheme() {
        return cardScheme;
    }

    public void setCardScheme(String cardScheme) {
        this.cardScheme = cardScheme;
    }

    public String getMerchantDisclaimer() { return merchantDisclaimer; }

    public void setMerchantDisclaimer(String disclaimer) { this.merchantDisclaimer = disclaimer; }


    public String getCardholderDisclaimer() {
        return cardholderDisclaimer;
    }


    public void setCardholderDisclaimer(String disclaimer) { this.cardholderDisclaimer = disclaimer; }

}

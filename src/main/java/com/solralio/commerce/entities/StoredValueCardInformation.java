/*
 * Wraps a payment SDK stored-value card object behind the commerce entity type, and nearly every
 * getter and setter forwards straight to that one held object. Enum-typed properties are
 * translated between this layer's types and the SDK's on each call. These are presentation method,
 * tokenization method, EBT type and card type. Balances pass through Util conversions between
 * BigDecimal and the SDK's decimal form. The only state is the SDK reference, so each read shows
 * the SDK object's current contents, and instances that share a reference see each other's writes.
 * buildFromCpJson fills an instance from paired-device JSON by delegating to the parent class.
 */
package com.solralio.commerce.entities;

import com.solralio.commerce.Util;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 *   StoredValueCardInformation
 *   Used to identify stored valued card (gift card) information
 */

public class StoredValueCardInformation  extends CardInformation {

    /**
     * The four type strings are the names of the SDK CardType constants, so getType and setType
     * map between them by exact name, e.g. the GIFT_CARD constant gives the string "GIFT_CARD".
     */
    public static final String  GIFT_CARD_TYPE      = com.solralio.payment_sdk.CardType.GIFT_CARD.name();
    public static final String  EBT_CARD_TYPE       = com.solralio.payment_sdk.CardType.EBT_CARD.name();
    public static final String  PHONE_CARD_TYPE     = com.solralio.payment_sdk.CardType.PHONE_CARD.name();
    public static final String  OTHER_CARD_TYPE     = com.solralio.payment_sdk.CardType.OTHER_CARD.name();

    /**
     * Backing SDK object that every accessor dereferences; if a constructor stores null here, any
     * getter or setter call throws NullPointerException.
     */
    private com.solralio.payment_sdk.StoredValueCardInformation     mPsdkComponent;

    // Constructors/Properties

    public StoredValueCardInformation() {
        super();

        // Creates a fresh SDK object, so a default-built wrapper starts with its own backing store
        // rather than one shared with another instance.
        setPsdkComp( com.solralio.payment_sdk.StoredValueCardInformation.create() );
    }

    // Shares the psdk object of the given instance
    public StoredValueCardInformation( StoredValueCardInformation information ) {
        super();
        // Takes the other wrapper's SDK reference rather than copying it, so a setter called on
        // either instance changes what both report.
        setPsdkComp( information.getPsdkComp() );
    }

    public StoredValueCardInformation( com.solralio.payment_sdk.StoredValueCardInformation psdkObj ) {
        super();
        // Adopts the given SDK object as is; changes made through the SDK object directly or
        // through this wrapper are visible to both sides.
        setPsdkComp( psdkObj );
    }

    // Bridge to psdk object
    private void setPsdkComp(com.solralio.payment_sdk.StoredValueCardInformation psdkObj ){
        mPsdkComponent  =   psdkObj;
    }

    private com.solralio.payment_sdk.StoredValueCardInformation    getPsdkComp() {
        return  mPsdkComponent;
    }

    public  com.solralio.payment_sdk.StoredValueCardInformation     getPsdkComp_StoredValueCardInformation() {

        // Hands out the backing object itself, so a caller that writes to it changes this
        // wrapper's values too.
        return getPsdkComp();
    }


    //            *****************************
    //            *            GETTERS        *
    //            *****************************

    public PresentationMethod getPresentationMethod(){
        // The SDK enum is translated through PresentationMethod's converter on every read; nothing
        // is cached here.
        return ( PresentationMethod.convertFromPaymentSdk( getPsdkComp().getPresentationMethod() )  );
    }

    public String getCardCurrency(){
        return getPsdkComp().getCardCurrency();
    }

    public String getCardCountry(){
        return getPsdkComp().getCardCountry();
    }

    public String getCardPreferredLanguages(){
        return getPsdkComp().getCardPreferredLanguages();
    }

    public String getCardToken() {
        return getPsdkComp().getCardToken();
    }

    public TokenizationMethod getCardTokenizationMethod() {
        // Like the presentation method, the tokenization method is converted from the SDK enum on
        // each call.
        return TokenizationMethod.convertFromPaymentSdk( getPsdkComp().getCardTokenizationMethod() );

    }

    public String  getBankUserData(){
        return getPsdkComp().getBankUserData();
    }

    public String getPanHandle(){
        return getPsdkComp().getPanHandle();
    }

    /**
     * Overrides the CardInformation accessor so the PAN suffix is read from the SDK object,
     * keeping the parent's getters in step with the SDK data.
     */
    @Override
    public String getPanLast4(){
        return getPsdkComp().getPanLast4();
    }

    @Override
    public String getPanFirst2(){
        return getPsdkComp().getPanFirst2();
    }

    @Override
    public HashMap<String, String> getEmvTags(){
        // Returns whatever map the SDK object hands back.
        return getPsdkComp().getEmvTags();
    }

    public String getBin(){
        return getPsdkComp().getBin();
    }

    public String getEncryptedTracks(){
        return getPsdkComp().getEncryptedTracks();
    }

    public String getEncryptedTracksKsn(){
        return getPsdkComp().getEncryptedTracksKsn();
    }

    public String getEncryptedPan(){
        return getPsdkComp().getEncryptedPan();
    }

    public String getEncryptedPanKsn(){
        return getPsdkComp().getEncryptedPanKsn();
    }

    public String getCardHolderName( ) { return getPsdkComp().getCardHolderName(); }
    public String getCardTrack1() {return getPsdkComp().getCardTrack1(); }
    public String getCardTrack2() {return getPsdkComp().getCardTrack2(); }
    public String getCardTrack3() {return getPsdkComp().getCardTrack3(); }
    public String getCardPan() {return getPsdkComp().getCardPan(); }
    public String getCardExpiry() {return getPsdkComp().getCardExpiry(); }
    public String getCardStatus() {return getPsdkComp().getCardStatus(); }
    public String getPaymentBrand() {return getPsdkComp().getPaymentBrand(); }


    /**
     * Util.getAsBigDecimal turns the SDK's balance representation into a BigDecimal;
     * setAvailableBalance performs the reverse with Util.getAsDecimal.
     */
    public BigDecimal  getAvailableBalance( ) { return Util.getAsBigDecimal( getPsdkComp().getAvailableBalance() ); }
    public String getAccountReference(){
        return  getPsdkComp().getAccountReference();
    }

    //            *****************************
    //            *            SETTERS        *
    //            *****************************
    public void setCardCurrency( String value  ){
            getPsdkComp().setCardCurrency( value );
    }

    public void setCardCountry( String value  ){
        getPsdkComp().setCardCountry( value );
    }

    public void setCardPreferredLanguages( String value  ){
        getPsdkComp().setCardPreferredLanguages( value );
    }

    public void setCardHolderName( String value  ){
        getPsdkComp().setCardHolderName( value );
    }

    public void setCardTrack1( String value  ){
        getPsdkComp().setCardTrack1( value );
    }

    public void setCardTrack2( String value  ){
        getPsdkComp().setCardTrack2( value );
    }

    public void setCardTrack3( String value  ){
        getPsdkComp().setCardTrack3( value );
    }

    public void setCardPan( String value  ){
        getPsdkComp().setCardPan( value );
    }

    public void setCardExpiry( String value  ){
        getPsdkComp().setCardExpiry( value );
    }

    public void setCardStatus( String value  ){
        getPsdkComp().setCardStatus( value );
    }

    public void setPresentationMethod( PresentationMethod method ){
            // The commerce enum is converted to the SDK enum before storing, mirroring
            // getPresentationMethod.
            getPsdkComp().setPresentationMethod( PresentationMethod.convertToPaymentSdk( method  )) ;
    }

    public void setPanHandle( String value ) {
        getPsdkComp().setPanHandle( value );
    }

    @Override
    public void setPanLast4( String value ) {
        getPsdkComp().setPanLast4( value );
    }

    @Override
    public void setPanFirst2( String value ) {
        getPsdkComp().setPanFirst2( value );
    }


    @Override
    public void setEmvTags( HashMap<String,String> value ) {
        getPsdkComp().setEmvTags( value );
    }


    public void setBin( String value ) {
        getPsdkComp().setBin( value );
    }

    public void setEncryptedTracks( String value ) {
        getPsdkComp().setEncryptedTracks( value );
    }

    public void setEncryptedTracksKsn( String value ) {
        getPsdkComp().setEncryptedTracksKsn( value );
    }

    public void setEncryptedPan( String value ) {
        getPsdkComp().setEncryptedPan( value );
    }

    public void setEncryptedPanKsn( String value ) {
        getPsdkComp().setEncryptedPanKsn( value );
    }

    public void setPaymentBrand( String value ) {
        getPsdkComp().setPaymentBrand( value );
    }

    public void setCardToken( String token) {
        getPsdkComp().setCardToken(token);
    }

    public void setCardTokenizationMethod(TokenizationMethod method) {
        // Stored in SDK form; getCardTokenizationMethod converts it back.
        getPsdkComp().setCardTokenizationMethod(TokenizationMethod.convertToPaymentSdk(method));
    }

    public void setBankUserData( String value) { getPsdkComp().setBankUserData(value); }

    /**
     * void setAvailableBalance( BigDecimal value  ) - update the available balance of a stored value card
     * @param value - BigDecimal value to update as
     */
    public void setAvailableBalance( BigDecimal value ){
        // Converted with Util.getAsDecimal so the SDK stores its own decimal type;
        // getAvailableBalance converts it back.
        getPsdkComp().setAvailableBalance(Util.getAsDecimal(value));
    }
    public void setAccountReference( String value){
        getPsdkComp().setAccountReference( value );
    }

    /**
     * String getProvider( )
     *    - Provider specification
     **/
    public String getProvider( ){
        return getPsdkComp().getProvider();
    }

    public void setProvider( String provider ){
        getPsdkComp().setProvider( provider );
    }

    /**
     * String getType( )
     *    - Type of identification
     **/
    public String getType( ){
        String retType = null;
        // The SDK card type drives the result; the string constants above are derived from the
        // same enum names.
        com.solralio.payment_sdk.CardType struct_card_type = getPsdkComp().getCardType();
        // A switch on an enum dereferences it, so a null card type from the SDK throws
        // NullPointerException here instead of reaching the default.
        switch( struct_card_type ) {

            case GIFT_CARD:
                    retType = GIFT_CARD_TYPE;
                    break;

            case EBT_CARD:
                    retType = EBT_CARD_TYPE;
                    break;

            case PHONE_CARD:
                    retType = PHONE_CARD_TYPE;
                    break;

            case OTHER_CARD:
                    retType = OTHER_CARD_TYPE;
                    break;

            default:
                    // Any SDK card type outside the four listed is reported as OTHER_CARD_TYPE
                    // rather than null.
                    retType = OTHER_CARD_TYPE;
        }
        return retType;
    }

    public void setType( String card_type ) {
        // This initial GIFT_CARD is always overwritten, because the final else catches every
        // string that matches no constant.
        com.solralio.payment_sdk.CardType struct_card_type = com.solralio.payment_sdk.CardType.GIFT_CARD;

        // The constant is the receiver of equals, so a null card_type simply fails every test and
        // falls through to OTHER_CARD.
        if( GIFT_CARD_TYPE.equals( card_type ) ) {
            struct_card_type = com.solralio.payment_sdk.CardType.GIFT_CARD;
        } else if( EBT_CARD_TYPE.equals( card_type ) ) {
            struct_card_type = com.solralio.payment_sdk.CardType.EBT_CARD;
        } else if( PHONE_CARD_TYPE.equals( card_type ) ) {
            struct_card_type = com.solralio.payment_sdk.CardType.PHONE_CARD;
        }  else if (OTHER_CARD_TYPE.equals( card_type ) ) {
            struct_card_type = com.solralio.payment_sdk.CardType.OTHER_CARD;
        } else {
            // Unmatched input such as "gift_card" in lower case or null becomes OTHER_CARD,
            // because the comparisons are exact and case-sensitive.
            struct_card_type = com.solralio.payment_sdk.CardType.OTHER_CARD;
        }

        getPsdkComp().setCardType( struct_card_type );
    }

    /**
     * void setPinCode( String value  ) - set the stored value card pin code
     * @param value - String value to send for pin code
     */
    public void setPinCode( String value ){
        // The PIN is handed to the SDK object as given, with no checks on length or format here.
        getPsdkComp().setPinCode( value );
    }

    public String getPinCode( ){

        return getPsdkComp().getPinCode();
    }

    public void setCvv2( String value  ){
        getPsdkComp().setCvv2( value );
    }

    public String getCvv2( ){

        return getPsdkComp().getCvv2();
    }

    public void setBarcode( String value  ){
        getPsdkComp().setBarcode( value );
    }

    public String getBarcode( ){

        return getPsdkComp().getBarcode();
    }

    /**
     * EbtType getEbtType( )
     *    - Type of EBT Card
     **/
    public EbtType getEbtType( ){
        EbtType retVal = null;
        com.solralio.payment_sdk.EbtType struct_type = getPsdkComp().getEbtType();

        // Delegates to EbtType.convertFromPaymentSdk, which maps SDK constants by name.
        retVal = EbtType.convertFromPaymentSdk( struct_type );
        return retVal;
    }

    public void setEbtType( EbtType val ) {

        getPsdkComp().setEbtType( EbtType.convertToPaymentSdk( val ) );
    }

    //            *****************************
    //            *    Enumeration Types      *
    //            *****************************

    public enum EbtType {
        FOOD_BENEFITS,
        CASH_BENEFITS,
        UNKNOWN,
        INVALID;

        /**
         * Maps each constant to the SDK constant of the same name; the default branch sends
         * anything else to INVALID, and a null argument throws NullPointerException at the switch.
         */
        public static com.solralio.payment_sdk.EbtType convertToPaymentSdk(EbtType toConvert) {

            com.solralio.payment_sdk.EbtType  retVal;

            switch(toConvert) {
                case FOOD_BENEFITS: {
                    retVal = com.solralio.payment_sdk.EbtType.FOOD_BENEFITS;
                }
                break;

                case CASH_BENEFITS: {
                    retVal = com.solralio.payment_sdk.EbtType.CASH_BENEFITS;
                }
                break;

                case UNKNOWN: {
                    retVal = com.solralio.payment_sdk.EbtType.UNKNOWN;
                }
                break;

                case INVALID: {
                    retVal = com.solralio.payment_sdk.EbtType.INVALID;
                }
                break;

                default: {
                    retVal = com.solralio.payment_sdk.EbtType.INVALID;
                }
                break;
            }
            return retVal;
        }

        /**
         * Inverse of convertToPaymentSdk; as there, a null argument throws NullPointerException at
         * the switch.
         */
        public static EbtType convertFromPaymentSdk(com.solralio.payment_sdk.EbtType toConvert) {

            EbtType retVal = null;

            switch (toConvert) {
                case FOOD_BENEFITS: {
                    retVal = EbtType.FOOD_BENEFITS;
                }
                break;

                case CASH_BENEFITS: {
                    retVal = EbtType.CASH_BENEFITS;
                }
                break;

                case UNKNOWN: {
                    retVal = EbtType.UNKNOWN;
                }
                break;

                case INVALID: {
                    retVal = EbtType.INVALID;
                }
                break;

                default: {
                    // SDK constants outside these four come back as INVALID rather than null, so
                    // getEbtType never returns null for a non-null SDK value.
                    retVal = EbtType.INVALID;
                }
                break;
            }
            return retVal;
        }
    }

    /**
     *  <Entity Extension>
     * @param    jsonObjectChildCpData - JSON object containing CP data from paired device
     * @param     cpEntityToRet - CPEntity to fill; when null, this instance is used
     * @return   CpToJson  - CPEntity return object
     */
    protected <CPEntityType extends CpToJson> CPEntityType buildFromCpJson( JSONObject jsonObjectChildCpData,
                                                                    CPEntityType    cpEntityToRet  ){
        // Picks the object to fill: the caller's target when one is given, otherwise this
        // instance, then delegates the JSON parsing to the parent.
        CPEntityType    retVal = cpEntityToRet;

        if ( retVal != null ){
            // The target is cast to StoredValueCardInformation for the parent call, so a target of
            // another CpToJson type throws ClassCastException here.
            retVal =(CPEntityType) super.buildFromCpJson( jsonObjectChildCpData, (StoredValueCardInformation) retVal);
        }
        else {
            // With no target, this instance is filled and returned, cast to the caller's requested
            // type.
            retVal = (CPEntityType) super.buildFromCpJson( jsonObjectChildCpData, (StoredValueCardInformation) this);
        }

        return  retVal;
    }
}

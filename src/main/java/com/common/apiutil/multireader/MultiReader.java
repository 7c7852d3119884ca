/*
 * Exposes one card-reader API that runs on one of two back ends, chosen once in the constructor.
 * The API covers ID cards and their photo and fingerprint data, contactless card UIDs, passwords,
 * data blocks, wallet commands, APDU exchange, version and module update. If the service package
 * is not installed, or is installed but lacks the system flag, calls go to a local T2OUSBReader.
 * Otherwise the constructor loads the service's reader class through a package context, and each
 * method looks up its same-named method by reflection and invokes it on that instance. Reflective
 * failures are printed and turned into false or null, so callers see a failed result instead of an
 * exception. ID message data crosses the class-loader boundary by copying each field through
 * getter and setter pairs.
 */
package com.common.apiutil.multireader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.idcard.T2OUSBReader;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.IMultiReaderUpdateCallBack;
import com.common.callback.IMultiReaderUpdateCallBackHandler;
import com.common.entity.CardTypeMsg;
import com.common.entity.IdentityMsg;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

/**
 * Multi-function card reader. Delegates to the service APK through reflection when it is installed,
 * otherwise falls back to a local USB reader.
 */
public class MultiReader {
    /**
     * The service's reader class, loaded in the constructor. Being static, it is shared by every
     * instance and overwritten by each constructor that reaches the reflective path. It stays null
     * when loading fails, and the reflective calls then end in their NullPointerException
     * branches.
     */
    private static Class clazz;
    /**
     * The service reader instance that every reflective invoke targets. Like clazz it is static,
     * so all instances use the one created most recently.
     */
    private static Object owner;
    /**
     * Starts as the caller's context and is replaced by the service package context on the
     * reflective path. That replacement lets its class loader resolve the service's own
     * IdentityMsg and callback types in checkIDCard, getIDImage, getIDFinger and moduleUpdate.
     */
    private  Context mContext;
    //local reader used when the service APK is not installed
    private T2OUSBReader t2OUSBReader;
    /**
     * Picks the back end: a non-null t2OUSBReader means the local route, and every method except
     * moduleUpdate tests that field first. If a caught exception occurs after the system check,
     * t2OUSBReader stays null, so later calls take the reflective route and end with false or
     * null.
     */
    public  MultiReader(Context context){
        // Runs before any reflective lookup made by this class.
        SystemUtil.releaseReflectionLimit();
        mContext = context;
        // When the service is not installed, the local reader is used and clazz and owner are left
        // untouched.
        if(!SystemUtil.isInstallServiceApk()){
            t2OUSBReader = new T2OUSBReader();
            return ;
        }

        Context con = null;
        try {
            //only load code from the service when it is part of the system image
            ApplicationInfo serviceInfo = context.getPackageManager().getApplicationInfo("com.common.service", 0);
            // A service package installed without the system flag is not loaded; the local reader
            // is used instead, exactly as if the package were absent.
            if((serviceInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
                t2OUSBReader = new T2OUSBReader();
                return ;
            }
            // CONTEXT_INCLUDE_CODE makes this context's class loader able to load the service's
            // classes, and CONTEXT_IGNORE_SECURITY goes with it so that code from another package
            // is loaded into this process.
            con = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
            // From here on, mContext's class loader is the service's loader, which the
            // field-copying methods depend on.
            mContext = con;
            ClassLoader loader = con.getClassLoader();
            clazz = loader.loadClass("com.common.service.multireader.MultiReader");
            Constructor<?>[] cs = clazz.getDeclaredConstructors();

            // Stays null if the class declares no constructors; newInstance then throws
            // NullPointerException, which is reported through the NoClassObjectsException branch.
            Constructor<?> c = null;
            // Stops at the first constructor with exactly one parameter. If none matches, c holds
            // the last constructor examined.
            for(int i = 0;i< cs.length;i++){
                c = cs[i];
                Type[] type = c.getGenericParameterTypes();
                //use the constructor that takes a single Context
                if(type.length == 1){
                    break;
                }
            }
            // The caller's original context is passed here, not the package context con.
            owner = c.newInstance(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }catch (InvocationTargetException e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the local reader's result, or the service's Boolean. Any reflective failure gives
     * false, including a null result from the service, because unboxing that null throws
     * NullPointerException inside the try.
     */
    public boolean openReader(Context context){
        if(t2OUSBReader!=null){
            return t2OUSBReader.openReader(context);
        }

        try {
            return (Boolean) clazz.getMethod("openReader",Context.class).invoke(owner,context);
        }  catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * Closes whichever back end was chosen. Failures are only printed, so the caller gets no
     * signal that closing failed.
     */
    public synchronized void closeReader(){
        if(t2OUSBReader!=null){
            t2OUSBReader.closeReader();
            return ;
        }
        try {
            clazz.getMethod("closeReader").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }

    }

    /**
     * Returns whether a card was found. False covers both "no card" and a reflective failure,
     * which callers cannot tell apart.
     */
    public synchronized boolean findIDCard(){
        if(t2OUSBReader!=null){
            return t2OUSBReader.findIDCard();
        }
        try {
            return (Boolean) clazz.getMethod("findIDCard").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * Same routing and failure handling as findIDCard, using the selectIDCard method.
     */
    public synchronized boolean selectIDCard(){
        if(t2OUSBReader!=null){
            return t2OUSBReader.selectIDCard();
        }
        try {
            return (Boolean) clazz.getMethod("selectIDCard").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * Returns the raw bytes read from the card, or null on any reflective failure.
     */
    public synchronized byte[] readIDCard(){
        if(t2OUSBReader!=null){
            return t2OUSBReader.readIDCard();
        }
        try {
            return (byte[]) clazz.getMethod("readIDCard").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * Asks the back end for the card's identity data, forwarding isSeek unchanged. On the
     * reflective route, the service's result is copied field by field into a local IdentityMsg,
     * because the service's type comes from another class loader and cannot be cast to this one.
     */
    public synchronized IdentityMsg checkIDCard(boolean isSeek){
        if(t2OUSBReader!=null){
            return t2OUSBReader.checkIDCard(isSeek);
        }
        try {
            // Built before the service call but returned only after every field is copied. Any
            // exception below discards it and the method returns null.
            IdentityMsg idm = new IdentityMsg();
            Method checkIDCard = clazz.getMethod("checkIDCard",boolean.class);
            // Makes the looked-up public method invocable even if its declaring class is not
            // accessible from here.
            checkIDCard.setAccessible(true);

            // A null result makes the first getter invoke below throw NullPointerException, so the
            // method returns null.
            Object obj = checkIDCard.invoke(owner,isSeek);

            //the service returns its own IdentityMsg type, so copy its fields over through reflection
            Class<?> clazz =  mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");
            // Every getter is resolved before any copying starts, so a getter missing from the
            // service class fails with NoSuchMethodException before idm is touched.
            Method getName = clazz.getMethod("getName");
            Method getSex = clazz.getMethod("getSex");
            Method getNation = clazz.getMethod("getNation");
            Method getBorn = clazz.getMethod("getBorn");
            Method getAdress = clazz.getMethod("getAddress");
            Method getAppartment = clazz.getMethod("getApartment");
            Method getPeriod = clazz.getMethod("getPeriod");
            Method getNo = clazz.getMethod("getNo");
            Method getHeadPhoto = clazz.getMethod("getHead_photo");
            Method getCountry = clazz.getMethod("getCountry");
            Method getCn_name = clazz.getMethod("getCn_name");
            Method getIdcard_version = clazz.getMethod("getIdcard_version");
            Method getCard_type = clazz.getMethod("getCard_type");
            Method getReserve = clazz.getMethod("getReserve");
            Method getPassNum = clazz.getMethod("getPassNum");
            Method getIssuesNum = clazz.getMethod("getIssuesNum");
            Method getCardSignal = clazz.getMethod("getCardSignal");


            // Each cast matches the local setter's parameter type. A getter returning another type
            // throws ClassCastException, which none of the catch blocks handle.
            idm.setName((String)getName.invoke(obj));
            idm.setSex((String)getSex.invoke(obj));
            idm.setNation((String)getNation.invoke(obj));
            idm.setBorn((String)getBorn.invoke(obj));
            idm.setAddress((String)getAdress.invoke(obj));
            idm.setApartment((String)getAppartment.invoke(obj));
            idm.setPeriod((String)getPeriod.invoke(obj));
            idm.setNo((String) getNo.invoke(obj));

            // The head photo is copied as the same byte array the service returned, which
            // getIDImage later sends back.
            idm.setHead_photo((byte[]) getHeadPhoto.invoke(obj));
            idm.setCountry((String) getCountry.invoke(obj));
            idm.setCn_name((String) getCn_name.invoke(obj));
            idm.setIdcard_version((String) getIdcard_version.invoke(obj));
            idm.setCard_type((String) getCard_type.invoke(obj));
            idm.setReserve((String)getReserve.invoke(obj));
            idm.setPassNum((String)getPassNum.invoke(obj));
            idm.setIssuesNum((String)getIssuesNum.invoke(obj));
            idm.setCardSignal((String)getCardSignal.invoke(obj));

            return idm;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirrors checkIDCard in the opposite direction. It builds a service-side IdentityMsg from
     * idCardMsg, then passes it to the service's getIDImage and returns the resulting bytes, or
     * null on any failure.
     */
    public synchronized byte[] getIDImage(IdentityMsg idCardMsg){
        if(t2OUSBReader!=null){
            return t2OUSBReader.getIDImage(idCardMsg);
        }
        try {
            // This local clazz names the service's IdentityMsg type, while this.clazz below is
            // still the service reader class. The two are easy to confuse.
            Class<?> clazz =  mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");
            // The lookup matches on that exact service-loaded parameter type, so a local
            // IdentityMsg could not be passed directly.
            Method getIDImageMethod=this.clazz.getMethod("getIDImage",clazz);
            //build the service's IdentityMsg from the given one
            Object objIdCardMsg = clazz.newInstance();
            Method setNameMethod = clazz.getMethod("setName",String.class);
            Method setSexMethod = clazz.getMethod("setSex",String.class);
            Method setNationMethod = clazz.getMethod("setNation",String.class);
            Method setBornMethod = clazz.getMethod("setBorn",String.class);
            Method setAddressMethod = clazz.getMethod("setAddress",String.class);
            Method setApartmentMethod = clazz.getMethod("setApartment",String.class);
            Method setPeriodMethod = clazz.getMethod("setPeriod",String.class);
            Method setNoMethod = clazz.getMethod("setNo",String.class);

            Method setHeadPhotoMethod = clazz.getMethod("setHead_photo",byte[].class);
            Method setCountryMethod = clazz.getMethod("setCountry",String.class);
            Method setCn_nameMethod = clazz.getMethod("setCn_name",String.class);
            Method setIdcard_versionMethod = clazz.getMethod("setIdcard_version",String.class);
            Method setCard_typeMethod = clazz.getMethod("setCard_type",String.class);
            Method setReserveMethod = clazz.getMethod("setReserve",String.class);
            Method setPassNumMethod = clazz.getMethod("setPassNum",String.class);
            Method setIssuesNumMethod = clazz.getMethod("setIssuesNum",String.class);
            Method setCardSignalMethod = clazz.getMethod("setCardSignal",String.class);


            // A null idCardMsg throws NullPointerException on the first getter, and null is
            // returned.
            setNameMethod.invoke(objIdCardMsg,idCardMsg.getName());
            setSexMethod.invoke(objIdCardMsg,idCardMsg.getSex());
            setNationMethod.invoke(objIdCardMsg,idCardMsg.getNation());
            setBornMethod.invoke(objIdCardMsg,idCardMsg.getBorn());
            setAddressMethod.invoke(objIdCardMsg,idCardMsg.getAddress());
            setApartmentMethod.invoke(objIdCardMsg,idCardMsg.getApartment());
            setPeriodMethod.invoke(objIdCardMsg,idCardMsg.getPeriod());
            setNoMethod.invoke(objIdCardMsg,idCardMsg.getNo());
            setHeadPhotoMethod.invoke(objIdCardMsg,idCardMsg.getHead_photo());
            setCountryMethod.invoke(objIdCardMsg,idCardMsg.getCountry());
            setCn_nameMethod.invoke(objIdCardMsg,idCardMsg.getCn_name());
            setIdcard_versionMethod.invoke(objIdCardMsg,idCardMsg.getIdcard_version());
            setCard_typeMethod.invoke(objIdCardMsg,idCardMsg.getCard_type());
            setReserveMethod.invoke(objIdCardMsg,idCardMsg.getReserve());
            setPassNumMethod.invoke(objIdCardMsg,idCardMsg.getPassNum());
            setIssuesNumMethod.invoke(objIdCardMsg,idCardMsg.getIssuesNum());
            setCardSignalMethod.invoke(objIdCardMsg,idCardMsg.getCardSignal());




            // A null from the service comes back as null, the same value as a failure.
            return (byte[]) getIDImageMethod.invoke(owner,objIdCardMsg);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch (InstantiationException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns image bytes into a Bitmap through the chosen back end, or returns null on any
     * reflective failure. Here bs is passed through unchanged.
     */
    public synchronized Bitmap decodeIDImage(byte[] bs){
        if(t2OUSBReader!=null){
            return t2OUSBReader.decodeIDImage(bs);
        }
        try {
            Method decodeIDImage = clazz.getMethod("decodeIDImage",byte[].class);
            return (Bitmap) decodeIDImage.invoke(owner,bs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * Built like getIDImage. It copies idCardMsg into a service-side IdentityMsg and asks the
     * service for the fingerprint bytes, returning null on any failure.
     */
    public synchronized byte[] getIDFinger(IdentityMsg idCardMsg){
        if(t2OUSBReader!=null){
            return t2OUSBReader.getIDFinger(idCardMsg);
        }
        try {
            // Service-side IdentityMsg type, shadowing the static reader class referenced below as
            // this.clazz.
            Class<?> clazz =  mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");
            Method getIDFingerMethod=this.clazz.getMethod("getIDFinger",clazz);
            //build the service's IdentityMsg from the given one
            Object objIdCardMsg = clazz.newInstance();
            Method setNameMethod = clazz.getMethod("setName",String.class);
            Method setSexMethod = clazz.getMethod("setSex",String.class);
            Method setNationMethod = clazz.getMethod("setNation",String.class);
            Method setBornMethod = clazz.getMethod("setBorn",String.class);
            Method setAddressMethod = clazz.getMethod("setAddress",String.class);
            Method setApartmentMethod = clazz.getMethod("setApartment",String.class);
            Method setPeriodMethod = clazz.getMethod("setPeriod",String.class);
            Method setNoMethod = clazz.getMethod("setNo",String.class);

            Method setHeadPhotoMethod = clazz.getMethod("setHead_photo",byte[].class);
            Method setCountryMethod = clazz.getMethod("setCountry",String.class);
            Method setCn_nameMethod = clazz.getMethod("setCn_name",String.class);
            Method setIdcard_versionMethod = clazz.getMethod("setIdcard_version",String.class);
            Method setCard_typeMethod = clazz.getMethod("setCard_type",String.class);
            Method setReserveMethod = clazz.getMethod("setReserve",String.class);
            Method setPassNumMethod = clazz.getMethod("setPassNum",String.class);
            Method setIssuesNumMethod = clazz.getMethod("setIssuesNum",String.class);
            Method setCardSignalMethod = clazz.getMethod("setCardSignal",String.class);


            // All seventeen fields are copied in the same order as in getIDImage. A field added to
            // IdentityMsg must be added to both copies and to checkIDCard.
            setNameMethod.invoke(objIdCardMsg,idCardMsg.getName());
            setSexMethod.invoke(objIdCardMsg,idCardMsg.getSex());
            setNationMethod.invoke(objIdCardMsg,idCardMsg.getNation());
            setBornMethod.invoke(objIdCardMsg,idCardMsg.getBorn());
            setAddressMethod.invoke(objIdCardMsg,idCardMsg.getAddress());
            setApartmentMethod.invoke(objIdCardMsg,idCardMsg.getApartment());
            setPeriodMethod.invoke(objIdCardMsg,idCardMsg.getPeriod());
            setNoMethod.invoke(objIdCardMsg,idCardMsg.getNo());
            setHeadPhotoMethod.invoke(objIdCardMsg,idCardMsg.getHead_photo());
            setCountryMethod.invoke(objIdCardMsg,idCardMsg.getCountry());
            setCn_nameMethod.invoke(objIdCardMsg,idCardMsg.getCn_name());
            setIdcard_versionMethod.invoke(objIdCardMsg,idCardMsg.getIdcard_version());
            setCard_typeMethod.invoke(objIdCardMsg,idCardMsg.getCard_type());
            setReserveMethod.invoke(objIdCardMsg,idCardMsg.getReserve());
            setPassNumMethod.invoke(objIdCardMsg,idCardMsg.getPassNum());
            setIssuesNumMethod.invoke(objIdCardMsg,idCardMsg.getIssuesNum());
            setCardSignalMethod.invoke(objIdCardMsg,idCardMsg.getCardSignal());



            // The service instance is the target; objIdCardMsg is its only argument.
            return (byte[]) getIDFingerMethod.invoke(owner,objIdCardMsg);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch (InstantiationException e){
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Sends the data bytes to the card and returns the response bytes, or null on any reflective
     * failure.
     */
    public synchronized byte[] sendAPDU(byte[] data){
        if(t2OUSBReader!=null){
            return t2OUSBReader.sendAPDU(data);
        }
        try {
            Method sendAPDU=clazz.getMethod("sendAPDU",byte[].class);
            return (byte[]) sendAPDU.invoke(owner,data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * Returns the card UID and type. On the local route, reap is ignored, only readUIDTypeA's UID
     * is set and the card type is left unset.
     */
    public synchronized CardTypeMsg readUIDType(boolean reap) {
        // Created up front so the local route can fill and return it directly.
        CardTypeMsg cardMsg = new CardTypeMsg();
        if(t2OUSBReader!=null){
            cardMsg.setCardUID(t2OUSBReader.readUIDTypeA());
            return cardMsg;
        }
        try {
            Method readUIDType=clazz.getMethod("readUIDType",boolean.class);
            //index 0 holds the UID, index 1 the card type
            String[] time=(String[])readUIDType.invoke(owner,reap);
            // A null array skips the return and falls through to the final null.
            if(time != null){
                cardMsg.setCardType(time[1]);
                cardMsg.setCardUID(time[0]);
                return cardMsg;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * The local route ignores type and always checks against Type A with password and block. The
     * reflective route forwards all three arguments.
     */
    public synchronized boolean passwordCheckType(int type,String password,String block) {
        if(t2OUSBReader!=null){
            return t2OUSBReader.passwordCheckTypeA(password,block);
        }
        try {
            Method passwordCheckType=clazz.getMethod("passwordCheckType",int.class,String.class,String.class);
            // The cast unboxes the returned Boolean, so a null result throws NullPointerException
            // and ends as false.
            return (boolean)passwordCheckType.invoke(owner,type,password,block);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * The local route reads through the Type A read call. Either route returns null on a
     * reflective failure.
     */
    public synchronized String readDataType(){

        if(t2OUSBReader!=null){
            return t2OUSBReader.readDataTYPEA();
        }
        try {
            Method readDataType=clazz.getMethod("readDataType");
            return (String)readDataType.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * Writes data through the Type A write call on the local route, or the service's writeDataType
     * otherwise. Returns false on failure.
     */
    public synchronized boolean writeDataType(String data){
        if(t2OUSBReader!=null){
            return t2OUSBReader.writeDataTypeA(data);

        }
        try {
            Method writeDataType=clazz.getMethod("writeDataType",String.class);
            return (boolean)writeDataType.invoke(owner,data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * Unlike passwordCheckType, type is forwarded on both routes.
     */
    public synchronized boolean addSubCommand(int type,String data){
        if(t2OUSBReader!=null){
            return t2OUSBReader.addSubCommand(type,data);
        }
        try {
            Method addSubCommand=clazz.getMethod("addSubCommand",int.class,String.class);
            return (boolean)addSubCommand.invoke(owner,type,data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * Returns the wallet command's string result, or null on any reflective failure.
     */
    public synchronized String readWalletCommand(){

        if(t2OUSBReader!=null){
            return t2OUSBReader.readWalletCommand();
        }
        try {
            Method readWalletCommand=clazz.getMethod("readWalletCommand");
            return (String)readWalletCommand.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * Passes b unchanged to either back end. A null Boolean from the service ends as false through
     * the NullPointerException branch.
     */
    public synchronized boolean writeWalletCommand(String b){
        if(t2OUSBReader!=null){
            return t2OUSBReader.writeWalletCommand(b);
        }
        try {
            Method writeWalletCommand=clazz.getMethod("writeWalletCommand",String.class);
            return (boolean)writeWalletCommand.invoke(owner,b);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * The local route gets the same value from getIDSam; the reflective route calls the service's
     * getIDSN.
     */
    public synchronized String getIDSN(){
        if(t2OUSBReader!=null){
            return  t2OUSBReader.getIDSam();
        }
        try {
            Method getIDSN=clazz.getMethod("getIDSN");
            return (String) getIDSN.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }

        return null;
    }

    /**
     * Returns the back end's version string, or null on any reflective failure.
     */
    public synchronized String getVersion(){
        if(t2OUSBReader!=null){
            return  t2OUSBReader.getVersion();
        }
        try {
            Method getIDSN=clazz.getMethod("getVersion");
            return (String) getIDSN.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * Returns the back end's physical address bytes, or null on any reflective failure.
     */
    public synchronized byte[] getIDPhyAddr(){
        if(t2OUSBReader!=null){
            return  t2OUSBReader.getIDPhyAddr();
        }
        try {
            Method getIDPhy =clazz.getMethod("getIDPhyAddr");
            return (byte[]) getIDPhy.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * Both routes call a method named changePassword, passing secretkey unchanged. Returns false
     * on failure.
     */
    public synchronized boolean setSecretKey(String secretkey){
        if(t2OUSBReader!=null){
            return  t2OUSBReader.changePassword(secretkey);
        }
        try {
            Method changeSecretkey=clazz.getMethod("changePassword",String.class);
            return (Boolean) changeSecretkey.invoke(owner,secretkey);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * Starts a module update on the service, passing callBack through a proxy. Unlike the other
     * methods, it has no local branch: on the local route mContext is the caller's context, and
     * any resulting exception, including a null clazz, is only printed before the method returns.
     */
    public synchronized void moduleUpdate(IMultiReaderUpdateCallBack callBack){
        try {
            // The service's callback interface must come from the service's loader to match
            // moduleUpdate's parameter type.
            Class<?> clazz = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.T2OReaderCallBack");
            Method moduleUpdate = this.clazz.getMethod("moduleUpdate",clazz);
            //wrap the callback in a proxy implementing the service's callback interface
            IMultiReaderUpdateCallBackHandler handler = new IMultiReaderUpdateCallBackHandler(callBack);
            // The proxy is defined in the service's class loader and implements the loaded
            // interface, so it satisfies the reflective parameter type the interface provides.
            Object proxy = Proxy.newProxyInstance(mContext.getClassLoader(),new Class[]{clazz},handler);
            moduleUpdate.invoke(owner,proxy);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Fronts an identity card and contactless card reader with two backends, chosen once in the
 * constructor: a local T2OUSBReader object, or an object of a class loaded by name from the
 * com.common.service package and driven entirely through reflection. Most public methods first
 * check t2OUSBReader and forward the call to it when it is set; otherwise they look up the
 * same-named method on the static clazz and invoke it on the static owner. Every reflective path
 * catches its exceptions, prints a stack trace and returns false, null or nothing, so callers see
 * failure only through those default values. Card records cross the class loader boundary by
 * copying each field between the local IdentityMsg and the service's own IdentityMsg class.
 */
package com.common.apiutil.idcard;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;
import com.common.entity.IdentityMsg;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Every public method except openReader(Context, int), readUIDTypeA(boolean, boolean) and
 * readCreditNum is synchronized. The lock is this instance's monitor, so it orders calls made
 * through one T2OReader, while the reflective target in owner is static and shared by all
 * instances.
 */
public class T2OReader {

	/**
	 * T2OREADER_SERIAL and T2OREADER_USB both hold 0, so openReader(Context, int) cannot tell them
	 * apart and sends a type of 0 down its USB branch.
	 */
	public static final int T2OREADER_SERIAL = 0;
	public static final int T2OREADER_USB = 0;
	/**
	 * ADD and SUB are the optcode values that addSubCommand forwards unchanged to the active
	 * backend.
	 */
	public static final int ADD = 1;
	public static final int SUB = 2;
	/**
	 * KEYA and KEYB match the 0 and 1 key-mode values documented on readUIDTypeA(int, boolean) and
	 * passwordCheckTypeA(String, String, int).
	 */
	public static final int KEYA = 0;
	public static final int KEYB = 1;
	public static final int CPU = 2;

	/**
	 * Instance of the service-side class, created by the constructor only when the reflective
	 * backend is chosen. Being static, it is shared by every T2OReader and is replaced whenever a
	 * later constructor loads the class again. It stays null if no constructor has ever reached
	 * the reflective path.
	 */
	private static Object owner;
	/**
	 * Class loaded from the service package. Each reflective method looks up its Method on it at
	 * every call, with no caching. While it is null, the first getMethod call throws
	 * NullPointerException, and the last catch of each method turns that into a default return.
	 */
	private static Class clazz;

	/**
	 * Holds the caller's context on the local path, and the service package context once the
	 * reflective path succeeds. The IdentityMsg lookups in checkIDCard, getIDImage and getIDFinger
	 * load through this field, so they find the class from the same loader that defined clazz.
	 */
	private Context mContext;

	/**
	 * Acts as the backend switch: when this is non-null, the methods that check it delegate here
	 * and never touch clazz or owner.
	 */
	private T2OUSBReader t2OUSBReader;

	/**
	 * Chooses the backend. The local reader is used when the service package is reported as not
	 * installed, or when it is installed without the system flag. Only a system-flagged service
	 * package leads to loading its class by reflection. Any failure on that path leaves
	 * t2OUSBReader null, and clazz or owner may then be null.
	 */
	public T2OReader(Context context) {
		// Runs first, ahead of every reflective lookup this class makes.
		SystemUtil.releaseReflectionLimit();
		mContext = context;
		// When this branch is taken, only the local reader is created; the static clazz and owner
		// are left as they were.
		if (!SystemUtil.isInstallServiceApk()) {
			t2OUSBReader = new T2OUSBReader();
			return;
		} else {
			try {
				// Masking with FLAG_SYSTEM yields zero when the installed service package is not
				// marked as a system application, and that case falls back to the local reader. If
				// the package is absent, getApplicationInfo throws NameNotFoundException, and the
				// catch below leaves neither backend set.
				if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					t2OUSBReader = new T2OUSBReader();
					return;
				}
				// CONTEXT_INCLUDE_CODE is what lets the returned context's class loader load the
				// package's classes. CONTEXT_IGNORE_SECURITY lets the context load regardless of
				// the package's security restrictions. mContext is overwritten with this context,
				// not the caller's.
				mContext = context.createPackageContext("com.common.service", Context.CONTEXT_IGNORE_SECURITY
						| Context.CONTEXT_INCLUDE_CODE);
				// The class is resolved through the service package's own loader, so its methods
				// see the service's versions of the types they use.
				clazz = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.T2OReader");
				// Class.newInstance needs an accessible no-argument constructor; otherwise it
				// throws IllegalAccessException or InstantiationException. If clazz loaded but
				// this step fails, clazz is set while owner may still be null.
				owner = clazz.newInstance();
			} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				new NoClassObjectsException().printStackTrace();
			}
		}
	}

	/**
	 * Never consults the local reader. The service method invoked is named isSerialReader, not
	 * isSerialIDReader.
	 */
	public synchronized boolean isSerialIDReader() {
		try {
			Method method = clazz.getMethod("isSerialReader");
			// A null return from the service fails when unboxed to boolean, and the
			// NullPointerException catch turns that into false.
			return (boolean) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * Service-only query. With only the local backend and no loaded clazz, it returns false by way
	 * of the NullPointerException catch.
	 */
	public synchronized boolean isSerialNFCReader() {
		try {
			Method method = clazz.getMethod("isSerialNFCReader");
			return (boolean) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true whenever the local reader exists, without touching hardware or using the
	 * context argument. Otherwise the answer comes from the service method of the same name.
	 */
	public synchronized boolean isUSBReader(Context context) {
		if(t2OUSBReader != null)return true;
		try {
			Method method = clazz.getMethod("isUSBReader", Context.class);
			return (boolean) method.invoke(owner, context);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * Service-only open with no arguments; it ignores t2OUSBReader even when one is set.
	 */
	public synchronized boolean openReader() {
		try {
			Method method = clazz.getMethod("openReader");
			return (boolean) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * Service-only open by name; the usbName string is passed through unchanged as the single
	 * argument.
	 */
	public synchronized boolean openReader(String usbName) {
		try {
			Method method = clazz.getMethod("openReader", String.class);
			return (boolean) method.invoke(owner, usbName);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * Opens whichever backend is active, handing the context to the local reader or to the service
	 * method that takes a Context.
	 */
	public synchronized boolean openReader(Context context) {
		if(t2OUSBReader != null)return t2OUSBReader.openReader(context);
		try {
			Method method = clazz.getMethod("openReader", Context.class);
			return (boolean) method.invoke(owner, context);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * Not synchronized itself; each branch reaches a synchronized method or the local reader.
	 * Trace: type 0 with a local reader calls t2OUSBReader.openReader(context); type 0 without one
	 * goes to openReader(context); type 1 or any other value returns false.
	 */
	public boolean openReader(Context context,int type){
		if(type == T2OREADER_USB){
			if(t2OUSBReader != null)return t2OUSBReader.openReader(context);
			else return openReader(context);
		}else if(type == T2OREADER_SERIAL){
			return openReader();
		}
		return false;
	}

	/**
	 * Service-only reset. It returns false when the reflective backend was never loaded.
	 */
	public synchronized boolean resetModule() {
		try {
			Method method = clazz.getMethod("resetModule");
			return (boolean) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * Closes the active backend and reports no result; after the local close it returns without
	 * trying the service.
	 */
	public synchronized void closeReader() {
		if(t2OUSBReader != null){
			t2OUSBReader.closeReader();
			return;
		}
		// A failed reflective close is only printed, so a caller cannot distinguish it from
		// success.
		try {
			Method method = clazz.getMethod("closeReader");
			method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
	}

	/**
	 * Delegates to the active backend; false means either no card was found or the reflective call
	 * failed.
	 */
	public synchronized boolean findIDCard() {
		if(t2OUSBReader != null)return t2OUSBReader.findIDCard();
		try {
			Method method = clazz.getMethod("findIDCard");
			return (boolean) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * Same delegation pattern as findIDCard, with false covering both a failed selection and a
	 * failed call.
	 */
	public synchronized boolean selectIDCard() {
		if(t2OUSBReader != null)return t2OUSBReader.selectIDCard();
		try {
			Method method = clazz.getMethod("selectIDCard");
			return (boolean) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the raw bytes from the active backend, or null on any reflective failure. The cast
	 * of a null result to byte[] succeeds and passes null on to the caller.
	 */
	public synchronized byte[] readIDCard() {
		if(t2OUSBReader != null)return t2OUSBReader.readIDCard();
		try {
			Method method = clazz.getMethod("readIDCard");
			return (byte[]) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * getMethod with boolean.class matches a primitive boolean parameter; invoke boxes auto and
	 * the service side unboxes it.
	 */
	public synchronized byte[] readIDCard(boolean auto) {
		if(t2OUSBReader != null)return t2OUSBReader.readIDCard(auto);
		try {
			Method method = clazz.getMethod("readIDCard", boolean.class);
			return (byte[]) method.invoke(owner, auto);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * Reads a card record and rebuilds it as a local IdentityMsg. The service returns an object of
	 * its own IdentityMsg class, which is a different type from the local one even if its fields
	 * match, so each field is read through a reflective getter and copied across.
	 */
	public synchronized IdentityMsg checkIDCard() {
		if(t2OUSBReader != null)return t2OUSBReader.checkIDCard();
		try {
			IdentityMsg identityMsg = new IdentityMsg();
			Method method_checkIDCard = clazz.getMethod("checkIDCard");
			// setAccessible(true) skips the language access check on each invoke of this Method
			// object.
			method_checkIDCard.setAccessible(true);
			// If the service returns null, the first getter invoke below has no target and throws
			// NullPointerException, so this method returns null.
			Object objectIdentityMsg = method_checkIDCard.invoke(owner);
			// Loaded through mContext so the Class object matches the one the service method
			// actually returns. Loading it through another loader would yield a type whose getters
			// cannot be invoked on this object.
			Class<?> classIdentityMsg = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");

			// All 17 getters are looked up before any value is read. A getter missing on the
			// service class throws NoSuchMethodException, and the method returns null rather than
			// a partly filled record.
			Method getName = classIdentityMsg.getMethod("getName");
			Method getSex = classIdentityMsg.getMethod("getSex");
			Method getNation = classIdentityMsg.getMethod("getNation");
			Method getBorn = classIdentityMsg.getMethod("getBorn");
			Method getAddress = classIdentityMsg.getMethod("getAddress");
			Method getApartment = classIdentityMsg.getMethod("getApartment");
			Method getPeriod = classIdentityMsg.getMethod("getPeriod");
			Method getNo = classIdentityMsg.getMethod("getNo");
			// The service's getter is named getHead_photo; it is the one field copied as byte[]
			// rather than String.
			Method getHeadPhoto = classIdentityMsg.getMethod("getHead_photo");

			Method getCountry = classIdentityMsg.getMethod("getCountry");
			Method getCn_name = classIdentityMsg.getMethod("getCn_name");
			Method getVersion = classIdentityMsg.getMethod("getIdcard_version");
			Method getCardType = classIdentityMsg.getMethod("getCard_type");
			Method getReserve = classIdentityMsg.getMethod("getReserve");
			Method getPassNum = classIdentityMsg.getMethod("getPassNum");
			Method getIssuesNum = classIdentityMsg.getMethod("getIssuesNum");
			Method getCardSignal = classIdentityMsg.getMethod("getCardSignal");

			// Each result is cast to the type the local setter expects, and the fields are copied
			// in the same order as the getters were looked up.
			identityMsg.setName((String) getName.invoke(objectIdentityMsg));
			identityMsg.setSex((String) getSex.invoke(objectIdentityMsg));
			identityMsg.setNation((String) getNation.invoke(objectIdentityMsg));
			identityMsg.setBorn((String) getBorn.invoke(objectIdentityMsg));
			identityMsg.setAddress((String) getAddress.invoke(objectIdentityMsg));
			identityMsg.setApartment((String) getApartment.invoke(objectIdentityMsg));
			identityMsg.setPeriod((String) getPeriod.invoke(objectIdentityMsg));
			identityMsg.setNo((String) getNo.invoke(objectIdentityMsg));
			identityMsg.setHead_photo((byte[]) getHeadPhoto.invoke(objectIdentityMsg));

			identityMsg.setCountry((String) getCountry.invoke(objectIdentityMsg));
			identityMsg.setCn_name((String) getCn_name.invoke(objectIdentityMsg));
			identityMsg.setIdcard_version((String) getVersion.invoke(objectIdentityMsg));
			identityMsg.setCard_type((String) getCardType.invoke(objectIdentityMsg));
			identityMsg.setReserve((String) getReserve.invoke(objectIdentityMsg));
			identityMsg.setPassNum((String) getPassNum.invoke(objectIdentityMsg));
			identityMsg.setIssuesNum((String) getIssuesNum.invoke(objectIdentityMsg));
			identityMsg.setCardSignal((String) getCardSignal.invoke(objectIdentityMsg));

			return identityMsg;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same copy as checkIDCard(), except that the service method is looked up with a boolean
	 * parameter and receives auto. A null result again ends in a null return.
	 */
	public synchronized IdentityMsg checkIDCard(boolean auto) {
		if(t2OUSBReader != null)return t2OUSBReader.checkIDCard(auto);
		try {
			IdentityMsg identityMsg = new IdentityMsg();
			Method method_checkIDCard = clazz.getMethod("checkIDCard", boolean.class);
			method_checkIDCard.setAccessible(true);
			Object objectIdentityMsg = method_checkIDCard.invoke(owner, auto);
			// Resolved again on each call through mContext, the service package's context.
			Class<?> classIdentityMsg = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");

			Method getName = classIdentityMsg.getMethod("getName");
			Method getSex = classIdentityMsg.getMethod("getSex");
			Method getNation = classIdentityMsg.getMethod("getNation");
			Method getBorn = classIdentityMsg.getMethod("getBorn");
			Method getAddress = classIdentityMsg.getMethod("getAddress");
			Method getApartment = classIdentityMsg.getMethod("getApartment");
			Method getPeriod = classIdentityMsg.getMethod("getPeriod");
			Method getNo = classIdentityMsg.getMethod("getNo");
			Method getHeadPhoto = classIdentityMsg.getMethod("getHead_photo");

			Method getCountry = classIdentityMsg.getMethod("getCountry");
			Method getCn_name = classIdentityMsg.getMethod("getCn_name");
			Method getVersion = classIdentityMsg.getMethod("getIdcard_version");
			Method getCardType = classIdentityMsg.getMethod("getCard_type");
			Method getReserve = classIdentityMsg.getMethod("getReserve");
			Method getPassNum = classIdentityMsg.getMethod("getPassNum");
			Method getIssuesNum = classIdentityMsg.getMethod("getIssuesNum");
			Method getCardSignal = classIdentityMsg.getMethod("getCardSignal");

			identityMsg.setName((String) getName.invoke(objectIdentityMsg));
			identityMsg.setSex((String) getSex.invoke(objectIdentityMsg));
			identityMsg.setNation((String) getNation.invoke(objectIdentityMsg));
			identityMsg.setBorn((String) getBorn.invoke(objectIdentityMsg));
			identityMsg.setAddress((String) getAddress.invoke(objectIdentityMsg));
			identityMsg.setApartment((String) getApartment.invoke(objectIdentityMsg));
			identityMsg.setPeriod((String) getPeriod.invoke(objectIdentityMsg));
			identityMsg.setNo((String) getNo.invoke(objectIdentityMsg));
			identityMsg.setHead_photo((byte[]) getHeadPhoto.invoke(objectIdentityMsg));

			identityMsg.setCountry((String) getCountry.invoke(objectIdentityMsg));
			identityMsg.setCn_name((String) getCn_name.invoke(objectIdentityMsg));
			identityMsg.setIdcard_version((String) getVersion.invoke(objectIdentityMsg));
			identityMsg.setCard_type((String) getCardType.invoke(objectIdentityMsg));
			identityMsg.setReserve((String) getReserve.invoke(objectIdentityMsg));
			identityMsg.setPassNum((String) getPassNum.invoke(objectIdentityMsg));
			identityMsg.setIssuesNum((String) getIssuesNum.invoke(objectIdentityMsg));
			identityMsg.setCardSignal((String) getCardSignal.invoke(objectIdentityMsg));

			return identityMsg;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Starts a combined read whose outcome arrives only through callBack; the method itself
	 * returns nothing.
	 */
	public synchronized void checkID_IC(final ReadCallBack callBack) {
		if(t2OUSBReader != null){
			t2OUSBReader.checkID_IC(callBack);
			return;
		}
		try {
			// The lookup names this package's ReadCallBack as the parameter type, so it succeeds
			// only if the service method's parameter resolves to that same Class object.
			Method method = clazz.getMethod("checkID_IC", ReadCallBack.class);
			// The anonymous wrapper forwards each of the four events to callBack and drops them
			// when callBack is null. Each forwarding method is synchronized on the wrapper, so
			// events delivered on different threads run one at a time.
			method.invoke(owner, new ReadCallBack() {
				@Override
				public synchronized void checkIDfailed() {
					if (callBack != null) {
						callBack.checkIDfailed();
					}
				}

				@Override
				public synchronized void checkIDSuccess(IdentityMsg msg) {
					if (callBack != null) {
						callBack.checkIDSuccess(msg);
					}
				}

				@Override
				public synchronized void checkICfailed() {
					if (callBack != null) {
						callBack.checkICfailed();
					}
				}

				@Override
				public synchronized void checkICSuccess(String value) {
					if (callBack != null) {
						callBack.checkICSuccess(value);
					}
				}
			});
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}

	}

	/**
	 * Returns the active backend's version string, or null when the reflective call fails.
	 */
	public synchronized String getVersion() {
		if(t2OUSBReader != null)return t2OUSBReader.getVersion();
		try {
			Method method = clazz.getMethod("getVersion");
			return (String) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * Same delegation as getVersion; null covers both no value and a failed call.
	 */
	public synchronized String getIDSam() {
		if(t2OUSBReader != null)return t2OUSBReader.getIDSam();
		try {
			Method method = clazz.getMethod("getIDSam");
			return (String) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the bytes from the active backend as they are, or null on failure.
	 */
	public synchronized byte[] getIDPhyAddr() {
		if(t2OUSBReader != null)return t2OUSBReader.getIDPhyAddr();
		try {
			Method method = clazz.getMethod("getIDPhyAddr");
			return (byte[]) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * Does the reverse of checkIDCard: it builds a service-side IdentityMsg from the local one so
	 * the service method receives its own parameter type. The resulting bytes come back from the
	 * service unchanged.
	 */
	public synchronized byte[] getIDImage(IdentityMsg identityMsg) {
		if(t2OUSBReader != null)return t2OUSBReader.getIDImage(identityMsg);
		try {
			Class<?> classIdentityMsg = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");
			// The service method is looked up with the service's IdentityMsg class as its
			// parameter type. If that signature is absent, NoSuchMethodException returns null
			// before any object is built.
			Method getIDPhotoMethod = clazz.getMethod("getIDImage", classIdentityMsg);

			// Requires a no-argument constructor on the service's IdentityMsg; otherwise
			// InstantiationException or IllegalAccessException ends the call with null.
			Object objectIdentityMsg = classIdentityMsg.newInstance();
			Method setName = classIdentityMsg.getMethod("setName", String.class);
			Method setSex = classIdentityMsg.getMethod("setSex", String.class);
			Method setNation = classIdentityMsg.getMethod("setNation", String.class);
			Method setBorn = classIdentityMsg.getMethod("setBorn", String.class);
			Method setAddress = classIdentityMsg.getMethod("setAddress", String.class);
			Method setApartment = classIdentityMsg.getMethod("setApartment", String.class);
			Method setPeriod = classIdentityMsg.getMethod("setPeriod", String.class);
			Method setNo = classIdentityMsg.getMethod("setNo", String.class);
			// The setter for the photo takes byte[]; the other 16 setters take String.
			Method setHeadPhoto = classIdentityMsg.getMethod("setHead_photo", byte[].class);

			Method setCountry = classIdentityMsg.getMethod("setCountry", String.class);
			Method setCn_name = classIdentityMsg.getMethod("setCn_name", String.class);
			Method setIDCard = classIdentityMsg.getMethod("setIdcard_version", String.class);
			Method setCardType = classIdentityMsg.getMethod("setCard_type", String.class);
			Method setReserve = classIdentityMsg.getMethod("setReserve", String.class);
			Method setPassNum = classIdentityMsg.getMethod("setPassNum", String.class);
			Method setIssuesNum = classIdentityMsg.getMethod("setIssuesNum", String.class);
			Method setCardSignal = classIdentityMsg.getMethod("setCardSignal", String.class);

			// A null identityMsg fails at this first getter with NullPointerException, which is
			// reported as NoClassObjectsException, and null is returned.
			setName.invoke(objectIdentityMsg, identityMsg.getName());
			setSex.invoke(objectIdentityMsg, identityMsg.getSex());
			setNation.invoke(objectIdentityMsg, identityMsg.getNation());
			setBorn.invoke(objectIdentityMsg, identityMsg.getBorn());
			setAddress.invoke(objectIdentityMsg, identityMsg.getAddress());
			setApartment.invoke(objectIdentityMsg, identityMsg.getApartment());
			setPeriod.invoke(objectIdentityMsg, identityMsg.getPeriod());
			setNo.invoke(objectIdentityMsg, identityMsg.getNo());
			setHeadPhoto.invoke(objectIdentityMsg, identityMsg.getHead_photo());

			setCountry.invoke(objectIdentityMsg, identityMsg.getCountry());
			setCn_name.invoke(objectIdentityMsg, identityMsg.getCn_name());
			setIDCard.invoke(objectIdentityMsg, identityMsg.getIdcard_version());
			setCardType.invoke(objectIdentityMsg, identityMsg.getCard_type());
			setReserve.invoke(objectIdentityMsg, identityMsg.getReserve());
			setPassNum.invoke(objectIdentityMsg, identityMsg.getPassNum());
			setIssuesNum.invoke(objectIdentityMsg, identityMsg.getIssuesNum());
			setCardSignal.invoke(objectIdentityMsg, identityMsg.getCardSignal());

			// Only after all 17 fields are copied is the service's getIDImage invoked on the
			// rebuilt object.
			return (byte[]) getIDPhotoMethod.invoke(owner, objectIdentityMsg);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解码图片
	 *
	 * @param image
	 */
	public synchronized Bitmap decodeIDImage(byte[] image) {
		// A null result from either backend passes straight through to the caller.
		if(t2OUSBReader != null)return t2OUSBReader.decodeIDImage(image);
		try {
			Method method = clazz.getMethod("decodeIDImage", byte[].class);
			return (Bitmap) method.invoke(owner, image);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * Service-only decode with no local counterpart; it returns null on any failure.
	 */
	public synchronized Bitmap old32DecodeIDImage(byte[] image){
		try {
			Method method = clazz.getMethod("old32DecodeIDImage", byte[].class);
			return (Bitmap) method.invoke(owner, image);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * Same field-by-field conversion as getIDImage. It differs only in invoking the service's
	 * getIDFinger on the rebuilt object.
	 */
	public synchronized byte[] getIDFinger(IdentityMsg identityMsg) {
		if(t2OUSBReader != null)return t2OUSBReader.getIDFinger(identityMsg);
		try {
			Class<?> classIdentityMsg = mContext.getClassLoader().loadClass("com.telpo.tps550.api.idcard.IdentityMsg");
			Method getIDFingerMethod = clazz.getMethod("getIDFinger", classIdentityMsg);

			// A fresh service-side object is built on every call, filled from the local record and
			// then passed to the service.
			Object objectIdentityMsg = classIdentityMsg.newInstance();
			Method setName = classIdentityMsg.getMethod("setName", String.class);
			Method setSex = classIdentityMsg.getMethod("setSex", String.class);
			Method setNation = classIdentityMsg.getMethod("setNation", String.class);
			Method setBorn = classIdentityMsg.getMethod("setBorn", String.class);
			Method setAddress = classIdentityMsg.getMethod("setAddress", String.class);
			Method setApartment = classIdentityMsg.getMethod("setApartment", String.class);
			Method setPeriod = classIdentityMsg.getMethod("setPeriod", String.class);
			Method setNo = classIdentityMsg.getMethod("setNo", String.class);
			Method setHeadPhoto = classIdentityMsg.getMethod("setHead_photo", byte[].class);

			Method setCountry = classIdentityMsg.getMethod("setCountry", String.class);
			Method setCn_name = classIdentityMsg.getMethod("setCn_name", String.class);
			Method setIDCard = classIdentityMsg.getMethod("setIdcard_version", String.class);
			Method setCardType = classIdentityMsg.getMethod("setCard_type", String.class);
			Method setReserve = classIdentityMsg.getMethod("setReserve", String.class);
			Method setPassNum = classIdentityMsg.getMethod("setPassNum", String.class);
			Method setIssuesNum = classIdentityMsg.getMethod("setIssuesNum", String.class);
			Method setCardSignal = classIdentityMsg.getMethod("setCardSignal", String.class);

			setName.invoke(objectIdentityMsg, identityMsg.getName());
			setSex.invoke(objectIdentityMsg, identityMsg.getSex());
			setNation.invoke(objectIdentityMsg, identityMsg.getNation());
			setBorn.invoke(objectIdentityMsg, identityMsg.getBorn());
			setAddress.invoke(objectIdentityMsg, identityMsg.getAddress());
			setApartment.invoke(objectIdentityMsg, identityMsg.getApartment());
			setPeriod.invoke(objectIdentityMsg, identityMsg.getPeriod());
			setNo.invoke(objectIdentityMsg, identityMsg.getNo());
			setHeadPhoto.invoke(objectIdentityMsg, identityMsg.getHead_photo());

			setCountry.invoke(objectIdentityMsg, identityMsg.getCountry());
			setCn_name.invoke(objectIdentityMsg, identityMsg.getCn_name());
			setIDCard.invoke(objectIdentityMsg, identityMsg.getIdcard_version());
			setCardType.invoke(objectIdentityMsg, identityMsg.getCard_type());
			setReserve.invoke(objectIdentityMsg, identityMsg.getReserve());
			setPassNum.invoke(objectIdentityMsg, identityMsg.getPassNum());
			setIssuesNum.invoke(objectIdentityMsg, identityMsg.getIssuesNum());
			setCardSignal.invoke(objectIdentityMsg, identityMsg.getCardSignal());

			// The result is cast to byte[]; a null from the service passes through as null.
			return (byte[]) getIDFingerMethod.invoke(owner, objectIdentityMsg);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Passing cmd to invoke works because byte[] is not an Object[], so it is treated as the
	 * single argument instead of being spread as varargs.
	 */
	public synchronized byte[] sendAPDU(byte[] cmd) {
		if(t2OUSBReader != null)return t2OUSBReader.sendAPDU(cmd);
		try {
			Method method = clazz.getMethod("sendAPDU", byte[].class);
			return (byte[]) method.invoke(owner, cmd);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * 获取UID
	 */
	public synchronized String readUIDTypeA() {
		// Delegates with no arguments; null means no UID was read or the call failed.
		if(t2OUSBReader != null)return t2OUSBReader.readUIDTypeA();
		try {
			Method method = clazz.getMethod("readUIDTypeA");
			return (String) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * 获取UID多个
	 *
	 * USB读卡器时只返回一个UID
	 */
	public String[] readUIDTypeA(boolean needVerify, boolean moreUID) {
		// Not synchronized. On the local path both flags are ignored and the single UID is
		// wrapped, so a failed read yields an array of length 1 holding null rather than a null
		// array. Example: a local read returning null gives {null}.
		if(t2OUSBReader != null)return new String[]{t2OUSBReader.readUIDTypeA()};
		try {
			Method method = clazz.getMethod("readUIDTypeA", boolean.class, boolean.class);
			return (String[]) method.invoke(owner, needVerify, moreUID);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * 获取UID
	 */
	public synchronized String readUIDTypeA(boolean needVerify) {
		// Passes needVerify to whichever backend is active.
		if(t2OUSBReader != null)return t2OUSBReader.readUIDTypeA(needVerify);
		try {
			Method method = clazz.getMethod("readUIDTypeA", boolean.class);
			return (String) method.invoke(owner, needVerify);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * 获取UID
	 */
	public synchronized String readUIDTypeA(int index) {
		// On the reflective path it defaults isPlus to true. The nested call takes the same
		// instance monitor again, which Java's reentrant locks allow.
		if(t2OUSBReader != null)return t2OUSBReader.readUIDTypeA(index);
		return readUIDTypeA(index, true);
	}

	/**
	 * 获取UID
	 * 
	 * @param index
	 *            0： (KEYA验证); 1: (KEYB验证)
	 */
	public synchronized String readUIDTypeA(int index, boolean isPlus) {
		// The local reader receives both arguments unchanged; the service method is looked up with
		// int and boolean parameters.
		if(t2OUSBReader != null)return t2OUSBReader.readUIDTypeA(index,isPlus);
		try {
			Method method = clazz.getMethod("readUIDTypeA", int.class, boolean.class);
			return (String) method.invoke(owner, index, isPlus);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * 密码验证
	 */
	public synchronized boolean passwordCheckTypeA(String pwd, String uid) {
		// Both strings are forwarded unchanged to the active backend; false covers a rejected key
		// and a failed call alike.
		if(t2OUSBReader != null)return t2OUSBReader.passwordCheckTypeA(pwd,uid);
		try {
			Method method = clazz.getMethod("passwordCheckTypeA", String.class, String.class);
			return (boolean) method.invoke(owner, pwd, uid);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * 密码验证
	 *
	 * @param keyModel
	 *            0：KEYA验证 1: KEYB验证
	 */
	public synchronized boolean passwordCheckTypeA(String pwd, String uid, int keyModel) {
		// keyModel is boxed as an Integer for invoke and matched against the service's int
		// parameter.
		if(t2OUSBReader != null)return t2OUSBReader.passwordCheckTypeA(pwd,uid,keyModel);
		try {
			Method method = clazz.getMethod("passwordCheckTypeA", String.class, String.class, int.class);
			return (boolean) method.invoke(owner, pwd, uid, keyModel);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * 读取数据
	 */
	public synchronized String readDataTYPEA() {
		// Returns the data string from the active backend, or null.
		if(t2OUSBReader != null)return t2OUSBReader.readDataTYPEA();
		try {
			Method method = clazz.getMethod("readDataTYPEA");
			return (String) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * 加减钱包金额
	 *
	 * @param optcode
	 *            ADD SUB
	 * @param value
	 *            金额
	 */
	public synchronized boolean addSubCommand(int optcode, String value) {
		// optcode is not checked against ADD or SUB here; any int is forwarded to the active
		// backend.
		if(t2OUSBReader != null)return t2OUSBReader.addSubCommand(optcode,value);
		try {
			Method method = clazz.getMethod("addSubCommand", int.class, String.class);
			return (boolean) method.invoke(owner, optcode, value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * 读钱包金额
	 */
	public synchronized String readWalletCommand() {
		// Returns the wallet value as a string, or null on failure.
		if(t2OUSBReader != null)return t2OUSBReader.readWalletCommand();
		try {
			Method method = clazz.getMethod("readWalletCommand");
			return (String) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * 写钱包金额
	 */
	public synchronized boolean writeWalletCommand(String value) {
		// value is forwarded as a string unchanged; false on any reflective failure.
		if(t2OUSBReader != null)return t2OUSBReader.writeWalletCommand(value);
		try {
			Method method = clazz.getMethod("writeWalletCommand", String.class);
			return (boolean) method.invoke(owner, value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * 修改密码
	 */
	public synchronized boolean changePassword(String pwd) {
		// Forwards the new password string; false covers both a rejected change and a failed call.
		if(t2OUSBReader != null)return t2OUSBReader.changePassword(pwd);
		try {
			Method method = clazz.getMethod("changePassword", String.class);
			return (boolean) method.invoke(owner, pwd);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * 写数据
	 */
	public synchronized boolean writeDataTypeA(String data) {
		// Forwards data as a string to the active backend and returns its boolean result.
		if(t2OUSBReader != null)return t2OUSBReader.writeDataTypeA(data);
		try {
			Method method = clazz.getMethod("writeDataTypeA", String.class);
			return (boolean) method.invoke(owner, data);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * Service-only update. The outcome is reported only through updateComplete, and a null
	 * callBack is tolerated by the wrapper. A failed reflective call is printed, and callBack may
	 * then never be invoked.
	 */
	public synchronized void serialModuleUpdate(final T2OReaderCallBack callBack){
		try {
			Method method = clazz.getMethod("serialModuleUpdate",T2OReaderCallBack.class);
			method.invoke(owner,new T2OReaderCallBack(){
				@Override
				public synchronized void updateComplete(boolean success){
					if(callBack != null)
						callBack.updateComplete(success);
				}
			});
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
	}

	/**
	 * Delegates to the local reader when present; otherwise the service method receives the given
	 * context.
	 */
	public synchronized boolean usbModuleUpdate(Context context){
		if(t2OUSBReader != null)return t2OUSBReader.usbModuleUpdate(context);
		try {
			Method method = clazz.getMethod("usbModuleUpdate",Context.class);
			return (boolean) method.invoke(owner,context);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}

	/**
	 * Returns bytes from the active backend, or null on failure.
	 */
	public synchronized byte[] decodeProjectBin(){
		if(t2OUSBReader != null)return t2OUSBReader.decodeProjectBin();
		try {
			Method method = clazz.getMethod("decodeProjectBin");
			return (byte[]) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * Not synchronized and service-only; it returns null whenever clazz or owner is not loaded.
	 */
	public String readCreditNum(){
		try {
			Method method = clazz.getMethod("readCreditNum");
			return (String) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

}

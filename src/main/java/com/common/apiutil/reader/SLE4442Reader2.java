/*
 * Drives an SLE4442 memory card through one of two back ends, chosen once in the constructor. When
 * SystemUtil reports the service package is not installed, a local ICCardReader is created and
 * used with the static mSlot. Otherwise a same-named class is loaded by reflection from
 * com.common.service, and an instance of it is stored in owner with its Class in clazz. Each
 * operation first checks icCardReader and, if it is set, calls it directly; if not, it looks up
 * the public method of the same name on clazz and invokes it on owner. Failures print a stack
 * trace and end as null or false, except for the two exception kinds that throwException
 * re-raises.
 */
package com.common.apiutil.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;

public class SLE4442Reader2 extends CardReader2{
	public SLE4442Reader2(Context context){
		Constructor<?>[] constructors;
		Constructor constructor = null;
		SystemUtil.releaseReflectionLimit();
		// In local mode the constructor returns here, so clazz and owner are not assigned and the
		// service lookup below never runs.
		if (!SystemUtil.isInstallServiceApk()) {
            icCardReader = new ICCardReader(context);
            // mSlot is written through the class name, so it is static and shared by every
            // CardReader2 instance; each new reader resets it to 0.
            CardReader2.mSlot = 0;
            return;
        }

		try {
			// The service package must also be a system app. A non-system install is rejected with
			// the same NameNotFoundException used for a missing package, and the catch below only
			// prints it, leaving owner unassigned.
			if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				throw new PackageManager.NameNotFoundException("com.common.service");
			}
			// CONTEXT_INCLUDE_CODE is what lets this context's class loader load the service's
			// classes.
			Context servicesContext = context.createPackageContext("com.common.service",
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			clazz = servicesContext.getClassLoader().loadClass("com.telpo.tps550.api.reader.SLE4442Reader2");
			
			// Pick the service constructor taking one parameter (falls back to the last one)
			constructors = clazz.getDeclaredConstructors();
			// If the array is empty, constructor stays null, so newInstance throws a
			// NullPointerException, which is reported below as NoClassObjectsException.
			for(int i = 0; i < constructors.length; i++){
				constructor = constructors[i];
				if (constructor.getGenericParameterTypes().length == 1)
					break;
			}
			
			owner = constructor.newInstance(context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
	}
	
	@Override
	public synchronized boolean open(){
		// Local mode opens the slot directly and turns a CommonException into false; service mode
		// defers to the base class's open.
		if (icCardReader != null) {
            try {
                icCardReader.open(2, mSlot);
                return true;
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        }

		return super.open();
	}
	
	public synchronized byte[] readMainMemory(int offset, int length){
		if (icCardReader != null) {
            // rxBuffer is sized to the requested length and is returned only when readmMinMemory
            // reports status 0; any other status gives null.
            byte[] rxBuffer = new byte[length];
            int[] rxLength = new int[length];
            if (icCardReader.readmMinMemory(mSlot, offset, length, rxBuffer, rxLength) == 0)
                return rxBuffer;
            return null;
        }

		Method method;
		try {
			// getMethod matches the public name and the exact parameter types, so int.class must
			// be used rather than Integer. A NullPointerException here or from invoke ends as
			// null.
			method = clazz.getMethod("readMainMemory", new Class[]{int.class, int.class});
			return (byte[])method.invoke(owner, offset, length);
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
	
	public synchronized boolean updateMainMemory(int offset, byte[] pData) throws InvalidParameterException, NullPointerException{
		if (icCardReader != null) {
            // pData.length is read outside any try, so a null pData throws NullPointerException to
            // the caller. Success means status 0.
            return icCardReader.writeMainMemory(mSlot, offset, pData, pData.length) == 0;
        }

		Method method;
		try {
			method = clazz.getMethod("updateMainMemory", new Class[]{int.class, byte[].class});
			return (boolean)method.invoke(owner, offset, pData);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// throwException may rethrow to the caller; if it returns, control falls through to
			// return false.
			throwException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}
	
	public synchronized boolean pscVerify(byte[] password) throws InvalidParameterException, NullPointerException{
		if (icCardReader != null) {
            // Success is status 0 from the local verifyPsc; every other status is false.
            return icCardReader.verifyPsc(mSlot, password) == 0;
        }

		Method method;
		try {
			method = clazz.getMethod("pscVerify", new Class[]{byte[].class});
			return (boolean)method.invoke(owner, password);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			throwException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}
	
	public synchronized boolean pscModify(byte[] password) throws InvalidParameterException, NullPointerException{
		if (icCardReader != null) {
            return icCardReader.updatePsc(mSlot, password) == 0;
        }

		Method method;
		try {
			method = clazz.getMethod("pscModify", new Class[]{byte[].class});
			return (boolean)method.invoke(owner, password);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			throwException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return false;
	}
	
	/**
	 * This method has no local branch, and neither has getUserCode: they only work through the
	 * reflective service object and otherwise return null.
	 */
	public synchronized byte[] readProtectionMemory(){
		Method method;
		try {
			method = clazz.getMethod("readProtectionMemory");
			return (byte[])method.invoke(owner);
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
	
	public synchronized byte[] getUserCode(){
		Method method;
		try {
			method = clazz.getMethod("getUserCode");
			return (byte[])method.invoke(owner);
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
	 * Classifies the service's exception by searching its toString text, testing
	 * InvalidParameterException first. For example, a target that prints as
	 * java.security.InvalidParameterException: bad length becomes a new InvalidParameterException
	 * with no message. Exceptions thrown here escape the calling method, because one catch clause
	 * does not catch what a sibling catch throws. Any other target is printed as a new
	 * CommonException, and the method returns normally.
	 */
	private void throwException(InvocationTargetException e) throws InvalidParameterException, NullPointerException{
		if(e.getTargetException().toString().contains("InvalidParameterException")){
			throw new InvalidParameterException();
		}else if(e.getTargetException().toString().contains("NullPointerException")){
			throw new NullPointerException();
		}else {
			new CommonException().printStackTrace();
		}
	}
}

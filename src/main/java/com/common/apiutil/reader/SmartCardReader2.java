/*
 * Drives smart-card and PSAM slots through either a local ICCardReader or a service-package reader
 * object created by reflection. The constructors make the choice: the local reader is created when
 * SystemUtil says the service package is not installed. The service object is built when the
 * com.common.service system package is present, using the service constructor with the same
 * parameter count as the constructor called. Methods with a local branch use icCardReader with
 * readerSlot; the rest, and all calls in service mode, invoke the public method of the same name
 * on owner through clazz. Failures are printed and end as null or -1, except for exceptions that
 * throwException turns into InvalidParameterException or NullPointerException.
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

public class SmartCardReader2 extends CardReader{
	/**
	 * Slot numbers for the slot constructors; this class names the ICC slot and four PSAM slots.
	 */
	public static final int SLOT_ICC   = 0;
    public static final int SLOT_PSAM1 = 1;
    public static final int SLOT_PSAM2 = 2;
    public static final int SLOT_PSAM3 = 3;
    public static final int SLOT_PSAM4 = 4;
    
    /**
     * Protocol values 0 to 2; getProtocol's failure value -1 falls outside them.
     */
    public static final int PROTOCOL_T0 = 0;
    public static final int PROTOCOL_T1 = 1;
    public static final int PROTOCOL_NA = 2;

    /**
     * Slot for the local transmit and getProtocol calls. The one-argument constructor leaves it at
     * 0, and the slot constructors set it only in local mode.
     */
    private int readerSlot;
	
	@Deprecated
	public SmartCardReader2(Context context) {
		Constructor<?>[] constructors;
		Constructor constructor = null;
		SystemUtil.releaseReflectionLimit();
		// Execution does not stop after this branch, so the service lookup below still runs.
		if (!SystemUtil.isInstallServiceApk()) {
            icCardReader = new ICCardReader(context);
            // Writing the static CardReader.mSlot affects every reader built on CardReader, not
            // just this one.
            CardReader.mSlot = 0;
        }

		try {
			// A service package that is not flagged as a system app is treated the same as a
			// missing one: the exception is printed, and owner is not assigned.
			if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				throw new PackageManager.NameNotFoundException("com.common.service");
			}
			Context servicesContext = context.createPackageContext("com.common.service",
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			clazz = servicesContext.getClassLoader().loadClass("com.telpo.tps550.api.reader.SmartCardReader2");
			
			constructors = clazz.getDeclaredConstructors();
			// Keeps the first one-parameter constructor, or else the last one examined. An empty
			// array leaves constructor null, and that is reported as NoClassObjectsException.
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
	
	@Deprecated
	public SmartCardReader2(Context context, int slot, int unused) {
		Constructor<?>[] constructors;
		Constructor constructor = null;
		SystemUtil.releaseReflectionLimit();
		if (!SystemUtil.isInstallServiceApk()) {
            icCardReader = new ICCardReader(context);
            CardReader.mSlot = slot;
            readerSlot = slot;
        }

		try {
			if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				throw new PackageManager.NameNotFoundException("com.common.service");
			}
			Context servicesContext = context.createPackageContext("com.common.service",
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			clazz = servicesContext.getClassLoader().loadClass("com.telpo.tps550.api.reader.SmartCardReader");
			
			constructors = clazz.getDeclaredConstructors();
			for(int i = 0; i < constructors.length; i++){
				constructor = constructors[i];
				if (constructor.getGenericParameterTypes().length == 3)
					break;
			}
			
			// newInstance unboxes the Integer arguments to fit the selected constructor's int
			// parameters.
			owner = constructor.newInstance(context, slot, unused);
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
		}
	}
	
	public SmartCardReader2(Context context, int slot) {
		Constructor<?>[] constructors;
		Constructor constructor = null;
		SystemUtil.releaseReflectionLimit();
		if (!SystemUtil.isInstallServiceApk()) {
            icCardReader = new ICCardReader(context);
            CardReader.mSlot = slot;
            readerSlot = slot;
        }

		try {
			if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				throw new PackageManager.NameNotFoundException("com.common.service");
			}
			Context servicesContext = context.createPackageContext("com.common.service",
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			// Loads the service's SmartCardReader2 class for the two-parameter constructor.
			clazz = servicesContext.getClassLoader().loadClass("com.telpo.tps550.api.reader.SmartCardReader2");
			
			constructors = clazz.getDeclaredConstructors();
			for(int i = 0; i < constructors.length; i++){
				constructor = constructors[i];
				// Keeps the first constructor with two parameters, and otherwise the last one
				// examined.
				if (constructor.getGenericParameterTypes().length == 2)
					break;
			}
			
			owner = constructor.newInstance(context, slot);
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
		}
	}
	
	@Deprecated
	public synchronized byte[] transmit(byte[] ApduCommands, int offset) throws NullPointerException{
		if (icCardReader != null) {
            try {
                return icCardReader.transmit(readerSlot, ApduCommands, ApduCommands.length);
            } catch (CommonException e) {
                e.printStackTrace();
                return null;
            }
        }

		Method method;
		try {
			method = clazz.getMethod("transmit", new Class[]{byte[].class, int.class});
			return (byte[])method.invoke(owner, ApduCommands, offset);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// If throwException returns without throwing, the method ends with null.
			throwException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns the response bytes from the local reader on readerSlot, or from the service object's
	 * one-parameter transmit; it returns null on a CommonException or on an unmapped service
	 * failure.
	 */
	public synchronized byte[] transmit(byte[] ApduCommands) throws NullPointerException{
		if (icCardReader != null) {
            try {
                return icCardReader.transmit(readerSlot, ApduCommands, ApduCommands.length);
            } catch (CommonException e) {
                e.printStackTrace();
                return null;
            }
        }

		Method method;
		try {
			method = clazz.getMethod("transmit", new Class[]{byte[].class});
			// The byte[] is passed as a single Object to invoke's varargs parameter, because a
			// primitive array is not an Object[].
			return (byte[])method.invoke(owner, ApduCommands);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			throwException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		
		return null;
	}
	
	@Deprecated
	public synchronized int getProtocol(int cardtype){
		Method method;
		try {
			method = clazz.getMethod("getProtocol", new Class[]{int.class});
			// Unboxing a null result would throw NullPointerException inside this try, which the
			// catch turns into -1.
			return (int)method.invoke(owner, cardtype);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return -1;
	}
	
	public synchronized int getProtocol(){
		if (icCardReader != null) {
            try {
                // Queries the local reader for readerSlot and turns a CommonException into -1.
                return icCardReader.getProtocol(readerSlot);
            } catch (CommonException e) {
                e.printStackTrace();
                return -1;
            }
        }

		Method method;
		try {
			method = clazz.getMethod("getProtocol");
			return (int)method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return -1;
	}
	
	/**
	 * speed and unknow are passed through unchanged to either back end; no slot is given.
	 */
	public synchronized int set_mode(int speed, int unknow){
		if (icCardReader != null) {
            try {
                return icCardReader.set_mode(speed, unknow);
            } catch (CommonException e) {
                e.printStackTrace();
                return -1;
            }
        }

		Method method;
		try {
			method = clazz.getMethod("set_mode", new Class[]{int.class, int.class});
			return (int)method.invoke(owner, speed, unknow);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return -1;
	}
	
	public synchronized int set_pps(int width, int protocol){
		if (icCardReader != null) {
            // This local call sits outside any try, so its exceptions reach the caller directly.
            return icCardReader.set_pps(width, protocol);
        }

		Method method;
		try {
			method = clazz.getMethod("set_pps", new Class[]{int.class, int.class});
			return (int)method.invoke(owner, width, protocol);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Rebuilds the service's failure from the text of its toString, checking for
	 * InvalidParameterException before NullPointerException. For example, a target that prints as
	 * java.security.InvalidParameterException: slot becomes a new InvalidParameterException
	 * without the message. The thrown exception leaves the calling method, because sibling catch
	 * clauses do not catch it. Other targets are printed as a new CommonException, and the caller
	 * returns null.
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

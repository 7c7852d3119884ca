package com.common.apiutil.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.security.InvalidParameterException;

/**
 * Same dual backend as SLE4428Reader, extending CardReader2 and loading the service class with the
 * 2 suffix.
 */
public class SLE4428Reader2 extends CardReader2 {


	/**SLE4428Reader2 is a subclass of CardReader2. */
	public SLE4428Reader2(Context context) {
		SystemUtil.releaseReflectionLimit();
		// Either icCardReader or clazz and owner end up set, never both; methods test icCardReader
		// for null to choose the path.
		if (!SystemUtil.isInstallServiceApk()) {
			icCardReader = new ICCardReader(context);
			mSlot = 0;
		}else {
		    
		    try {
		        // load the reader implementation from the service package
		        if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
		            throw new PackageManager.NameNotFoundException("com.common.service");
		        }
		        clazz = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getClassLoader().loadClass("com.telpo.tps550.api.reader.SLE4428Reader2");
		        
		        // When no constructor takes exactly one parameter, the last one examined is kept
		        // and newInstance(context) fails on the argument count.
		        Constructor[] mConstructors = clazz.getDeclaredConstructors();		       
		        Constructor mConstructor = null;
		        
		        // use the constructor taking a single argument
		        for(int i = 0;i < mConstructors.length;i ++){
		            mConstructor = mConstructors[i];
		            Type[] mTypes = mConstructor.getGenericParameterTypes();
		            if(mTypes.length == 1){
		                break;
		            }
		        }
		        // A failure here leaves owner or clazz null, so service-path calls later fall into
		        // their NullPointerException handlers.
		        owner = mConstructor.newInstance(context);		        
		    }catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		    }catch (ClassNotFoundException e) {
		        e.printStackTrace();
            } catch (IllegalAccessException e) {            
                e.printStackTrace();
            } catch (InstantiationException e) {              
                e.printStackTrace();
            } catch (InvocationTargetException e) {              
                e.printStackTrace();
            }catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }	
		    
		}
			
	}

	public synchronized boolean open() {
	    if (icCardReader != null) {
	        try {
	            // Card type 1 is used here, the same value as SLE4428Reader.
	            icCardReader.open(1, mSlot);
	        } catch (CommonException e) {           
                e.printStackTrace();
                return false;
            }
	       return true;
	    }else {
	        return super.open();
        } 
	}

	/**
	 * This method allows the user to read the SLE4428 main memory. 
	 * @param address,start address of memory to be read;
	 * @param length,number of bytes to be read;
	 *
	 * @return	An array of bytes read from the SLE4428 main memory.<p>
	 *         <code>null</code>,reading fail. 
	 * */
	public synchronized byte[] readMainMemory(int address, int length) throws InvalidParameterException {

	    if (icCardReader != null) {
	        byte[] buffer = new byte[length];
	        // length sizes both arrays, so a negative value throws NegativeArraySizeException
	        // before the reader is called.
	        int[] wLength = new int[length];
	        int result;

	        result = icCardReader.readmMinMemory(mSlot, address, length, buffer, wLength);
	        if (result != 0) {
	            return null;
	        }
	        return buffer;
	    }else {
	        try {        
	            // The service class must declare readMainMemory(int, int); otherwise
	            // NoSuchMethodException is logged and null returned.
	            return (byte[]) clazz.getMethod("readMainMemory", new Class[]{int.class, int.class}).invoke(owner, address, length);            
	        } catch (IllegalAccessException e) {	                     
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {	                        
	            // Rethrows only InvalidParameterException and NullPointerException from the
	            // service class; other failures are logged and give null.
	            throwException(e);	            
	        } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();         
            }	        
	        return null;
	    }		
	}

	/**
     * This method allows the user to verify the password for the SLE4428 main memory.
     * @param psw,an array of bytes containing the password.
     * 
     * @return boolean success.<p>
     *         <code>false</code>.if verify failed.
     * 
     * */
	public synchronized boolean pscVerify(byte[] psw) throws InvalidParameterException,
			NullPointerException {
	    
	    if (icCardReader != null) {
	        int result = icCardReader.verifyPsc(mSlot, psw);
	        if (result != 0) {
	            return false;
	        }
	        return true;
	    }else {
	        boolean result = false;	       
	        try {	           	          	                
	            // Unboxing a null Boolean here throws NullPointerException, caught below, leaving
	            // the result false.
	            result = (Boolean)clazz.getMethod("pscVerify", new Class[]{byte[].class}).invoke(owner, new Object[]{psw});	           
	        } catch (IllegalAccessException e) {	                     
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {	                       
	            throwException(e);	            
	        } catch (NoSuchMethodException e) {               
                e.printStackTrace();
            }catch (NullPointerException e) {             
                new NoClassObjectsException().printStackTrace();
            }	        
	        return result;
	    }		
	}

	/**
     * This method allows the user to write the SLE4428 main memory.
     * @param address,byte address of SLE4428 memory to be written;
     * @param data,an array of bytes of data to be written to the SLE4428 memory;
     * 
     * @return The result of the writing card operation.<p>
     *         <code>false</code>.if writing failed.
     * 
     * */
	public synchronized boolean updateMainMemory(int address, byte[] data)
			throws InvalidParameterException, NullPointerException {

	    if (icCardReader != null) {
	        int result;

	        // A null data array throws NullPointerException here, outside any handler.
	        result = icCardReader.writeMainMemory(mSlot, address, data, data.length);
	        if (result != 0) {
	            return false;
	        }
	       
	    }else {
	        boolean result = false;	     
	        try {	           	 	           
	            result = (Boolean)clazz.getMethod("updateMainMemory", new Class[]{int.class, byte[].class}).invoke(owner, address, data);                           
	        } catch (IllegalAccessException e) {	                    
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {	                      
	            throwException(e);	            
	        } catch (NoSuchMethodException e) {               
                e.printStackTrace();
            }catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();               
            }	        
	        return result;
	    }
        // Only the local path reaches this, after a zero status from writeMainMemory.
        return true;	  
	}


	/**
     * This method allows the user to set or modify the password for the SLE4428 main memory.
     * @param psw,an array of bytes containing the new password.<p>
     * 
     * @return boolean success.<p>
     *         <code>false</code>.if modifying failed.
     * 
     * */
	public synchronized boolean pscModify(byte[] psw)
			throws InvalidParameterException, NullPointerException {
	    
	    if (icCardReader != null) {
	        int result;
	        result = icCardReader.updatePsc(mSlot, psw);
	        if (result != 0) {
	            return false;
	        }
	        return true;
	    }else {
	        boolean result = false;	       
	        try {	           
                
	            result = (Boolean)clazz.getMethod("pscModify", new Class[]{byte[].class}).invoke(owner, new Object[]{psw});	           
	        } catch (IllegalAccessException e) {	                     
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {	                        
	            throwException(e);	            
	        } catch (NoSuchMethodException e) {                
                e.printStackTrace();
            }catch (NullPointerException e) {              
                new NoClassObjectsException().printStackTrace();
            }
	        
	        return result;
	    }	
	}

	/**
     * This method allows the user to read the user code of SLE4428.
     * 
     *  User code is an area of user can use.
     * 
     * @return A byte array of user code.<p>
     * 
     * @return <code>null</code>.if read failed.
     * 
     * */
	public synchronized byte[] getUserCode() {
	    // Service path only; with the local backend clazz is null, so this returns null after
	    // logging NoClassObjectsException.
	    try {	        
            
            return (byte[])clazz.getMethod("getUserCode").invoke(owner);           
        } catch (IllegalAccessException e) {                     
            e.printStackTrace();
        } catch (InvocationTargetException e) {	                        
            throwException(e);	           
        } catch (NoSuchMethodException e) {               
            e.printStackTrace();
        }catch (NullPointerException e) {               
            new NoClassObjectsException().printStackTrace();
        }
        return null;	
	}
	
	/**
	 * Matches on the target exception's toString text and throws new exceptions with no message or
	 * cause; anything else is only logged.
	 */
	private void throwException(InvocationTargetException e) throws InvalidParameterException, NullPointerException {

        if (e.getTargetException().toString().contains("InvalidParameterException")) {
            throw new InvalidParameterException();
        }else if (e.getTargetException().toString().contains("NullPointerException")) {
            throw new NullPointerException();
        } else {
            new CommonException().printStackTrace();
        } 
    }

}

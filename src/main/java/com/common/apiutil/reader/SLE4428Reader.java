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
 * Wraps an SLE4428 card either through a local ICCardReader or through a reader class loaded at
 * run time from the service package, depending on whether that package is installed.
 */
public class SLE4428Reader extends CardReader {


	/**SLE4428Reader is a subclass of CardReader. */
	public SLE4428Reader(Context context) {
		SystemUtil.releaseReflectionLimit();
		// Exactly one backend is set up: icCardReader when the service package is absent,
		// otherwise clazz and owner; every method below picks its path by testing icCardReader for
		// null.
		if (!SystemUtil.isInstallServiceApk()) {
			icCardReader = new ICCardReader(context);
			mSlot = 0;
		}else {
		    
		    try {
		        // load the reader implementation from the service package
		        if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
		            throw new PackageManager.NameNotFoundException("com.common.service");
		        }
		        clazz = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getClassLoader().loadClass("com.telpo.tps550.api.reader.SLE4428Reader");
		        
		        // If no declared constructor has one parameter, the loop leaves mConstructor on
		        // the last one tried, and newInstance(context) then fails with an argument
		        // mismatch.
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
		        // Any failure here leaves owner or clazz null, so later reflective calls end in
		        // the NullPointerException handlers and return null or false instead of throwing.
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
	            // The first argument selects the card type; this class passes 1 and SLE4442Reader
	            // passes 2.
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
	        // The same length is used as the buffer size and passed to the reader; a negative
	        // length throws NegativeArraySizeException here before any card access.
	        int[] wLength = new int[length];
	        int result;

	        result = icCardReader.readmMinMemory(mSlot, address, length, buffer, wLength);
	        // Any nonzero status from the reader means failure and yields null, never a partly
	        // filled buffer.
	        if (result != 0) {
	            return null;
	        }
	        return buffer;

	    }else {
	        try {        
	            // Argument types must match the service class's readMainMemory(int, int) exactly,
	            // or getMethod throws NoSuchMethodException and null is returned.
	            return (byte[]) clazz.getMethod("readMainMemory", new Class[]{int.class, int.class}).invoke(owner, address, length);
	            
	        } catch (IllegalAccessException e) {	                     
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {	                        
	            // Only InvalidParameterException and NullPointerException thrown by the service
	            // class reach the caller; any other target exception is logged and null is
	            // returned.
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
	            // A null Boolean returned by the service method would throw NullPointerException
	            // on unboxing, which the handler below turns into a logged error and a false
	            // result.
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
	        // data.length is read before the call, so a null data array throws
	        // NullPointerException to the caller on this path.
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
	    // Reached only by the local path after a zero status; the service path has already
	    // returned.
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
	        boolean result= false;	       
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
     * User code is an area of user can use.
     * 
     * @return A byte array of user code.<p>
     * 
     * @return <code>null</code>.if read failed.
     * 
     * */
	public synchronized byte[] getUserCode() {
	    // Only the service path is supported; with the local reader, clazz is null and this logs
	    // NoClassObjectsException and returns null.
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
	 * Maps the target exception by its toString text, so any exception whose name contains one of
	 * these strings is rethrown as a fresh exception without message or cause.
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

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

/**This subclass of CardReader adds some methods to process SLE4442 correlation operation.<p>
 * */
public class SLE4442Reader extends CardReader {

    /**
     * Chooses the local ICCardReader when the service package is absent, otherwise loads and
     * builds the service SLE4442Reader class by reflection.
     */
    public SLE4442Reader(Context context) {
        SystemUtil.releaseReflectionLimit();
		if (!SystemUtil.isInstallServiceApk()) {
			icCardReader = new ICCardReader(context);
			mSlot = 0;
		}else {
		    
		    try {
		        // load the reader implementation from the service package, only if it is a system package
		        ApplicationInfo serviceInfo = context.getPackageManager().getApplicationInfo("com.common.service", 0);
		        if ((serviceInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
		            throw new PackageManager.NameNotFoundException("com.common.service");
		        }
		        clazz = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getClassLoader().loadClass("com.telpo.tps550.api.reader.SLE4442Reader");
		        
		        // If no declared constructor has a single parameter, mConstructor stays on the
		        // last one and newInstance(context) throws.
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
		        // On any failure clazz or owner stays null, and later reflective calls fall into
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
	            // Card type 2 is passed here, unlike the SLE4428 readers, which pass 1.
	            icCardReader.open(2, mSlot);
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
     * This method allows the user to read the SLE4442 main memory. 
     * @param address,start address of memory to be read;
     * @param length,number of bytes to be read;
     *
     * @return An array of bytes read from the SLE4442 main memory.<p>
     *         <code>null</code>,reading fail. 
     * */
	public synchronized byte[] readMainMemory(int address, int length) {
	    if (icCardReader != null) {
	        byte[] buffer = new byte[length];
	        // Both arrays take the requested length; a negative length throws
	        // NegativeArraySizeException before any card access.
	        int[] wLength = new int[length];
	        int result;

	        result = icCardReader.readmMinMemory(mSlot, address, length, buffer, wLength);
	        // A nonzero status yields null rather than a partial buffer.
	        if (result != 0) {
	            return null;
	        }
	        return buffer;
	    }else {
	        try {        
	            return (byte[]) clazz.getMethod("readMainMemory", new Class[]{int.class, int.class}).invoke(owner, address, length);
	            
	        } catch (IllegalAccessException e) {	                     
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {	                        
	            // Unlike the other methods, exceptions thrown by the service readMainMemory are
	            // only logged here, so callers get null and never InvalidParameterException.
	            e.printStackTrace();           
	        } catch (NoSuchMethodException e) {
                e.printStackTrace();           
            }catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
                
            }	        
	        return null;
	    }		
	}

	/**
     * This method allows the user to write the SLE4442 main memory.
     * @param address,byte address of SLE4442 memory to be written;
     * @param data,an array of bytes of data to be written to the SLE4442 memory;
     * 
     * @return The result of the writing card operation.<p>
     *         <code>false</code>.if writing failed.
     * 
     * */
	public synchronized boolean updateMainMemory(int address, byte[] data)
			throws InvalidParameterException, NullPointerException {

	    if (icCardReader != null) {
	        int result;
	        // data.length throws NullPointerException for null data on this path, outside any
	        // handler.
	        result = icCardReader.writeMainMemory(mSlot, address, data, data.length);
	        if (result != 0) {
	            return false;
	        }
	    }else {
	        
	        boolean result = false;	        
	        
	        try {	           	          	 	           
	            // A null Boolean result would fail on unboxing and be handled as a
	            // NullPointerException, returning false.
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
        // Only the local path reaches this, after writeMainMemory returned zero.
        return true;	     
	}

	/**
     * This method allows the user to verify the password for the SLE4442 main memory.<p>
     * @param psw,an array of bytes containing the password.<p>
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
	            // Service failures other than InvalidParameterException and NullPointerException
	            // are logged and leave the result false.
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
     * This method allows the user to set or modify the password for the SLE4442 main memory.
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
	            // A missing pscModify(byte[]) in the service class is logged and gives false.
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
     * This method allows the user to read the SLE4442 protection memory.
     * 
     * @return A byte array of the protection memory.<p>
     *         <code>null</code>.if read failed.
     * 
     * */
	public synchronized byte[] readProtectionMemory() {
	    // Service path only; with the local reader, clazz is null, so this logs
	    // NoClassObjectsException and returns null.
	    try {	        
            
            return (byte[])clazz.getMethod("readProtectionMemory").invoke(owner);           
        } catch (IllegalAccessException e) {                     
            e.printStackTrace();
        } catch (InvocationTargetException e) {	                        
            // Exceptions from the service method are logged, not rethrown, so any failure returns
            // null.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {               
            e.printStackTrace();
        }catch (NullPointerException e) {               
            new NoClassObjectsException().printStackTrace();
        }
        
        return null;	
	}

	/**
     * This method allows the user to read the user code of SLE4442.
     * 
     * User code is an area of user can use.
     * 
     * @return An array of user code.<p>
     * 
     * @return <code>null</code>.if read failed.
     * 
     * */
	public synchronized byte[] getUserCode() {
	    try {	        
            
            // Only the service path exists; the local backend reaches the NullPointerException
            // handler and gets null.
            return (byte[])clazz.getMethod("getUserCode").invoke(owner);           
        } catch (IllegalAccessException e) {                     
            e.printStackTrace();
        } catch (InvocationTargetException e) {	                       
            // Any exception thrown by the service getUserCode is logged and null is returned, with
            // no rethrow.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {               
            e.printStackTrace();
        }catch (NullPointerException e) {               
            new NoClassObjectsException().printStackTrace();
        }
        
        return null;	
	}
	
	/**
	 * Rethrows by matching the target exception's toString text, so the caller gets a new
	 * exception without the original message or cause; other exceptions are only logged.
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

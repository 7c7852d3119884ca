/*
 * Routes print and status requests either to native methods or to a PrintHandler, chosen by a flag
 * that starts false. Unless that flag changes, the handler path is taken. The handler is created
 * in the constructor with a reference to this object. listener forwards events to the registered
 * OnEventListener.
 */
package wellevan.base;

import wellevan.OnEventListener;

public class Print implements PrintInterface
{
       public static final int EVENT_STATUS_DONE = 0;
       public static final int EVENT_STATUS_CHG = 1;

       public static final short PRINT_JOB_CANCEL = 0;
       public static final short PRINT_JOB_PENDING = 1;

       public static final int ERR_OPERATION = -1;

       static public final int ERR_INVALID_PARAM = 57350;
       static public final int ERR_NO_LISTENER = 57356;
       static public final int ERR_NOT_OPEN = 57348;

       static public final int ERR_IO_FAIL = 57358;

       static public final int ERR_NOT_READY = 57344;

       static {
              System.loadLibrary("SaioBase");
       }

       /**
        * Nothing shown sets this to true, so calls go through mPrintHandler.
        */
       private boolean mbUseOldApi = false;

       public Print()
       {
              // The handler gets this object, and it exists before any print or status call.
              mPrintHandler = new PrintHandler(this);
       }

       public int print(int nIndex, byte[] data, int datalen)
       {
              // Only the native path uses nIndex; the handler path ignores the printer index.
              if (mbUseOldApi)
                     return native_print(nIndex, data, datalen);
              else
                     return mPrintHandler.print(data, datalen);
       }

       public int status(int nIndex)
       {
              if (mbUseOldApi)
                     return native_status(nIndex);
              else
                     return mPrintHandler.status();
       }

       public void setOnEventListener(OnEventListener listener)
       {
              // Passing null stops event delivery, because listener drops events when no listener
              // is set.
              mOnEventListener = listener;
       }

       /**
        * Events are dropped when no listener is set.
        */
       public void listener(int evt, int eid)
       {
              if (mOnEventListener != null)
                     mOnEventListener.onEvent(evt, eid);
       }

       private native int native_status(int nIndex);
       private native int native_print(int nIndex, byte[] data, int datalen);

       protected void finalize()
       {
              mPrintHandler = null;
       }

       private PrintHandler mPrintHandler = null;
       private OnEventListener mOnEventListener = null;
}

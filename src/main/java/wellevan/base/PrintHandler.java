package wellevan.base;

import wellevan.OnEventListener;
import wellevan.comm.Com;

/**
 * Prints through the built-in printer's communication port, opened on first use; port events are
 * passed on to the Print object as status changes.
 */
class PrintHandler implements OnEventListener
{
       private final Print mPrint;
       private final Com mCom = new Com();
       /**
        * The value is -1 until the port is open. A value of 0 or more marks it open, and later
        * prints reuse it.
        */
       private int mHandle = -1;

       PrintHandler(Print print)
       {
              mPrint = print;
              mCom.setOnEventListener(this);
       }

       private int open()
       {
              // Once opened, the port is kept. Nothing here closes it after a successful connect.
              if (mHandle >= 0)
                     return 0;
              int nDeviceId = Com.getBuiltInPrinterDevId();
              if (nDeviceId < 0)
                     return Print.ERR_NOT_READY;
              int nHandle = mCom.open((short) 0);
              if (nHandle < 0)
                     return nHandle;
              if (mCom.connect(nHandle, nDeviceId, (byte) 0, (byte) 8, (byte) 1, 0, null) < 0)
              {
                     // The handle opened just before is closed, so mHandle stays -1 and the next
                     // print retries from scratch.
                     mCom.close(nHandle);
                     return Print.ERR_NOT_OPEN;
              }
              mHandle = nHandle;
              return 0;
       }

       int print(byte[] data, int datalen)
       {
              // datalen must be in 1..data.length. Only the first datalen bytes are written.
              if (data == null || datalen <= 0 || datalen > data.length)
                     return Print.ERR_INVALID_PARAM;
              int nResult = open();
              if (nResult != 0)
                     return nResult;
              // Any negative write result is reported as ERR_IO_FAIL, and the write's own code is
              // dropped.
              return mCom.write(mHandle, data, datalen, Com.PROTOCOL_RAW_DATA) < 0 ? Print.ERR_IO_FAIL : 0;
       }

       int status()
       {
              // status never opens the port, so before the first print it reports ERR_NOT_OPEN.
              if (mHandle < 0)
                     return Print.ERR_NOT_OPEN;
              return mCom.status(mHandle);
       }

       @Override
       public void onEvent(int nInstance, int nEvent)
       {
              mPrint.listener(Print.EVENT_STATUS_CHG, nEvent);
       }
}

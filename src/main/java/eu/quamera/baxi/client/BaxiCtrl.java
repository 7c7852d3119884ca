package eu.quamera.baxi.client;

import android.content.Context;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import eu.quamera.baxi.io.PCLTcpServerWrapperIO;
import eu.quamera.baxi.io.TcpServerWrapperIO;
import eu.quamera.baxi.io.TerminalIO;
import eu.quamera.baxi.io.USBWrapperIO;
import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.SystemInfo;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.properties.BaxiPropertyHandler;
import eu.quamera.baxi.protocols.dfs13.DFS13JsonParser;
import eu.quamera.baxi.protocols.dfs13.DFS13LinkLayerSM;
import eu.quamera.baxi.protocols.dfs13.DFS13LinkLayerTcpSM;
import eu.quamera.baxi.protocols.dfs13.DFS13LinkLayerUSBSM;
import eu.quamera.baxi.protocols.dfs13.DFS13_ControllerSM;
import eu.quamera.baxi.protocols.dfs13.DeviceAttributesData;
import eu.quamera.baxi.protocols.dfs13.HostSM;
import eu.quamera.baxi.protocols.dfs13.TLDParser;
import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.GuiCommand.enCommand;
import eu.quamera.baxi.threadIO.GuiCommandResp;
import eu.quamera.baxi.threadIO.message.CloseMessage;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;
import eu.quamera.baxi.util.Conversions;
import eu.quamera.baxi.util.ECRPrintJsonParser;
import eu.quamera.baxi.util.EventListenerList;

import java.util.LinkedList;

/**
 * The baxiCtrl class. This is the access point for baxi host/applications.
 *           
 */
public class BaxiCtrl 
{
	private static final int TWO_SECONDS = 2000;
	private static final int FIVE_SECONDS = 5000;
	String  _Version = "1.3.2.0";
	String _LogFilePrefix;
	String _HostIpAddress;
	String _VendorInfoExtended;
	String _SerialDriver;
	int _BaudRate;
	int _ComPort;
	String _DeviceString;
	private int _cardInfoAll;
	private int _socketListenerPort;
	protected int _logAutoDeleteDays;
	// Error codes (socket errors) after which the terminal connection is kept open
	private int[] socketErrors = {2111, 2112, 2113, 2114, 2115, 2116};
	int _TraceLevel;
	int _HostPort;
	int _IndicateEotTransaction;
	DeviceAttributesData _DeviceAttribute = new DeviceAttributesData();
	int _PowerCycleCheck;
	int _TidSupervision;
	private int linkControlTimeout = -1;
	
	// Properties
	protected String _TerminalType;
	protected String _TerminalID;
	protected String _SiteID;
	protected String _TerminalSwcVersion;
	protected String _TerminalSerialNumber;
	protected byte[] _TerminalDeviceData_TLD;
	protected int _MethodRejectCode;
	protected String _MethodRejectInfo;
		
	public boolean _exitThread = false;
		
	/**
	 * The _baxiCtrlEvent instance
	 */
    protected BaxiCtrlEventDispatcher eventDispatcher  = new BaxiCtrlEventDispatcher(new EventListenerList());
    
	private Context _applicationContext;

	protected NetsMessageQueueMap _msgQueueMap;
	private HostSM hostThread;
	private DFS13_ControllerSM controllerThread;
	private DFS13LinkLayerSM linkLayerThread;
	private BaxiCtrlMsgListener baxiCtrlMsgThread;
	private TerminalIO terminalIO;
	protected InputValidator _inputValidator;

	protected FileAccess fileAccessBaxiCtrl;
	protected FileAccess fileAccessApplCtrl;
	protected FileAccess fileAccessLinkCtrl;
	protected FileAccess fileAccessHostCtrl;
	private LinkedList _jsonMessagesToSendList;
	/**
	 * Constructor which initialize and allocates the required resources.
	 * This constructor will automatically initialize the Baxi based on
	 * the content of the Baxi property ini-file. 
	 *
	 * @param context	the Android app context in which Baxi will be running  

	 */
	public BaxiCtrl(
			Context context
			)
	{
		_applicationContext = context;
		_msgQueueMap = null;
		
		hostThread = null;
		controllerThread = null;
		linkLayerThread = null;
		baxiCtrlMsgThread = null;
		
		terminalIO = null;
		
		_inputValidator = null;			

		fileAccessBaxiCtrl = null;
		fileAccessApplCtrl = null;
		fileAccessLinkCtrl = null;
		fileAccessHostCtrl = null;
		
		// Must run before readPropertiesFromIniFile(). Fields still holding the -1 sentinel are
		// exactly the ones taken from the ini file.
		resetAllProperties();

		/** Register callback methods to handle the corner cases where the java application */
		/** is terminated in an unexpected way e.g. ctrl+c, OS signal  */

		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			@Override
			public void run() 
			{
				// Controlled shutdown of all (threads) resources
				releaseAllInternalResources();
			}
		});
		
		/***********************************************/
		// Read persistent Baxi properties
		//   - from the ini-file in the default location
		/***********************************************/
		readPropertiesFromIniFile();
		// Created after the shutdown hook is registered. The cleanup path checks the list for
		// null, so a hook that fires before this line still completes.
		_jsonMessagesToSendList = new LinkedList();
	}	
	
	/**
	 * Each resource is created only if it is absent, so this method can be called again after a
	 * close() without duplicating existing objects. The four logs take _logAutoDeleteDays as it is
	 * at this moment.
	 */
	protected void allocateBasicInternalResources()
	{
			// Create FileAccess objects (Logs)

			if (fileAccessBaxiCtrl == null)
			{
				fileAccessBaxiCtrl = new FileAccess(_applicationContext,_logAutoDeleteDays,this);
			}

			if (fileAccessApplCtrl == null)
			{
				fileAccessApplCtrl = new FileAccess(_applicationContext,_logAutoDeleteDays,this);
			}

			if (fileAccessLinkCtrl == null)
			{
				fileAccessLinkCtrl = new FileAccess(_applicationContext,_logAutoDeleteDays,this);
			}

			if (fileAccessHostCtrl == null)
			{
				fileAccessHostCtrl = new FileAccess(_applicationContext,_logAutoDeleteDays,this);
			}
			/** Allocate thread safe message queues for the Baxi-Ctrl class */
			if(_msgQueueMap == null) {
				// A single process-wide queue map, initialised with the application log. Any other
				// BaxiCtrl instance gets the same instance.
				_msgQueueMap = NetsMessageQueueMap.getInstance();
				_msgQueueMap.init(fileAccessApplCtrl);
			}
			
			if (_inputValidator == null)
			{
				_inputValidator = new InputValidator(this);
			}
			
			
	}
	
	/**
	 * Teardown order: terminalIO.close(true) first, then the controller, message listener and link
	 * layer threads are stopped, then the four logs are flushed and dropped, and only then is
	 * terminalIO disposed. The host thread is stopped last. Every step checks for null, so this
	 * can run on a half-opened instance, on a second close() and from the shutdown hook.
	 */
	private void releaseAllInternalResources()
	{
		if (terminalIO != null)
		{
			terminalIO.close(true); // Release control before disposing terminalIO
		}

		if (controllerThread != null) // DFS controller thread
		{
			controllerThread.stopThread();
		}
		if (baxiCtrlMsgThread != null) // Baxi controller thread
		{
			baxiCtrlMsgThread.stopThread();
		}
		if (linkLayerThread != null) // TCP/USB thread
		{
			linkLayerThread.stopThread();
		}
		
		
		if (fileAccessBaxiCtrl != null)
		{
			fileAccessBaxiCtrl.reset(); // write/flush/close log, if any
			fileAccessBaxiCtrl = null;
		}
		if (fileAccessApplCtrl != null)
		{
			fileAccessApplCtrl.reset(); // write/flush/close log, if any
			fileAccessApplCtrl = null;
		}
		
		if (fileAccessLinkCtrl != null)
		{
			fileAccessLinkCtrl.reset(); // write/flush/close log, if any
			fileAccessLinkCtrl = null;
		}
		
		if (fileAccessHostCtrl != null)
		{
			fileAccessHostCtrl.reset(); // write/flush/close log, if any
			fileAccessHostCtrl = null;
		}
		
		if (terminalIO != null)
		{
			terminalIO.dispose(); // close communication to terminal, if any
			terminalIO = null;
		}

		if (hostThread != null)
		{
			hostThread.stopThread();
		}
		
		// After this, controllerThread is null, so isBasicInternalResourcesAllocated() reports
		// false. Every public command then rejects or returns 0 until open() is called again.
		controllerThread = null;	
		linkLayerThread = null;	
		hostThread = null;
		baxiCtrlMsgThread = null;

		cleanUpJsonMessagesToSendList();
	}
	
	/**************************************************/
	// Control reject of API method call
	// - set error code, error string
	// - set Baxi Reject value
	/**************************************************/
	protected void ctrlRejectMethodCall(
			int methodReject
			)
	{
		String logLine;
		
		logLine =  "Method Reject:" + Integer.toString(methodReject) + " " + MethodReject.getMethodRejectString(methodReject);


		if (fileAccessBaxiCtrl != null)
		{
			fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_ERR, logLine);
		}
		
		_MethodRejectCode = methodReject;
		_MethodRejectInfo = MethodReject.getMethodRejectString(methodReject);
	}


	/**
	 * True for error codes that must not close the terminal connection: the listed socket errors
	 * 2111-2116 and 7016.
	 */
	private boolean checkErrors(int error)
	{
		for (int socketError : socketErrors)
		{
			if(error == socketError)
			{
				return true;
			}
		}
		// 7016 is also kept open, beside the socket error codes above.
		return error == 7016 ? true : false;
	}

	/**
	 * "-1" is the "not set" sentinel from resetAllProperties(). Only then is the ini value used,
	 * with one leading and one trailing double quote stripped: "\"abc\"" becomes "abc". A value
	 * set explicitly before the read is kept.
	 */
	private String setStringSetting(BaxiPropertyHandler baxiProperties, String propertySetting, String propertyName)
	{
		String ret;
		if (propertySetting.equals("-1"))
		{
			String value = baxiProperties.getPropertyAsString(propertyName).trim();
			if (value.startsWith("\""))
			{
				value = value.substring(1);
			}
			if (value.endsWith("\""))
			{
				value = value.substring(0, value.length() - 1); 
			}
			ret = value;
		}
		else
		{
			ret = propertySetting;
		}
		return ret;
	}
	
	/**
	 * Same -1 sentinel rule for int settings. A value of -1 set on purpose cannot be told apart
	 * from "not set" and is replaced by the ini value.
	 */
	private int setIntSetting(BaxiPropertyHandler baxiProperties, int propertySetting, String propertyName)
	{
		int ret;
		if (propertySetting == -1)
		{
			ret = baxiProperties.getPropertyAsInt(propertyName);
		}
		else
		{
			ret = propertySetting;
		}
		return ret;
	}
	
	public void writePropertiesToFile()
	{
		BaxiPropertyHandler baxiProperties =  BaxiPropertyHandler.getInstance();
		
		baxiProperties.setProperty("LogFilePrefix", _LogFilePrefix);
		baxiProperties.setProperty("HostIpAddress", _HostIpAddress);

		baxiProperties.setProperty("VendorInfoExtended", _VendorInfoExtended);
		baxiProperties.setProperty("SerialDriver", _SerialDriver);
		baxiProperties.setProperty("DeviceString", _DeviceString);	
		baxiProperties.setProperty("BaudRate", _BaudRate);
		baxiProperties.setProperty("HostPort", _HostPort);
		baxiProperties.setProperty("TraceLevel", _TraceLevel);
		baxiProperties.setProperty("ComPort", _ComPort);

		baxiProperties.setProperty("IndicateEotTransaction", _IndicateEotTransaction);
		baxiProperties.setProperty("CutterSupport", _DeviceAttribute.CutterSupport);
		baxiProperties.setProperty("PrinterWidth", _DeviceAttribute.PrinterWidth);
		baxiProperties.setProperty("DisplayWidth", _DeviceAttribute.DisplayWidth);
		baxiProperties.setProperty("PowerCycleCheck", _PowerCycleCheck);

		baxiProperties.setProperty("TidSupervision", _TidSupervision);
		baxiProperties.setProperty("AutoGetCustomerInfo", _DeviceAttribute.AutoGetCustomerInfo);
		baxiProperties.setProperty("TerminalReady", _DeviceAttribute.TerminalReady);
		baxiProperties.setProperty("UseDisplayTextID", _DeviceAttribute.UseDisplayTextID);
		baxiProperties.setProperty("UseExtendedLocalMode", _DeviceAttribute.UseExtendedLocalMode);
		baxiProperties.setProperty("UseSplitDisplayText", _DeviceAttribute.UseSplitDisplayText); 
		baxiProperties.setProperty("CardInfoAll",  _cardInfoAll);
		baxiProperties.setProperty("PreventLoyaltyFromPurchase",  _DeviceAttribute.PreventLoyaltyFromPurchase);
		baxiProperties.setProperty("PinByPass",  _DeviceAttribute.PinByPass);
		baxiProperties.setProperty("SocketListenerPort",  _socketListenerPort);
		baxiProperties.setProperty("LinkControlTimeout",  linkControlTimeout);
		baxiProperties.setProperty("LogAutoDeleteDays",  _logAutoDeleteDays);
		baxiProperties.setProperty("MPosReceipt",  _DeviceAttribute.mPosReceipt);
		baxiProperties.setProperty("AlwaysUseTotalAmountInExtendedLM",  _DeviceAttribute.AlwaysUseTotalAmountInExtendedLM);
		
		
		baxiProperties.writeProperties(_applicationContext);
	}
	
	/**************************************************/
	// Read persistent Baxi properties
	//   - from the ini-file in the default location
	/**************************************************/
	private void readPropertiesFromIniFile()
	{
		
			BaxiPropertyHandler baxiProperties =  BaxiPropertyHandler.getInstance();
			baxiProperties.readProperties(_applicationContext);

			_LogFilePrefix = setStringSetting(baxiProperties,_LogFilePrefix,"LogFilePrefix");
			
			_HostIpAddress = setStringSetting(baxiProperties,_HostIpAddress,"HostIpAddress");
			
			_VendorInfoExtended = setStringSetting(baxiProperties,_VendorInfoExtended,"VendorInfoExtended");

			_SerialDriver = setStringSetting(baxiProperties,_SerialDriver,"SerialDriver");

			_DeviceString = setStringSetting(baxiProperties,_DeviceString,"DeviceString");
						
			_BaudRate = setIntSetting(baxiProperties,_BaudRate,"BaudRate");
						
			_HostPort = setIntSetting(baxiProperties,_HostPort,"HostPort");
			_TraceLevel = setIntSetting(baxiProperties,_TraceLevel,"TraceLevel");
		    setTraceLevel(_TraceLevel);
			_ComPort = setIntSetting(baxiProperties,_ComPort,"ComPort");
			_IndicateEotTransaction = setIntSetting(baxiProperties,_IndicateEotTransaction,"IndicateEotTransaction");
			_DeviceAttribute.PreventLoyaltyFromPurchase = setIntSetting(baxiProperties,_DeviceAttribute.PreventLoyaltyFromPurchase,"PreventLoyaltyFromPurchase");
			_DeviceAttribute.PinByPass = setIntSetting(baxiProperties,_DeviceAttribute.PinByPass,"PinByPass");
			_DeviceAttribute.CutterSupport = setIntSetting(baxiProperties,_DeviceAttribute.CutterSupport,"CutterSupport");
			_DeviceAttribute.PrinterWidth = setIntSetting(baxiProperties,_DeviceAttribute.PrinterWidth,"PrinterWidth");
			_DeviceAttribute.DisplayWidth = setIntSetting(baxiProperties,_DeviceAttribute.DisplayWidth,"DisplayWidth");
			_PowerCycleCheck = setIntSetting(baxiProperties,_PowerCycleCheck,"PowerCycleCheck");
			_TidSupervision = setIntSetting(baxiProperties,_TidSupervision,"TidSupervision");
			_DeviceAttribute.AutoGetCustomerInfo = setIntSetting(baxiProperties,_DeviceAttribute.AutoGetCustomerInfo,"AutoGetCustomerInfo");
			_DeviceAttribute.TerminalReady = setIntSetting(baxiProperties,_DeviceAttribute.TerminalReady,"TerminalReady");
			_DeviceAttribute.UseDisplayTextID = setIntSetting(baxiProperties,_DeviceAttribute.UseDisplayTextID,"UseDisplayTextID");
			_DeviceAttribute.UseExtendedLocalMode = setIntSetting(baxiProperties,_DeviceAttribute.UseExtendedLocalMode,"UseExtendedLocalMode");
			_DeviceAttribute.UseSplitDisplayText = setIntSetting(baxiProperties,_DeviceAttribute.UseSplitDisplayText,"UseSplitDisplayText");
			_cardInfoAll = setIntSetting(baxiProperties,_cardInfoAll,"CardInfoAll");
			_socketListenerPort = setIntSetting(baxiProperties,_socketListenerPort,"SocketListenerPort");
			linkControlTimeout = setIntSetting(baxiProperties,linkControlTimeout,"LinkControlTimeout");
			_logAutoDeleteDays = setIntSetting(baxiProperties,_logAutoDeleteDays,"LogAutoDeleteDays");
			_DeviceAttribute.mPosReceipt = setIntSetting(baxiProperties,_DeviceAttribute.mPosReceipt,"MPosReceipt");
			_DeviceAttribute.AlwaysUseTotalAmountInExtendedLM = setIntSetting(baxiProperties,_DeviceAttribute.AlwaysUseTotalAmountInExtendedLM,"AlwaysUseTotalAmountInExtendedLM");
	}
	
	private void writeUserCommandToLog(String cmd)
	{
		if (fileAccessBaxiCtrl != null)
		{
			fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "********************************************************************************");
			fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Baxi: " + cmd);
			fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "********************************************************************************");
		}

		if (fileAccessApplCtrl != null)
		{
			fileAccessApplCtrl.writeToLog(enTraceLevel.LOG_TRACE, "********************************************************************************");
			fileAccessApplCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Appl: " + cmd);
			fileAccessApplCtrl.writeToLog(enTraceLevel.LOG_TRACE, "********************************************************************************");
			
		}
		
		if (fileAccessLinkCtrl != null)
		{
			fileAccessLinkCtrl.writeToLog(enTraceLevel.LOG_TRACE, "********************************************************************************");
			fileAccessLinkCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Link: " + cmd);
			fileAccessLinkCtrl.writeToLog(enTraceLevel.LOG_TRACE, "********************************************************************************");
		}
		
		if (fileAccessHostCtrl != null)
		{
			fileAccessHostCtrl.writeToLog(enTraceLevel.LOG_TRACE, "********************************************************************************");
			fileAccessHostCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Host: " + cmd);
			fileAccessHostCtrl.writeToLog(enTraceLevel.LOG_TRACE, "********************************************************************************");
		}
	}
	
	/*******************************************************
	 * Send GUI command to controller and wait for controller
	 * status, the function will return 1(success) or 0(reject)
	 * in the later case the method reject code is set
	 ********************************************************/
	private int tryCommand(GuiCommand guiCmd)
	{		
		_msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("BaxiCtrl.TryCommand", guiCmd);
		GuiCommandResp.Status cmdStatus = statusFromController();

		if (cmdStatus != GuiCommandResp.Status.REJECT_BUSY_WITH_REQ)
		{
			if (cmdStatus != GuiCommandResp.Status.REJECT_BUSY_WITH_ADM)
			{
				if (cmdStatus != GuiCommandResp.Status.REJECT)
				{
					if (cmdStatus != GuiCommandResp.Status.REJECT_CLOSED)
					{
						return 1;
					}
					// Method Reject
					ctrlRejectMethodCall(7103);
					return 0;
				}
				// Method Reject
				ctrlRejectMethodCall(7101);
				return 0;
			}
			// Method Reject
			ctrlRejectMethodCall(7104);
			return 0;
		}
		// Method Reject
		ctrlRejectMethodCall(7100);
		return 0;
	}

	/**
	 * Sets every configurable setting to the -1/"-1" sentinel so readPropertiesFromIniFile() fills
	 * it from the ini file. Terminal-reported values start empty, and the TLD starts as null.
	 */
	private void resetAllProperties()
	{
		_LogFilePrefix = "-1";
		_HostIpAddress = "-1";
		_VendorInfoExtended = "-1";
		_TraceLevel = -1;
		_BaudRate = -1;
		_ComPort = -1;
		_HostPort = -1;
		_IndicateEotTransaction = -1;
		_DeviceAttribute.CutterSupport = -1;
		_DeviceAttribute.PrinterWidth = -1;
		_DeviceAttribute.DisplayWidth = -1;
		_PowerCycleCheck = -1;
		_TidSupervision = -1;
		_DeviceAttribute.AutoGetCustomerInfo = -1;
		_DeviceAttribute.TerminalReady = -1;
		_DeviceAttribute.UseDisplayTextID = -1;
		_DeviceAttribute.UseExtendedLocalMode = -1;
		_DeviceAttribute.PreventLoyaltyFromPurchase = -1;
		_DeviceAttribute.PinByPass = -1;
		_DeviceString = "-1";
		_SerialDriver = "-1";
		_DeviceAttribute.UseSplitDisplayText = -1;
		
		// Properties
		_TerminalType="";
		_TerminalID="";				
		_SiteID="";
		_TerminalSwcVersion="";
		setTerminalSerialNumber("");
		_TerminalDeviceData_TLD=null;
		_cardInfoAll = -1;
		_socketListenerPort = -1;
		_logAutoDeleteDays = -1;
		_DeviceAttribute.mPosReceipt = -1;
		_DeviceAttribute.AlwaysUseTotalAmountInExtendedLM = -1;
	}
	
	/**
	 * Waits at most FIVE_SECONDS for one reply on the BAXI_CTRL queue. A null receive leaves the
	 * default REJECT status, which callers report as 7101. A TIMEOUT message also leaves REJECT
	 * and additionally raises error 7014 through ctrlError.
	 */
	private GuiCommandResp.Status statusFromController()
	{
		GuiCommandResp respCmd;
		GuiCommandResp.Status cmdStatus = GuiCommandResp.Status.REJECT;
		
		// At most one reply may be waiting, because each command waits for its own reply before
		// returning. More than one waiting reply means replies are no longer paired with commands,
		// and this is reported as fatal.
		if (_msgQueueMap.getMessageQueueHandler(QueueType.BAXI_CTRL).numberOfMessagesInQueue() > 1)
		{
			NetsError.getInstance().fatal("BaxiCtrl queue build up");
		}
		
		Message controllerReplyMsg = _msgQueueMap.getMessageQueueHandler(QueueType.BAXI_CTRL).receive("BaxiCtrl.StatusFromController", FIVE_SECONDS);
		
		if (controllerReplyMsg != null)
		{
			switch (controllerReplyMsg.getMsgType())
			{
				case GUI_COMMAND_RESP:
					respCmd = (GuiCommandResp)controllerReplyMsg;
					cmdStatus = respCmd.getstatus();
					break;
				case TIMEOUT:
					ctrlError(7014); // the controller thread did not respond as expected
					break;
				default:
					NetsError.getInstance().fatal("BaxiCtrl unexpected message");
					break;
			}
		}
		
		return cmdStatus;
	}
		
	private boolean isBasicInternalResourcesAllocated()
	{
		// Only controllerThread is checked. A failed open() still starts the controller, so this
		// method reports true in that case too.
		return controllerThread != null;
	}
	
	// fill inn stuff from .ini file and initialize the DeviceAttribute array	
	private void fillInDeviceAttributes(DeviceAttributesData deviceAttributeParam)
	{
		deviceAttributeParam.setBaxiVersion(_Version);
		
		deviceAttributeParam.BBSData = "BA"+deviceAttributeParam.getBaxiVersion()+"00a;";
		deviceAttributeParam.ECRData = _VendorInfoExtended;
		deviceAttributeParam.IndicateEotTransaction = _IndicateEotTransaction;
	}
	
	// NB! DON'T USE FILE HANDLES before open() has been called (warning "may not have been allocated")
	
	/**
	 * Get the current TerminalIO. May be null
	 *
	 * @return TerminalIO current TerminalIO instance
	 */
	TerminalIO getTerminalIO()
	{
		return terminalIO;
	}
	
	/**
	 * Get the log file prefix
	 *
	 * @return Log file prefix
	 */
	public String getLogFilePrefix()
	{
		return (_LogFilePrefix);
	}

	/**
	 * Set the log file prefix
	 *
	 * @param LogFilePrefix	the log file prefix
	 */
	public void setLogFilePrefix(
			String LogFilePrefix)
	{
		_LogFilePrefix = LogFilePrefix;
	}

	/**
	 * Get the Host IP Address
	 *
	 * @return Host IP Address
	 */
	public String getHostIpAddress()
	{
		return (_HostIpAddress);
	}

	/**
	 * Set the Host IP Address
	 *
	 * @param HostIpAddress	the Host IP Address (i.e. 192.168.1.103)
	 */
	public void setHostIpAddress(
			String HostIpAddress)
	{
		_HostIpAddress = HostIpAddress;
	}
	
	/**
	 * Get extended vendor info
	 *
	 * @return extended vendor info
	 */
	public String getVendorInfoExtended()
	{
		return (_VendorInfoExtended);
	}

	/**
	 * Set extended vendor info
	 *
	 * @param VendorInfo Extended vendor info to be set
	 */
	public void setVendorInfoExtended(
			String VendorInfo)
	{
		if (VendorInfo.contains(";*mPos*;"))
		{
			String temp = VendorInfo.replace(";*mPos*;", ";" + _Version.substring(0, 7) + ";");
			
			if (temp.length() <= 32)
			{
				_VendorInfoExtended = temp;
			}
			else
			{
				_VendorInfoExtended = VendorInfo.replace(";*mPos*;", ";;");
				BaxiDebug.Print("VendorInfoExtended is too long. Truncating '" + temp + "' to '" + _VendorInfoExtended + "'");
			}
		}
		else
		{
			_VendorInfoExtended = VendorInfo;
		}
	}

	/**
	 * Get trace level
	 *
	 * @return trace level
	 */
	public int getTraceLevel()
	{
		return (_TraceLevel);
	}

	/**
	 * Set trace level
	 *
	 * @param TraceLevel the trace level to use
	 */
	public void setTraceLevel(int TraceLevel)
	{
		_TraceLevel = TraceLevel;
		BaxiDebug.setTraceLevel(enTraceLevel.setFromIntValue(TraceLevel));
	}

	/**
	 * Get the baud rate currently used
	 *
	 * @return The baud rate currently used
	 */
	public int getBaudRate()
	{
		return _BaudRate;
	}

	/**
	 * Set the baud rate used
	 *
	 * @param BaudRate The baud rate to use
	 */
	public void setBaudRate(
			int BaudRate
			)
	{
		_BaudRate = BaudRate;
	}

	/**
	 * Get the COM port used
	 *
	 * @return The ComPort value
	 */
	public int getComPort()
	{
		return _ComPort;
	}

	/**
	 * Set the COM port to use
	 *
	 * @param ComPort The COM port
	 */
	public void setComPort(int ComPort)
	{
		_ComPort = ComPort;
	}

	/**
	 * Get the device string
	 *
	 * @return The device string
	 */
	public String getDeviceString()
	{
		return _DeviceString;
	}
	/**
	 * Set the device string
	 *
	 * @param DeviceString The device string
	 */
	public void setDeviceString(String DeviceString)
	{
		_DeviceString = DeviceString;
	}

	/**
	 * Only the value 1 counts as true. The -1 "not set" sentinel and 0 both read as false.
	 */
	public boolean getCardInfoAll()
	{
		return _cardInfoAll == 1;
	}

	public void setCardInfoAll(boolean cardInfoAll)
	{
		_cardInfoAll = cardInfoAll ? 1 : 0;
	}

	public int getCardInfoAllAsInt()
	{
		return _cardInfoAll;
	}

	public void setCardInfoAll(int cardInfoAll)
	{
		_cardInfoAll = cardInfoAll;
	}

	public int getSocketListenerPort()
	{
		return _socketListenerPort;
	}

	public void setSocketListenerPort(int socketListenerPort)
	{
		_socketListenerPort = socketListenerPort;
	}

	/**
	 * Get the Auto Delete Days
	 *
	 * @return The auto delete days of the logs
	 */
	public int getLogAutoDeleteDays()
	{
		return _logAutoDeleteDays;
	}

	/**
	 * Set the Auto Delete Days of the logs
	 *
	 * @param logAutoDeleteDays The days to delete the log files
	 */
	public void setLogAutoDeleteDays(int logAutoDeleteDays)
	{
		_logAutoDeleteDays = logAutoDeleteDays;
	}

	/**
	 * Get the device property AlwaysUseTotalAmountInExtendedLM
	 *
	 * @return The device property AlwaysUseTotalAmountInExtendedLM
	 */
	public int getAlwaysUseTotalAmountInExtendedLM()
	{
		return _DeviceAttribute.AlwaysUseTotalAmountInExtendedLM;
	}

	/**
	 * Set the device property AlwaysUseTotalAmountInExtendedLM
	 *
	 * @param mPosReceipt The value of the device property AlwaysUseTotalAmountInExtendedLM
	 */
	public void setAlwaysUseTotalAmountInExtendedLM(int mPosReceipt)
	{
		_DeviceAttribute.AlwaysUseTotalAmountInExtendedLM = mPosReceipt;
	}

	/**
	 * Get the device property MPosReceipt
	 *
	 * @return The device property MPosReceipt
	 */
	public int getMPosReceipt()
	{
		return _DeviceAttribute.mPosReceipt;
	}

	/**
	 * Set the device property MPosReceipt
	 *
	 * @param mPosReceipt The value of the device property MPosReceipt
	 */
	public void setMPosReceipts(int mPosReceipt)
	{
		_DeviceAttribute.mPosReceipt = mPosReceipt;
	}


	/**
	 * Get the host port used
	 *
	 * @return the Host port used
	 */
	public int getHostPort()
	{
		return _HostPort;
	}

	/**
	 * Set the host port used
	 *
	 * @param HostPort	Host port to use
	 */
	public void setHostPort(
			int HostPort
			)
	{
		_HostPort = HostPort;
	}
	
	/**
	 * Get the Indicate EOT Transaction parameter
	 *
	 * @return The Indicate EOT Transaction parameter
	 */
	public int getIndicateEotTransaction()
	{
		return _IndicateEotTransaction;
	}

	/**
	 * Set if EOT reply should be indicated for transaction methods
	 *
	 * @param IndicateEotTransaction
	 */
	public void setIndicateEotTransaction(int IndicateEotTransaction)
	{
		_IndicateEotTransaction = IndicateEotTransaction;
	}

	/**
	 * Get the device property Cutter Support
	 *
	 * @return _CutterSupport
	 */
	public int getCutterSupport()
	{
		return _DeviceAttribute.CutterSupport;
	}

	/**
	 * Set the device property Cutter Support
	 *
	 * @param CutterSupport value of the device property Cutter Support
	 */
	public void setCutterSupport(int CutterSupport)
	{
		_DeviceAttribute.CutterSupport = CutterSupport;
	}

	/**
	 * Get the device property PrinterWidth
	 *
	 * @return _PrinterWidth
	 */
	public int getPrinterWidth()
	{
		return _DeviceAttribute.PrinterWidth;
	}

	/**
	 * Set the device property PrinterWidth
	 *
	 * @param PrinterWidth PrinterWidth
	 */
	public void setPrinterWidth(int PrinterWidth)
	{
		_DeviceAttribute.PrinterWidth = PrinterWidth;
	}

	/**
	 * Get the device property DisplayWidth
	 *
	 * @return _DisplayWidth
	 */
	public int getDisplayWidth()
	{
		return _DeviceAttribute.DisplayWidth;
	}

	/**
	 * Set the device property DisplayWidth
	 *
	 * @param DisplayWidth DisplayWidth to be set
	 */
	public void setDisplayWidth(int DisplayWidth)
	{
		_DeviceAttribute.DisplayWidth = DisplayWidth;
	}

	/**
	 * Get the state of Power Cycle Check feature
	 *
	 * @return The status of the Power Cycle Check feature
	 */
	public int getPowerCycleCheck()
	{
		return _PowerCycleCheck;
	}

	/**
	 * Set if Power Cycle Check should be checked
	 *
	 * @param PowerCycleCheck status of the Power Cycle Check
	 */
	public void setPowerCycleCheck(int PowerCycleCheck)
	{
		_PowerCycleCheck = PowerCycleCheck;
	}

	/**
	 * Get the state of TID supervision
	 *
	 * @return The state of TID supervision
	 */
	public int getTidSupervision()
	{
		return _TidSupervision;
	}

	/**
	 * Set if TID supervision should be checked
	 *
	 * @param TidSupervision status of the TID supervision
	 */
	public void setTidSupervision(
			int TidSupervision)
	{
		_TidSupervision = TidSupervision;
	}

	/**
	 * Get the status of device property AutoGetCustomerInfo
	 *
	 * @return The status of the device property AutoGetCustomerInfo
	 */
	public int getAutoGetCustomerInfo()
	{
		return _DeviceAttribute.AutoGetCustomerInfo;
	}

	/**
	 * Set the device property for AutoGetCustomerInfo
	 *
	 * @param AutoGetCustomerInfo status of the device property for AutoGetCustomerInfo
	 */
	public void setAutoGetCustomerInfo(int AutoGetCustomerInfo)
	{
		_DeviceAttribute.AutoGetCustomerInfo = AutoGetCustomerInfo;
	}

	/**
	 * Get the status of device property Terminal Ready
	 *
	 * @return The device property Terminal Ready
	 */
	public int getTerminalReady()
	{
		return _DeviceAttribute.TerminalReady;
	}

	/**
	 * Set the device property Terminal Ready
	 *
	 * @param TerminalReady status of the property Terminal Ready
	 */
	public void setTerminalReady(int TerminalReady)
	{
		_DeviceAttribute.TerminalReady = TerminalReady;
	}

	/**
	 * Get the status of PreventLoyaltyFromPurchase
	 *
	 * @return The status of the property PreventLoyaltyFromPurchase
	 */
	public int getPreventLoyaltyFromPurchase()
	{
		return _DeviceAttribute.PreventLoyaltyFromPurchase;
	}

	/**
	 * Set the status of the property PreventLoyaltyFromPurchase
	 *
	 * @param PreventLoyaltyFromPurchase status of the property PreventLoyaltyFromPurchase
	 */
	public void setPreventLoyaltyFromPurchase(int PreventLoyaltyFromPurchase)
	{
		_DeviceAttribute.PreventLoyaltyFromPurchase = PreventLoyaltyFromPurchase;
	}

	/**
	 * Get status of the property PinByPass
	 *
	 * @return The status of the property PinByPass
	 */
	public int getPinByPass()
	{
		return _DeviceAttribute.PinByPass;
	}

	/**
	 * Set status of the property PinByPass
	 *
	 * @param PinByPass The status of the property PinByPass
	 */
	public void setPinByPass(int PinByPass)
	{
		_DeviceAttribute.PinByPass = PinByPass;
	}
	

	/**
	 * Get the Baxi version
	 *
	 * @return The Baxi version to be retrieved
	 */
	public String getVersion()
	{
		return("BAXI.ANDROID: "+ _Version +" <C> Nets");
	}

	/**
	 * Get the terminal type
	 *
	 * @return The terminal type
	 */
	public String getTermType()
	{
		return(_TerminalType);
	}

	/**
	 * Get the terminal id (TerminalID, TID) used
	 *
	 * @return The terminal id used
	 */
	public String getTerminalID()
	{
		return(_TerminalID);
	}
	
	/**
	 * Set the Terminal ID
	 *
	 * @param TerminalID
	 *            The Terminal ID to use (TID)
	 */
	public void setTerminalID(String TerminalID)
	{
		_TerminalID = TerminalID;
	}

	/**
	 * Get the site ID
	 *
	 * @return The site ID
	 */
	public String getSiteID()
	{
		return(_SiteID);
	}
	
	/**
	 * Get the Terminal SWC Version
	 *
	 * @return The Terminal SWC Version
	 */
	public String getTerminalSwcVersion()
	{
		return(_TerminalSwcVersion);
	}
	
	/**
	 * Set the Terminal SWC Version
	 */
	protected void setTerminalSwcVersion(String TerminalSwcVersion)
	{
		_TerminalSwcVersion = TerminalSwcVersion;
	}
	
	/**
	 * Get the complete TLD terminal device data
	 *
	 * @return The complete TLD terminal device data
	 */
	public byte[] getTerminalDeviceData_TLD()
	{
		return(_TerminalDeviceData_TLD);
	}

	/**
	 * Get the _MethodRejectInfo
	 *
	 * @return The _MethodRejectInfo
	 */
	public String getMethodRejectInfo()
	{
		return(_MethodRejectInfo);
	}

	/**
	 * Get the MethodRejectCode
	 *
	 * @return The MethodRejectCode
	 */
	public int getMethodRejectCode()
	{
		return(_MethodRejectCode);
	}
	
	/**
	 * Get the device property UseDisplayTextID
	 *
	 * @return The state of the device property UseDisplayTextID
	 */
	public int getUseDisplayTextID()
	{
		return (_DeviceAttribute.UseDisplayTextID);
	}

	/**
	 * Set the state of the device property UseDisplayTextID
	 *
	 * @param UseDisplayTextID
	 */
	public void setUseDisplayTextID(int UseDisplayTextID)
	{
		_DeviceAttribute.UseDisplayTextID = UseDisplayTextID;
	}

	/**
	 * Get the device property UseExtendedLocalMode
	 *
	 * @return The state of device property UseExtendedLocalMode
	 */
	public int getUseExtendedLocalMode()
	{
		return _DeviceAttribute.UseExtendedLocalMode;
	}

	/**
	 * Set the device property UseExtendedLocalMode
	 *
	 * @param UseExtendedLocalMode
	 */
	public void setUseExtendedLocalMode(int UseExtendedLocalMode)
	{
		_DeviceAttribute.UseExtendedLocalMode = UseExtendedLocalMode;
	}
	
	/**
	 * Get the CommunicationDriver
	 *
	 * @return The CommunicationDriver
	 */
	public String getSerialDriver()
	{
		return this._SerialDriver;
	}

	/**
	 * Set the CommunicationDriver
	 *
	 * @param sd the CommunicationDriver
	 */
	public void setSerialDriver(String sd)
	{
		_SerialDriver = sd;
	}

	
	/**
	 * Get the device property UseSplitDisplayText
	 *
	 * @return The property UseSplitDisplayText
	 */
	public int getUseSplitDisplayText()
	{
		return _DeviceAttribute.UseSplitDisplayText;
	}

	/**
	 * Set the device property UseSplitDisplayText
	 *
	 * @param UseSplitDisplayText
	 */
	public void setUseSplitDisplayText(int UseSplitDisplayText)
	{
		_DeviceAttribute.UseSplitDisplayText = UseSplitDisplayText;
	}

	/**
	 * Get the linkControlTimeout
	 *
	 * @return linkControlTimeout
	 */
	public int getLinkControlTimeout()
	{
		return linkControlTimeout;
	}

	/**
	 * Set the linkControlTimeout
	 *
	 * @param linkControlTimeout
	 */
	public void setLinkControlTimeout(int linkControlTimeout)
	{
		this.linkControlTimeout = linkControlTimeout;
	}

	/**
	 * The dispose method should be called when terminating the application
	 * It is used to free allocated resources
	 */
	public void dispose()
	{
		dispose(true);
	}

	/**
	 * Resources are released only when the call comes from the master instance. Any other caller
	 * does nothing.
	 */
	protected void dispose(boolean calledFromMasterInstance)
	{
		if (calledFromMasterInstance)
		{
			releaseAllInternalResources();
		}
	}

	/********************************************************
	 * Getting the Tag value from a TLD (Tag Length Data)
	 * TLD-data usually returned from BaxiCtrl
	 * Returns the Value without Tag and without Length or 
	 * null if the tag was not found in the TLD
	 *
	 * @param tag the Tag to be returned (2 chars)
	 * @param dataTld the TLD data
	 * @return  Tag's content or null is Tag is missing (2 chars)
	 ********************************************************/
	public byte[] getTLDTag(
			byte[] tag,
			byte[] dataTld)
	{
		return (TLDParser.getTLDTag(tag,dataTld) );
	}

	/*
	 * Report an error: log it, disconnect or close the terminal
	 * connection where needed and notify the listeners
	 */
	protected void ctrlError(
			int ferror)
	{
		String logLine;
		
		logLine  = "ERROR: " + Integer.toString(ferror) + " "; // error no

		/* put the corresponding error description with the error number */
		logLine += NetsError.getErrorString(ferror);
					
		logLine += System.getProperty("line.separator");
		
		if (fileAccessBaxiCtrl != null)
		{
			fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_ERR, logLine);
		}
		
		// Closing policy after an error. 7013 only disconnects. The socket errors 2111-2116, 7016,
		// and 7012 on the usb driver keep the connection. Every other error closes it with
		// close(false), unlike the close(true) used during teardown.
		if (terminalIO != null)
		{
			if (ferror == 7013)
			{
				terminalIO.disconnect(); 
			}
			else if (!checkErrors(ferror) && !(getSerialDriver().equals("usb") && ferror == 7012)) //If the error is a network error, do not close down the connections
			{
				terminalIO.close(false);
			}
		}
		
		// All three listener events fire for every error, whether or not the connection was
		// closed. The display event uses source 3 for errors raised by this class.
		eventDispatcher.fire_OnDisplayText(3, ferror, logLine);//source 3 = baxi error
		eventDispatcher.fire_OnPrintText(logLine); // Also print output to the pos/dps
		eventDispatcher.fire_OnError(ferror, NetsError.getErrorString(ferror));
	}

	
	/**
	* Function to open a connection to the external device (terminal)
	* using the stored settings
	*   
	* @return 1 if successfully opened connection, 0 otherwise
	*
	*/
	public int open()
	{
		// getExternalFilesDir(null) may return null on Android when external storage is
		// unavailable, and this chain would then throw before any validation runs.
		NetsError.getInstance().initializePart1(_applicationContext.getExternalFilesDir(null).getAbsolutePath());

		_exitThread = false;
		boolean success = true;
		if (!isBasicInternalResourcesAllocated())
		{
			allocateBasicInternalResources();
		}
		
		int ret;
		
		// A validation failure only clears success. The threads below are still created and
		// started, so a rejected open() still leaves the controller, host and listener threads
		// running, and close() is needed to stop them.
		if ((ret = _inputValidator.validateForOpen()) != -1)
		{
			ctrlRejectMethodCall(ret);
			success = false;
		}

		NetsError.getInstance().initializePart2(_TraceLevel, _LogFilePrefix);

		// -----------------------------------------------------------
		// Create log files for the different Baxi task
		// Error code 7010: open, PC, log file problem
		// -----------------------------------------------------------
		if (success && (_TraceLevel != enTraceLevel.LOG_NEVER.getValue()))
		{
		
			if (fileAccessBaxiCtrl.initialize(_TraceLevel, (_LogFilePrefix + "Bax")))
			{
				fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_ALWAYS, fileAccessBaxiCtrl.getHeader());
				fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_ERR, "");
			}
			else
			{
				ctrlError(7010);// Open, PC, log file problem
				success = false;
			}
			
			if (fileAccessApplCtrl.initialize(_TraceLevel, (_LogFilePrefix + "Appl")))
			{
				fileAccessApplCtrl.writeToLog(enTraceLevel.LOG_ALWAYS, fileAccessApplCtrl.getHeader());
				fileAccessApplCtrl.writeToLog(enTraceLevel.LOG_ERR, "");
				fileAccessApplCtrl.writeToLog(enTraceLevel.LOG_ALWAYS, SystemInfo.getSystemInformation());
				fileAccessApplCtrl.writeToLog(enTraceLevel.LOG_ERR, "");

			}
			else
			{
				ctrlError(7010);// Open, PC, log file problem
				success = false;
			}
	
			if (fileAccessLinkCtrl.initialize(_TraceLevel, (_LogFilePrefix + "Link")))
			{
				fileAccessLinkCtrl.writeToLog(enTraceLevel.LOG_ALWAYS, fileAccessLinkCtrl.getHeader());
				fileAccessLinkCtrl.writeToLog(enTraceLevel.LOG_ERR, "");
			}
			else
			{
				ctrlError(7010);// Open, PC, log file problem
				success = false;
			}
			
			if (fileAccessHostCtrl.initialize(_TraceLevel, (_LogFilePrefix + "Host")))
			{
				fileAccessHostCtrl.writeToLog(enTraceLevel.LOG_ALWAYS, fileAccessHostCtrl.getHeader());
				fileAccessHostCtrl.writeToLog(enTraceLevel.LOG_ERR, "");
			}
			else
			{
				ctrlError(7010);// Open, PC, log file problem
				success = false;				
			}
			
			writeUserCommandToLog("Open()");
			
			eventDispatcher.setFileAccessBaxiCtrl(fileAccessBaxiCtrl);
		}

		//Do only if outside previous if, to make open to start Bax completely in case of corrupted files. 
		if (success && (terminalIO == null))
		{
			if (_SerialDriver.equalsIgnoreCase("ip"))
			{
				terminalIO = new TcpServerWrapperIO(_msgQueueMap,_socketListenerPort,fileAccessLinkCtrl);
			}
			else if(_SerialDriver.equalsIgnoreCase("ingenico"))
			{
				terminalIO = new PCLTcpServerWrapperIO(_msgQueueMap,_socketListenerPort,fileAccessLinkCtrl, _applicationContext);
			}
			else if(_SerialDriver.equalsIgnoreCase("usb"))
			{
				terminalIO = new USBWrapperIO(_msgQueueMap,_DeviceString,BaxiPropertyHandler.getInstance().getPropertyAsString("TerminalVendor"),fileAccessLinkCtrl,_applicationContext);
			}
			else
			{
				NetsError.getInstance().fatal("No such CommunicationDriver defined");
			}

			// Only "usb" gets the USB link layer. "ip", "ingenico" and any other value share the
			// TCP link layer.
			if(_SerialDriver.equalsIgnoreCase("usb"))
			{
				linkLayerThread = new DFS13LinkLayerUSBSM(_msgQueueMap,terminalIO,fileAccessLinkCtrl);
				linkLayerThread.setPriority(5);
				linkLayerThread.start();
			}
			else
			{
				linkLayerThread = new DFS13LinkLayerTcpSM(_msgQueueMap,terminalIO,fileAccessLinkCtrl);
				linkLayerThread.setPriority(5);
				linkLayerThread.start();
			}
		}
		if (controllerThread == null)
		{
			fillInDeviceAttributes(_DeviceAttribute);

			controllerThread = new DFS13_ControllerSM(_DeviceAttribute,_PowerCycleCheck,_TidSupervision, _msgQueueMap,fileAccessApplCtrl, _applicationContext,_SerialDriver);
			controllerThread.setPriority(5);
			controllerThread.start();
		}
				

		if (hostThread == null)
		{
			hostThread = new HostSM(_msgQueueMap);
			hostThread.setPriority(5);
			hostThread.start();
		}

		// Thread.start() on a thread that has already finished throws IllegalThreadStateException,
		// so the !isAlive() branch works only for a listener that was set through
		// setBaxiCtrlMsgListener and never started.
		if (baxiCtrlMsgThread == null)
		{
			baxiCtrlMsgThread = new BaxiCtrlMsgListener(fileAccessBaxiCtrl,_msgQueueMap,eventDispatcher , this);
			baxiCtrlMsgThread.start();
		}
		else if (!baxiCtrlMsgThread.isAlive())
		{
			baxiCtrlMsgThread.start();
		}
		
		/*************************/
		// Open, DFS
		/*************************/
		GuiCommand guiCmd;
		
		// Two-phase handshake with the controller. GUICMD_OPEN_REQUEST must be accepted first
		// (otherwise reject 7102). Then the host session is started and the terminal port is
		// opened, and only after that is GUICMD_OPEN sent (otherwise error 7005). Each reply is
		// waited for at most five seconds.
		if (success)
		{
			guiCmd = new GuiCommand(enCommand.GUICMD_OPEN_REQUEST);	
			// Send open command to controller
			_msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("BaxiCtrl.Open", guiCmd);	
			// Get reply from controller
			GuiCommandResp.Status cmdStatus = statusFromController();
			if (cmdStatus != GuiCommandResp.Status.ACCEPT)
			{
				ctrlRejectMethodCall(7102); // Method Reject
				success = false;
			}
		}
		
		if (success)
		{
			// TWO_SECONDS * 30 is 60000, passed to the host session as its timeout value.
			hostThread.startHostSM(_HostPort, _HostIpAddress, TWO_SECONDS * 30, fileAccessHostCtrl);

			// If the port fails to open, the error is reported as 7011 and GUICMD_OPEN is never
			// sent. The host session started just above stays running.
			if (!terminalIO.open(_ComPort, _BaudRate, _DeviceString))
			{
				// open() of the terminal connection failed
				ctrlError(7011);
				success = false;
			}

			if (success)
			{
				guiCmd = new GuiCommand(enCommand.GUICMD_OPEN);
				_msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("BaxiCtrl.Open", guiCmd);
				GuiCommandResp.Status cmdStatus = statusFromController();
				if (cmdStatus != GuiCommandResp.Status.ACCEPT)
				{
					// Fatal error here
					ctrlError(7005); // Unable to establish DFS dual link
					success = false;
				}
			}
		}
		
		return (success ? 1 : 0);
	}

	
		
	public synchronized boolean isOpen() 
	{
		return terminalIO != null ? terminalIO.isOpen() : false;
	}

	
	/**
	 * Function to close the connection and release the internal resources
	 *   
	 * @return 1: When done, returns 1.
	 *
	 */
	public int close()
	{
		if (isBasicInternalResourcesAllocated())
		{
			writeUserCommandToLog("Close()");
			// Threads are stopped and the logs closed before the GUICMD_CLOSE and CloseMessage
			// messages below are queued, so those messages reach queues whose readers may already
			// be stopping. The queues are reached through _msgQueueMap, which is still set here
			// and cleared only after the sends.
			releaseAllInternalResources();
			
			GuiCommand guiCmd = new GuiCommand(enCommand.GUICMD_CLOSE);
			_msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("BaxiCtrl.Close", guiCmd);
			_msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("BaxiCtrl.Close", guiCmd);
			
			Message msg = new CloseMessage();
			_msgQueueMap.getMessageQueueHandler(QueueType.HOST).send("BaxiCtrl.Close", msg);
			
			_msgQueueMap.getMessageQueueHandler(QueueType.BAXI_CTRL_MSG_REC).send("BaxiCtrl.Close", msg);
			if (_msgQueueMap != null)
			{
				// Clearing the field means the next open() fetches
				// NetsMessageQueueMap.getInstance() again and calls init() again with the new
				// application log.
				_msgQueueMap = null;
			}
		}
		
		// Runs whether or not resources were allocated, so every close() call blocks for 500 ms;
		// the thread stops and shutdown messages sent above get that time to take effect before
		// the caller continues. An interrupt is only logged and the method still returns 1.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			BaxiDebug.Print("Thread interrupted when closing Baxi!");
		}

		return (1);
	}
	
	/**
	 * The administration method is a generic method to execute an administration operation at the terminal.
	 * See possible method reject codes in class MethodReject!
	 * @param adminArgs this administration operation object containing required and optional parameters to be sent to the terminal 
	 * @return 1 on success, 0 on error (error code set, error code and error description)
	 */
	public int administration(AdministrationArgs adminArgs)
	{
		GuiCommand guiCmd;
		int ret;
		// An unopened instance returns 0 without setting a reject code, unlike transferAmount()
		// and sendJson().
		if (isBasicInternalResourcesAllocated())
		{			
			writeUserCommandToLog("Administration(0x" + Conversions.toHex(adminArgs.AdmCode) + ", " + adminArgs.OperID + ")");	

			if ((ret = _inputValidator.validateForAdmin(adminArgs.AdmCode, adminArgs.OperID)) == -1)
			{
				guiCmd = new GuiCommand(enCommand.GUICMD_ADMINISTRATION);
				guiCmd.setOperID(adminArgs.OperID);
				guiCmd.setAdminCode(adminArgs.AdmCode);
				guiCmd.setOptionalData(adminArgs.OptionalData);
				return tryCommand(guiCmd);
			}
	        // Method Reject
			ctrlRejectMethodCall(ret);
		}
		return (0);
	}
	
	/**
	 * The transferAmount method is a generic method to perform amount transferring operation at the terminal.
	 * See possible method reject codes in class MethodReject!
	 * @param transferArgs this transferAmount object containing required and optional parameters to be sent to the terminal 
	 * @return 1 on success, 0 on error (error code set, error code and error description)
	 */
	public int transferAmount(TransferAmountArgs transferArgs)
	{
		// Unlike administration(), an unopened instance here is rejected with 7103, so the reject
		// code is set.
		GuiCommand guiCmd;
		int ret;		
		guiCmd = new GuiCommand(enCommand.GUICMD_TRANSACTION);
		if (isBasicInternalResourcesAllocated())
		{			
			writeUserCommandToLog("TransferAmount(" + transferArgs.getOperID() + ", 0x"
					+ Conversions.toHex(transferArgs.getType1()) + ", " + Integer.toString(transferArgs.getAmount1()) + ", 0x"
					+ Conversions.toHex(transferArgs.getType2()) + ", " + Integer.toString(transferArgs.getAmount2()) + ", 0x"
					+ Conversions.toHex(transferArgs.getType3()) + ", " + Integer.toString(transferArgs.getAmount3()) + ", "
					+ transferArgs.getHostData() + ", " + transferArgs.getArticleDetails() + ", " + transferArgs.getPaymentConditionCode() + ", "
					+ transferArgs.getAuthCode() + ", " + transferArgs.getOptionalData() + ")");

			guiCmd.setOperID(transferArgs.getOperID());
			guiCmd.setType1(transferArgs.getType1());
			guiCmd.setAmount1(transferArgs.getAmount1());
			guiCmd.setType2(transferArgs.getType2());
			guiCmd.setAmount2(transferArgs.getAmount2());
			guiCmd.setType3(transferArgs.getType3());
			guiCmd.setAmount3(transferArgs.getAmount3());
			guiCmd.setData(transferArgs.getHostData());
			guiCmd.setArticleDetails(transferArgs.getArticleDetails());
			guiCmd.setPaymentConditionCode(transferArgs.getPaymentConditionCode());
			guiCmd.setAuthCode(transferArgs.getAuthCode());
			guiCmd.setOptionalData(transferArgs.getOptionalData());
			if ((ret = _inputValidator.validateForTransferAmount(guiCmd)) == -1)
			{
			    return tryCommand(guiCmd);
		    }
			// else Method Reject
			ctrlRejectMethodCall(ret);
		}
		else {
			// Method Reject
			ctrlRejectMethodCall(7103);
		}
		return (0);
	}
	
	
	/**
	 * The sendTLD method allowes transmission of Tag Length Data (TLD) transparently between POS/DPS and
	 * the payment Terminal. 
	 * See possible method reject codes in class MethodReject!
	 * @param tldArgs this tld operation object containing tld type and tld data parameters to be sent to the terminal 
	 * @return 1 on success, 0 on error (error code set, error code and error description)
	 */
	
	public int sendTLD(SendTldArgs tldArgs)
	{
		GuiCommand guiCmd = null;	
		// A null argument returns 0 without setting a reject code.
		if (tldArgs == null)
		{
			return 0;
		}
		if (isBasicInternalResourcesAllocated())
		{
			// Decoded with the platform default charset, and used for the log line only.
			String stMsg = new String(tldArgs.getTldField());
			TLDParser.enType eType;
			
			writeUserCommandToLog("SendTLD(" + tldArgs.getTldType() + ", " + stMsg + ")");
			
			// get the data type
			// and validate the data
			eType = TLDParser.getTldTypeFromString(tldArgs.getTldType());
			if (eType != TLDParser.enType.NOT_SET)
			{
				if (TLDParser.validateTldField(eType, tldArgs.getTldField()))
				{
					guiCmd = TLDParser.buildGuiCmdSendDataFromTLD(eType, tldArgs.getTldField());	
				
					if (guiCmd.getCmd() != enCommand.GUICMD_INVALID)
					{
						return tryCommand(guiCmd);				
					}
					else
					{
						ctrlRejectMethodCall(7510); //Method Reject
					}
				}
				else
				{
					//Method Reject
					ctrlRejectMethodCall(7509);
				}
			}
			else
			{
				//Method Reject
				ctrlRejectMethodCall(7508);
			}
		}
		return (0);
	}
	
	public int sendJson(SendJsonArgs jsonArgs)
	{
		GuiCommand guiCmd = null;	
		if (isBasicInternalResourcesAllocated())
		{
			JsonParser parser = new JsonParser();
			try
			{// Check that the Json string is sent in a Json structure
				// A JSON array or primitive is rejected like a syntax error, with code 7515.
				if (!parser.parse(jsonArgs.getJsonData()).isJsonObject())
				{
					ctrlRejectMethodCall(7515); //Method Reject
					return 0;
				}
			}
			catch (JsonSyntaxException jse)
			{
				ctrlRejectMethodCall(7515); //Method Reject
				return 0;
			}
			// JSON print messages longer than 2975 characters are split into 2975-character
			// pieces. Only the first piece is sent now. The rest wait in _jsonMessagesToSendList
			// for sendPendingPrintJsonMsg(), and any leftovers from an earlier split are discarded
			// first.
			if (jsonArgs.getJsonData().length() > 2975 && jsonArgs.getJsonData().contains("printmsg"))
			{
				cleanUpJsonMessagesToSendList();
				LinkedList printJsonsMessages = ECRPrintJsonParser.renderECRPrintJsonMsg(jsonArgs.getJsonData(),2975);
				if (printJsonsMessages != null)
				{
					_jsonMessagesToSendList.addAll(printJsonsMessages);
					writeUserCommandToLog("SendJson(" + jsonArgs.getJsonData() + ")");
					return sendPendingPrintJsonMsg();
				}
				else
				{
					ctrlRejectMethodCall(7515); //Method Reject
					return 0;
				}
			}
			else
			{
				writeUserCommandToLog("SendJson(" + jsonArgs.getJsonData() + ")");
				guiCmd = DFS13JsonParser.buildGuiCmdSendDataFromJson(jsonArgs.getJsonData());
				if (guiCmd != null && DFS13JsonParser.isBankModeSendDataJsonRequest(guiCmd))
				{
					return tryCommand(guiCmd);
				}
				else
				{
					ctrlRejectMethodCall(7515); //Method Reject
				}
			}
		}
		else
		{
			ctrlRejectMethodCall(7103); //Method Reject
		}
		return 0;
	}

	/**
	 * The transferCardData method is a method to transfer card data to the terminal.
	 * See possible method reject codes in class MethodReject!
	 * @param transferCardDataArgs this transferCardData method object containing required and optional parameters to be sent to the terminal 
	 * @return 1 on success, 0 on error (error code set, error code and error description)
	 */	
	public int transferCardData(TransferCardDataArgs transferCardDataArgs)
	{
		GuiCommand guiCmd;
		guiCmd = new GuiCommand(enCommand.GUICMD_TRANSFER_CARDDATA);
		int ret;
		if (isBasicInternalResourcesAllocated())
		{						
			// The track data is masked in the log as ****. Only the track type is logged.
			writeUserCommandToLog("TransferCardData(0x" + Conversions.toHex(transferCardDataArgs.getTrackType()) + ", ****)");

			if((ret = _inputValidator.validateForTransferCardData(transferCardDataArgs.getTrackType(), transferCardDataArgs.getTrackData())) == -1)
			{
				guiCmd.setTrackType((byte)transferCardDataArgs.getTrackType());
				guiCmd.setTrackData(transferCardDataArgs.getTrackData());
				return tryCommand(guiCmd);
			}
			ctrlRejectMethodCall(ret);//Method Reject
		}
		return (0);
	}
	
	
	/**
	 * The biBAdministration method is a generic method to execute a Bank in Box administration operation.
	 * See possible method reject codes in class MethodReject!
	 * @param biBAdminArgs this administration operation object containing required (valid Bank in Box Request Code)
	 *  and optional parameters to be sent to the terminal 
	 * @return 1 on success, 0 on error (error code set, error code and error description)
	 */	
	
	public int biBAdministration(BiBAdministrationArgs biBAdminArgs)
	{
		GuiCommand guiCmd;
		int ret;
		if (isBasicInternalResourcesAllocated())
		{			
			writeUserCommandToLog("BiBAdministration(0x" + Conversions.toHex(biBAdminArgs.AdmCode) + ", " + biBAdminArgs.OperID + ")");
			if((ret = _inputValidator.validateForBibAdmin(biBAdminArgs.AdmCode, biBAdminArgs.OperID)) == -1)
			{
				guiCmd = new GuiCommand(enCommand.GUICMD_BIB_ADMINISTRATION);
				guiCmd.setOperID(biBAdminArgs.OperID);
				guiCmd.setAdminCode(biBAdminArgs.AdmCode);
				return tryCommand(guiCmd);
			}
			ctrlRejectMethodCall(ret);//Method Reject
		}
		return (0);
	}

	/**
	 * The biBTransaction method is a generic method to enable a BiB transaction.
	 * See possible method reject codes in class MethodReject!
	 * @param biBTransactionArgs this BiB transaction object containing required and optional parameters to be sent to the terminal 
	 * @return 1 on success, 0 on error (error code set, error code and error description)
	 */	
	public int biBTransaction(BiBTransactionArgs biBTransactionArgs)
	{
		GuiCommand guiCmd;
		int ret;
		if (isBasicInternalResourcesAllocated())
		{			
			writeUserCommandToLog("BiBTransaction(" + Integer.toString(biBTransactionArgs.getAmount()) + ", " + biBTransactionArgs.getTransactionData() + ")");
			if((ret = _inputValidator.validateForBibTransaction(biBTransactionArgs)) == -1)
			{
				guiCmd = new GuiCommand(enCommand.GUICMD_BIB_TRANSACTION);
				guiCmd.setBibAmount(biBTransactionArgs.getAmount());
				guiCmd.setBibData(biBTransactionArgs.getTransactionData());
				return tryCommand(guiCmd);
			}
			ctrlRejectMethodCall(ret);//Method Reject
		}
		return (0);
	}
	
	/**
	 *   Register a BaxiCtrlListener
	 *   
	 *   @param  listener    The BaxiCtrlListener to register
	 */
	public void addBaxiCtrlEventListener(BaxiCtrlEventListener listener)
	{
        eventDispatcher.addBaxiCtrlEventListener(listener);
	}

	/**
	 *   Unregister a BaxiCtrlListener
	 *   
	 *   @param  listener    The BaxiCtrlListener to unregister
	 */
	public void removeBaxiCtrlEventListener(BaxiCtrlEventListener listener)
	{
        eventDispatcher.removeBaxiCtrlEventListener(listener);
	}
	
	public String getTerminalSerialNumber() {
		return _TerminalSerialNumber;
	}

	public void setTerminalSerialNumber(String _TerminalSerialNumber) {
		this._TerminalSerialNumber = _TerminalSerialNumber;
	}
	
	protected void setBaxiCtrlMsgListener(BaxiCtrlMsgListener baxiCtrlMsgListener)
	{
		baxiCtrlMsgThread = baxiCtrlMsgListener;
	}

	protected void setTerminalType(String _TerminalType) {
		this._TerminalType = _TerminalType;
	}

	protected void setTerminalDeviceDataTLD(byte[] _TerminalDeviceData_TLD) {
		this._TerminalDeviceData_TLD = _TerminalDeviceData_TLD;
	}

	protected void setSiteID(String siteID)
	{
		this._SiteID = siteID;
	}
	
	protected BaxiCtrlMsgListener getBaxiCtrlMsgListener() {
		return baxiCtrlMsgThread;
	}

	/**
	 * Sends the head of the queue and removes it whether or not it was accepted, so a rejected
	 * piece is not retried. An empty or null list counts as success.
	 */
	protected int sendPendingPrintJsonMsg()
	{
		int ret = 1;// Success
		if(_jsonMessagesToSendList != null && _jsonMessagesToSendList.size() > 0)
		{
			// The raw LinkedList is cast here, so the list must hold only GuiCommand items.
			ret = tryCommand((GuiCommand)_jsonMessagesToSendList.getFirst());
			_jsonMessagesToSendList.removeFirst();
		}
		return ret;
	}
	
	protected void cleanUpJsonMessagesToSendList()
	{
		if(_jsonMessagesToSendList != null && _jsonMessagesToSendList.size() > 0)
		{
			_jsonMessagesToSendList.clear();
		}
	}
}

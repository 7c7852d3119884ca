package no.ralvebex.paypoint;

/**
 * Contract for a PayPoint terminal connection. The declared exceptions fix the call order. A
 * listener must be registered before operations that declare NoListenerRegisteredException. open
 * must come before operations that declare ComNotInitialisedException. A second open before close
 * is declared to fail with ComAlreadyInitialisedException. setOptConfig declares the same
 * exception, so optional configuration belongs before open. Operations that declare
 * TerminalInBankModeException are for local mode, which isInBankMode reports as false. startAdmin,
 * confirmRequest and cancelRequest instead declare TerminalInLocalModeException. Amounts are
 * integers in minor units. hasListener, isOpen, isInBankMode, createToken, createTokenRequest and
 * setMultiBaxNumber declare no checked exceptions and can be called in any state.
 */
public interface IPayPoint {

	/**
	 * Adding a paypoint event listener
	 * @param listener The listener to be added
	 * @throws TerminalInBankModeException Thrown if the active paypoint terminal is operating in bank mode
	 */
	public void setPayPointListener(PayPointListener listener) throws TerminalInBankModeException;	

	/**
	 * Removing all listeners 
	 * @throws TerminalInBankModeException Thrown if the active paypoint terminal is operating in bank mode
	 */
	public void removePayPointListener() throws TerminalInBankModeException;

	/**
	 * States whether a paypoint event listener is registered
	 * @return <b>true</b> if a listener is registered, <b>false</b> if not
	 */
	public boolean hasListener();


	/**
	 * Opens up the COM port to the payment terminal.
	 * @param IPAddress The IP address of the bridge box
	 * @param terminalId Unique identifier of the terminal
	 * @throws IllegalIpAddressException Thrown if the IP address is in an illegal format
	 * @throws ComAlreadyInitialisedException Connection is already established, thrown on violation
	 * @throws ComNotInitialisedException COM port is not in a correct state for the intended operation
	 */
	public void open(String IPAddress, String terminalId) throws IllegalAppVersionException, ComAlreadyInitialisedException, ComNotInitialisedException, IllegalIpAddressException;
	
	/**
	 * Opens up the COM port to the payment terminal.
	 * @param IPAddress The IP address of the bridge box
	 * @param port2 The UDP2 port number of the bridge box
	 * @param terminalId Unique identifier of the terminal
	 * @param COMTimeout How long we keep the UDP port open
	 * @throws IllegalIpAddressException Thrown if the IP address is in an illegal format
	 * @throws ComAlreadyInitialisedException Connection is already established, thrown on violation
	 * @throws ComNotInitialisedException COM port is not in a correct state for the intended operation
	 */
	public void open(String IPAddress, int port2, String terminalId, int COMTimeout) throws IllegalAppVersionException, ComAlreadyInitialisedException, ComNotInitialisedException, IllegalIpAddressException;
	
	/** Closes current open connection.
	 * @throws TerminalInBankModeException Thrown if the active paypoint terminal is operating in bank mode
	 */
	public void close() throws TerminalInBankModeException;
	

	/**
	 * Initiates a transaction with the specified parameters
	 * @param transactionCode Card action type (alphabetic character)
	 * @param amount Amount
	 * @param currency Currency code, eg. 840 for USD, 578 for NOK
	 * @param multiTermNumber Number of the multi terminal connection
	 * @throws NoListenerRegisteredException Thrown if no listener is registered
	 * @throws ComNotInitialisedException Thrown when the connection is not open
	 * @throws UnknownModeException Thrown on an unknown mode
	 * @throws UnknownTransactionCodeException Thrown if the transaction code is not of known action types
	 * @throws IllegalAmountException Thrown if the amount is illegal
	 * @throws TerminalInBankModeException Thrown if the active paypoint terminal is operating in bank mode
	 */
	public void startTransaction(byte transactionCode, int amount, int currency, byte multiTermNumber) throws UnknownTransactionCodeException, TerminalInBankModeException, NoListenerRegisteredException, IllegalAmountException, ComNotInitialisedException, UnknownModeException;
	
	/**
	 * Initiates a transaction with the specified parameters
	 * @param transactionCode Card action type (alphabetic character)
	 * @param amount Amount in minor units example 199.50 shall be 19950
	 * @param currency Currency code, eg. 840 for USD, 578 for NOK
	 * @param multiTermNumber Number of the multi terminal connection
	 * @param option 0 normal, 1 pre-auth, 2 pre-auth complete
	 * @throws NoListenerRegisteredException Thrown if no listener is registered
	 * @throws ComNotInitialisedException Thrown when the connection is not open
	 * @throws UnknownModeException Thrown on an unknown mode
	 * @throws UnknownTransactionCodeException Thrown if the transaction code is not of known action types
	 * @throws IllegalAmountException Thrown if the amount is illegal
	 * @throws TerminalInBankModeException Thrown if the active paypoint terminal is operating in bank mode
	 */
	public void startTransaction(byte transactionCode, int amount, int currency, byte multiTermNumber, int option) throws UnknownTransactionCodeException, TerminalInBankModeException, NoListenerRegisteredException, IllegalAmountException, ComNotInitialisedException, UnknownModeException;
	
	/**
	 * Initiates a transaction with the specified parameters
	 * @param transactionCode Card action type (alphabetic character)
	 * @param amount Amount in minor units example 199.50 shall be 19950
	 * @param currency Currency code, eg. 840 for USD, 578 for NOK
	 * @param multiTermNumber Number of the multi terminal connection
	 * @param option 0 normal, 1 pre-auth, 2 pre-auth complete
	 * @param cardReaderProcessing specifies whether the card prompts are run inside or outside the PT
	 * @throws NoListenerRegisteredException Thrown if no listener is registered
	 * @throws ComNotInitialisedException Thrown when the connection is not open
	 * @throws UnknownModeException Thrown on an unknown mode
	 * @throws UnknownTransactionCodeException Thrown if the transaction code is not of known action types
	 * @throws IllegalAmountException Thrown if the amount is illegal
	 * @throws TerminalInBankModeException Thrown if the active paypoint terminal is operating in bank mode
	 */
	public void startTransaction(byte transactionCode, int amount, int currency, byte multiTermNumber, int option,
			int cardReaderProcessing)
			throws UnknownTransactionCodeException, TerminalInBankModeException,
			NoListenerRegisteredException, IllegalAmountException, ComNotInitialisedException, UnknownModeException;
	
	/**
	 * Initiates a VAS transaction
	 * @param transactionData Transaction data specific according to VAS type
	 * @param merchantID Specifies the merchant ID to send to the backend system
	 * @param flags Determines transaction flags
	 * @param type specifies the type of data that is provided into the transaction
	 * @param actionCode VAS action code
	 * @param troutd Transaction Routing ID
	 * @throws IllegalInputFormatException Thrown when input data is deviating from the required format
	 * @throws NoListenerRegisteredException Thrown if no listener is registered
	 * @throws ComNotInitialisedException Thrown when the connection is not open
	 * @throws TerminalInBankModeException Thrown if the active paypoint terminal is operating in bank mode
	 */
	public void startVAS(String transactionData, String merchantID, int flags, int type, int actionCode, byte[] troutd) throws ComNotInitialisedException, NoListenerRegisteredException, 
	TerminalInBankModeException, IllegalInputFormatException;	
	
	/** 
	 * Starts the terminal administration mode
	 * @param modeCode Admin mode
	 * @throws TerminalInBankModeException Thrown if the active paypoint terminal is operating in bank mode
	 * @throws NoListenerRegisteredException Thrown if no listener is registered
	 * @throws ComNotInitialisedException Thrown when the connection is not open
	 * @throws TerminalInLocalModeException Thrown if terminal is in local mode
	 */
	public void startAdmin(int modeCode) throws TerminalInBankModeException, NoListenerRegisteredException, ComNotInitialisedException, TerminalInLocalModeException;
	
	/**
	 * Starts a communication test
	 * @throws TerminalInBankModeException Thrown if the active paypoint terminal is operating in bank mode
	 * @throws NoListenerRegisteredException Thrown if no listener is registered
	 * @throws ComNotInitialisedException Thrown when the connection is not open
	 */
	public void startTestCom() throws TerminalInBankModeException, NoListenerRegisteredException, ComNotInitialisedException;
	
	/**
	 * Sends terminal data of the given data type
	 * @param dataTypeNo Data type
	 * @param sendData Referred data
	 * @param sizeOfSendData Length of send data
	 * @param sendDataHandler The referrer
	 * @throws NoListenerRegisteredException Thrown if no object implements the PayPointListener interface and is provided as param in setPayPointListener 
	 * @throws ComNotInitialisedException COM port is not in a correct state for the intended operation
	 */
	public void startTerminalDataSend(int dataTypeNo, byte[] sendData, int sizeOfSendData, int sendDataHandler) throws NoListenerRegisteredException, ComNotInitialisedException;
	
	/**
	 * Sets transaction data
	 * @param transactionData
	 * @throws ComNotInitialisedException COM port is not in a correct state for the intended operation
	 * @throws TerminalInBankModeException Thrown if the active paypoint terminal is operating in bank mode
	 * @throws IllegalInputFormatException Thrown when input data is deviating from the required format
	 */
	public void setTransactionData(String transactionData) throws ComNotInitialisedException, TerminalInBankModeException, IllegalInputFormatException;

	/**
	 * Sets transaction data
	 * @param loadNo
	 * @param delay
	 * @throws IllegalInputFormatException Thrown when input data is deviating from the required format
	 * @throws ComNotInitialisedException COM port is not in a correct state for the intended operation
	 * @throws TerminalInBankModeException Thrown if the active paypoint terminal is operating in bank mode
	 */
	
	public void setTransactionData(String loadNo, int delay) throws ComNotInitialisedException, TerminalInBankModeException, IllegalInputFormatException;

	/**
	 * Sending a confirm request<br>
	 * @throws NoListenerRegisteredException Thrown if no object implements the PayPointListener interface and is provided as param in setPayPointListener 
	 * @throws ComNotInitialisedException COM port is not in a correct state for the intended operation
	 * @throws TerminalInLocalModeException Thrown if terminal is in local mode
	 */
	
	public void confirmRequest() throws NoListenerRegisteredException, ComNotInitialisedException, TerminalInLocalModeException;
	
	/**
	 * Sending a cancel request<br>
	 * @throws NoListenerRegisteredException Thrown if no listener is registered
	 * @throws TerminalInLocalModeException Thrown when the PayPoint terminal is in local mode
	 */
	public void cancelRequest() throws NoListenerRegisteredException, TerminalInLocalModeException;
	
		
	/**
	 * States whether the connection is open
	 * @return <b>true</b> if opened already, <b>false</b> if not
	 */
	public boolean isOpen();	
	
	/**
	 * Determines whether the PayPoint terminal is in local mode of bank mode
	 * @return <b>true</b> for bank mode, <b>false</b> for local mode
	 */
	public boolean isInBankMode();
	
	/**
	 * Resets currently caught card data
	 * @throws NoListenerRegisteredException Thrown if no object implements the PayPointListener interface and is provided as param in setPayPointListener 
	 * @throws ComNotInitialisedException Thrown when the COM port is not open
	 * @throws TerminalInBankModeException Thrown when the PayPoint terminal is in bank mode
	 */
	public void resetCardData() throws NoListenerRegisteredException, ComNotInitialisedException, TerminalInBankModeException;
	
	/**
	 * Creates a transaction token with the specified details
	 * @param ecrId The ECR id
	 * @param cashierId The cashier id
	 * @param transactionNum Transaction number
	 * @param amount The amount
	 * @param currency The currency
	 * @param receiptNum Receipt number
	 * @param creationTime Creation time
	 * @return The generated token
	 */
	public String createToken(String ecrId, String cashierId, String transactionNum, String amount, String currency, String receiptNum, String creationTime);
	
	/**
	 * Creates a request token
	 * @param terminalNum The terminal number
	 * @param clerkNum The cashier number
	 * @param transactionNum Transaction number
	 * @param merchantNum The merchant number
	 * @return The generated request token
	 */
	public String createTokenRequest(String terminalNum, String clerkNum, String transactionNum, String merchantNum);

	/**
	 * Declared to need an open connection in local mode; it throws otherwise.
	 */
	public void setCashierId(String cashierId) throws ComNotInitialisedException, TerminalInBankModeException;

	/**
	 * Same preconditions as setCashierId: open connection, local mode.
	 */
	public void setEcrId(String ecrId) throws ComNotInitialisedException, TerminalInBankModeException;

	/**
	 * Takes an int, unlike the String receipt number. It may also reject its value with
	 * IllegalInputFormatException.
	 */
	public void setEcrTransactionId(int transactionId) throws ComNotInitialisedException, TerminalInBankModeException, IllegalInputFormatException;

	/**
	 * Same preconditions as the other ECR setters, and the value can be rejected with
	 * IllegalInputFormatException.
	 */
	public void setEcrReceiptNum(String receiptNumber) throws ComNotInitialisedException, TerminalInBankModeException, IllegalInputFormatException;
	
	/**
	 * Sets admin data
	 * @param adminParam Admin parameter
	 * @param dataType Data type
	 * @throws IllegalInputFormatException If the input format is illegal
	 * @throws ComNotInitialisedException If not initialized
	 * @throws TerminalInBankModeException If the PT is in bank mode
	 */
	public void setAdminData(String adminParam, int dataType) throws ComNotInitialisedException, TerminalInBankModeException, IllegalInputFormatException;

	/**
	 * sets the optional paypoint object variables
	 * @param config Bitwise coded optional configuration
	 * @throws ComAlreadyInitialisedException 
	 */
	public void setOptConfig(long config) throws ComAlreadyInitialisedException;

	/**
	 * Sets card data manually
	 * @param cardData Card data
	 * @throws NoListenerRegisteredException Thrown if no listener is registered
	 * @throws ComNotInitialisedException Thrown if the COM port is not in initialized state
	 * @throws IllegalCardDataException Thrown if the input card data is illegal
	 */
	public void setManualCardData(String cardData) throws NoListenerRegisteredException, ComNotInitialisedException, IllegalCardDataException;

	/**
	 * Sets the next multi bax number to use
	 * @param multiTermNumber Number of the multi terminal connection
	 */
	public void setMultiBaxNumber(String multiTermNumber);

    /**
     * Sets the ECR language.
     *
     * @param language
     * @throws ComNotInitialisedException Thrown if the COM port is not in initialized state
     * @throws TerminalInBankModeException Thrown if the terminal is in bank mode
     */
    void setEcrLanguage(int language) throws ComNotInitialisedException, TerminalInBankModeException;

	/**
	 * Sets the encrypted payment data
	 * @param separator separator
	 * @param key       key data
	 * @throws NoListenerRegisteredException Thrown if no listener is registered
	 * @throws IllegalEncryptedDataException Thrown if the encrypted data is illegal
	 * @throws ComNotInitialisedException    Thrown if the COM port is not in initialized state
	 */
	void setEncryptedPaymentData(String separator, byte[] key) throws NoListenerRegisteredException, ComNotInitialisedException, IllegalEncryptedDataException;
} // end PayPoint interface

/*
 * Shared constants and plain data holders for the terminal API: enums for parameter keys, log
 * levels, currencies, call results, error conditions and admin operations, plus mutable classes
 * describing the terminal setup, network link, purchase amounts and operating options. The holder
 * classes are inner, non-static classes, so each instance needs an enclosing ApiDefinitions
 * instance, e.g. new ApiDefinitions().new TerminalEnvironment().
 */
package se.galdavel.epas.services;

import org.apache.commons.lang3.StringUtils;
import se.galdavel.epas.utils.export.IPEndPoint;

public class ApiDefinitions {

	/**
	 * Keys of the EnumMap held by ApplicationSettings.
	 */
	public enum AppParamIds
	{
		TIMER_INTERVAL_FOR_TERMINAL_KEEPALIVE_TIMER,
		DUE_TIME_FOR_TERMINAL_KEEPALIVE_TIMER,
		MAX_ACCEPTABLE_MESSAGE_LENGTH
	}

	public enum LogLevel
	{
		Status, Error, Debug
	}

	/**
	 * Each constant carries its numeric code in value; declaration order differs from numeric
	 * order, so use value rather than ordinal().
	 */
	public enum CurrencyCodes
	{
		AED(784),
		AFN(971),
		ALL(8),
		AMD(51),
		ARS(32),
		AUD(36),
		AZN(944),
		BAM(977),
		BDT(50),
		BGN(975),
		BHD(48),
		BND(96),
		BOB(68),
		BRL(986),
		BYR(974),
		BZD(84),
		CAD(124),
		CHF(756),
		CLP(152),
		CNY(156),
		COP(170),
		CRC(188),
		CZK(203),
		DKK(208),
		DOP(214),
		DZD(12),
		EEK(233),
		EGP(818),
		ETB(230),
		EUR(978),
		GBP(826),
		GEL(981),
		GTQ(320),
		HKD(344),
		HNL(340),
		HRK(191),
		HUF(348),
		IDR(360),
		ILS(376),
		INR(356),
		IQD(368),
		IRR(364),
		ISK(352),
		JMD(388),
		JOD(400),
		JPY(392),
		KES(404),
		KGS(417),
		KHR(116),
		KRW(410),
		KWD(414),
		KZT(398),
		LAK(418),
		LBP(422),
		LKR(144),
		LTL(440),
		LVL(428),
		LYD(434),
		MAD(504),
		MKD(807),
		MNT(496),
		MOP(446),
		MVR(462),
		MXN(484),
		MYR(458),
		NIO(558),
		NOK(578),
		NPR(524),
		NZD(554),
		OMR(512),
		PAB(590),
		PEN(604),
		PHP(608),
		PKR(586),
		PLN(985),
		PYG(600),
		QAR(634),
		RON(946),
		RSD(941),
		RUB(643),
		RWF(646),
		SAR(682),
		SEK(752),
		SGD(702),
		SYP(760),
		THB(764),
		TJS(972),
		TND(788),
		TRY(949),
		TTD(780),
		TWD(901),
		UAH(980),
		USD(840),
		UYU(858),
		UZS(860),
		VEF(937),
		VND(704),
		XOF(952),
		YER(886),
		ZAR(710),
		ZWL(932);

		public final int value;

		CurrencyCodes(int val) {
			value = val;
		}
	}

	public enum ApiResult
	{
		OK,
		ErrorInvalidParameter,
		ErrorConnectionFailure,
		ErrorNotConnected,
		ErrorCommunicationsFailure,
		ErrorLibraryFailure,
		ErrorParseFailure,
		ErrorResponseTimeout
	}

	/**
	 * SimpleResponse maps response text to these by exact name, so renaming a constant changes
	 * which incoming texts are recognised; None is the default when the element is absent or
	 * unmatched.
	 */
	public enum ErrorConditions
	{
		None,
		Aborted,
		Busy,
		Cancel,
		DeviceOut,
		InProgress,
		LoggedOut,
		MessageFormat,
		NotAllowed,
		NotFound,
		PaymentRestriction,
		Refusal,
		UnavailableDevice,
		UnavailableService,
		InvalidCard,
		UnreachableHost,
		WrongPIN
	}

	public enum AdminOperation
	{
		HostLogin,
		UpdateParameters,
		PrintConfiguration,
		ModeSwitch
	}

	/**
	 * Fields are public and unset until a caller fills them.
	 */
	public class CardAcceptedEventArgs
	{
		public String maskedCardNumber;
		public byte[] cardNumberAlias;
	}

	public class TerminalEnvironment
	{
		public String TerminalId;
		public IPEndPoint ConfigurationServer;
		public IPEndPoint AuthorisationServer;
		public String[] SecondaryTerminalIds;
		/**
		 * These codes are instance finals, not static, so they are read through an instance.
		 */
		public final String LangSwedish = "sv";
		public final String LangEnglish = "en";
		public final String LangPolish = "pl";
		public final String LangNorwegian = "no";
		public final String LangDanish = "da";
		public final String LangFinnish = "fi";
		public final String LangGerman = "de";

		private String languageCode = LangSwedish; // defaults to Swedish

		/**
		 * Get the two-letter language code (ISO639-1) to send to the terminal.
		 * Default is SV for Swedish.
		 * @return The two-letter language code.
		 */
		public String GetLanguageCode() {
			return languageCode;
		}

		/**
		 * Set the two-letter language code (ISO639-1) to send to the terminal.
		 * @param value
		 * Must be precisely 2 characters, as per ISO639-1
		 */
		public void SetLanguageCode(String value) {
			// Only emptiness and length are checked: "en" and "12" pass, while null, "" and "eng"
			// throw IllegalArgumentException and leave the previous code in place.
			if (StringUtils.isNoneEmpty(value) && value.length() == 2) {
				languageCode = value;
			} else {
				throw new IllegalArgumentException("Language code must be a two-letter ISO639-1 value");
			}
		}

		/** Operator (unit) id for the POS, blank by default */
		public String OperatorId = "";

		public TerminalEnvironment()
		{

		}

		/**
		 * Only TerminalId and ConfigurationServer are checked; AuthorisationServer and the
		 * secondary ids may still be unset.
		 */
		public boolean IsComplete()
		{
			return StringUtils.isNoneEmpty(TerminalId) && (ConfigurationServer != null);
		}
	}

	public class TerminalNetworkConnection
	{
		/**
		 * Both fields are public and filled directly by the caller.
		 */
		public IPEndPoint TerminalConnectionDetails;
		public boolean UseKeepAlive = false;
	}

	public class PurchaseTransactionAmounts
	{
		public double PurchaseAmount;
		public double CashbackAmount;
		public Integer MerchantCategoryCode;

		/**
		 * Leaves MerchantCategoryCode null.
		 */
		public PurchaseTransactionAmounts(double purchase)
		{
			PurchaseAmount = purchase;
			CashbackAmount = 0;
		}

		public PurchaseTransactionAmounts(double purchase, double cashback, Integer mcc)
		{
			PurchaseAmount = purchase;
			CashbackAmount = cashback;
			MerchantCategoryCode = mcc;
		}
	}

	/**
	 * Defaults: no tip prompt, SEK, wait for card removal, no XML logging.
	 */
	public class OperatingParameters
	{
		public boolean EnableTip = false; // Prompt for tip/gratuity amounts during purchases
		public CurrencyCodes TransactionCurrency = CurrencyCodes.SEK; // Transaction currency for purchases

		// Wait for the card to be removed after a transaction
		public boolean WaitForCardRemoval = true;

		// Set to 'true' to log the XML messages
		public boolean LogXmlMessages = false;
	}
}

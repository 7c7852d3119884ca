package org.obnelin.nod.client;

public enum Capability {
	C1_COMM_LAN(1),
	C2_COMM_3G(2),
	C3_COMM_EDGE(3),
	C4_COMM_GPRS(4),
	C5_CONTROLLED_ENV(5),
	C6_MOBILE_NFC(6),
	C7_ULTRALIGHT(7),
	C8_PAPER(8),
	C9_MOBILE_BARCODE(9),
	C10_MANNED_POS(10),
	C11_TVM(11),
	C12_DEDICATED(12),
	C13_VALIDATOR(13),
	C14_KEEPALIVE(14),
	C15_LOGICAL_ORDER(15),      //Process NOD commands in specified order
	C16_DESFIRE_APDU(16),
	C17_DESFIRE_APDU_ISOWRAP(17),
	C18_SCREEN1(18),            //Reader has screen 1
	C19_SCREEN2(19),            //Reader has screen 2
	C20_SCREEN3(20),            //Reader has screen 3
	C21_WAV(21),
	C22_LED_RED(22),
	C23_LED_GREEN(23),
	C24_LED_YELLOW(24),
	C25_PARALLEL_EXECUTION(25),  //Commands in NOD taskList may be executed in parallel
	C26_BUZZER(26),
	C27_MESSAGE(27),
	@Deprecated
	C28_DESFIRECONTENTS(28),
	C29_DEBUG(29),
	C30_IMAGECONTENTS(30),
	C31_INSPECTMEDIUM(31),
	C32_INDEPENDENTIMAGE(32),
	C33_RAWIMAGE(33),
	C34_DESFIRE_APDU_CLIENT_AF(34),
	C35_DESFIRE_BLACKLIST_CARDID(35);

	/**
	 * Position is the 1-based index of this capability's flag in a capability string.
	 */
	private int position;


	private Capability(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public boolean isCapable(String capabilities) {
		// A string shorter than the position counts as not capable, so short strings may leave
		// trailing capabilities out.
		return capabilities != null && capabilities.length() >= position && capabilities.charAt(position - 1) == '1';
	}

}

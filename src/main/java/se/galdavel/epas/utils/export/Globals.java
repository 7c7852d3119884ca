package se.galdavel.epas.utils.export;

import java.util.concurrent.atomic.AtomicLong;

import se.galdavel.epas.services.ApiDefinitions;

/**
 * Process-wide terminal id and transaction environment shared by every message.
 */
public class Globals {
	private static final Globals sInstance = new Globals();

	/**
	 * Seeded with seconds since 1970, so a restarted process does not begin counting again at 1.
	 */
	private final AtomicLong mTransactionCounter = new AtomicLong(System.currentTimeMillis() / 1000);

	public String mTspId = "";
	public ApiDefinitions.OperatingParameters mTxnEnv = new ApiDefinitions().new OperatingParameters();

	private Globals() {
	}

	public static Globals getInstance() {
		return sInstance;
	}

	public String newTransactionId() {
		// incrementAndGet gives each caller a distinct id, even across threads.
		return String.valueOf(mTransactionCounter.incrementAndGet());
	}
}

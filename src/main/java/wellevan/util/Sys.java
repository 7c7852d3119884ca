/*
 * Wraps the native utility library, which loads at class initialization. It reports the CPU family
 * as one of the CPU_FAMILY codes and sets the CPU frequency. setCpuFreqGov accepts only the
 * frequencies in its switch and ignores the top bit while checking. It then passes the original
 * value, top bit included, to the native setter.
 */
package wellevan.util;

public class Sys {
	
	public static final int CPU_FAMILY_UNKNOWN = -1;
	public static final int CPU_FAMILY_IMX6 = 0;
	public static final int CPU_FAMILY_QCOM = 1;
	public static final int CPU_FAMILY_ALLWINNER = 2;
	public static final int CPU_FAMILY_QCOM_SC20 = 3;
	
	
	/**
	 * The top bit rides on a requested frequency. setCpuFreqGov clears it only for validation.
	 */
	public static final int CPUFREQ_SCALING_MAX_FREQ_MASK       = 0x80000000;
	public static final int CPUFREQ_GOVERNOR_USERSPACE_480000   = 480000;
	public static final int CPUFREQ_GOVERNOR_USERSPACE_600000   = 600000;
	public static final int CPUFREQ_GOVERNOR_USERSPACE_720000   = 720000;
	public static final int CPUFREQ_GOVERNOR_USERSPACE_816000   = 816000;
	public static final int CPUFREQ_GOVERNOR_USERSPACE_1008000  = 1008000;
	public static final int CPUFREQ_GOVERNOR_USERSPACE_1104000  = 1104000;
	public static final int CPUFREQ_GOVERNOR_USERSPACE_1152000  = 1152000;
	/**
	 * These two values are private and missing from the switch, so setCpuFreqGov rejects them.
	 */
	private static final int CPUFREQ_GOVERNOR_USERSPACE_1200000 = 1200000;
	private static final int CPUFREQ_GOVERNOR_USERSPACE_1344000 = 1344000;
	
	static {
		System.loadLibrary("SaioUtil");
	}
	
	public static native int getCpuFamily();
	
	public static int setCpuFreqGov(int nFreq) {
		// For example, 0x80000000 | 816000 masks to 816000, which is accepted, and setCpuFreq then
		// receives the unmasked value.
		int nNomFreq = nFreq & 0x7fffffff;
		switch (nNomFreq) {
			case CPUFREQ_GOVERNOR_USERSPACE_480000:
			case CPUFREQ_GOVERNOR_USERSPACE_600000:
			case CPUFREQ_GOVERNOR_USERSPACE_720000:
			case CPUFREQ_GOVERNOR_USERSPACE_816000:
			case CPUFREQ_GOVERNOR_USERSPACE_1008000:
			case CPUFREQ_GOVERNOR_USERSPACE_1104000:
			case CPUFREQ_GOVERNOR_USERSPACE_1152000:
				return setCpuFreq(nFreq);
			default:
				// Any frequency not listed returns 22 without calling the native setter.
				return 22;
		}
    }
	
	private static native int setCpuFreq(int nFreq); 
}

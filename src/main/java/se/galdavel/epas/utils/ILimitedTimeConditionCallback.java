package se.galdavel.epas.utils;

public interface ILimitedTimeConditionCallback {
	/**
	 * LimitedTimeCondition polls this about every 10 ms until it returns true or the time runs
	 * out.
	 */
	boolean checkCondition();
}

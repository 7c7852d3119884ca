package wellevan;

public interface OnEventListener
{
	/**
	 * PrintHandler ignores nInstance and forwards only nEvent.
	 */
	void onEvent(int nInstance, int nEvent);
}

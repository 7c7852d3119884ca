package se.galdavel.epas.utils.export;

/**
 * Both fields are final; either may be null, and toString prints "(key, value)".
 */
public class Pair<K, V> {
	private final K mKey;
	private final V mValue;

	public Pair(K key, V value) {
		mKey = key;
		mValue = value;
	}

	public K getKey() { return mKey; }

	public V getValue() { return mValue; }

	@Override
	public String toString() {
		return "(" + mKey + ", " + mValue + ")";
	}
}

package no.obsavik.mobile.pos.util;

public class StringHasher {
    // Function to hash a string using a string key
    public static int hashStringByKey(String input, String key) {
        // The result is the sum of the UTF-16 char values, so any reordering of the characters, or
        // moving characters between input and key, gives the same value.
        int hash = 0;

        // Add characters from the input string to the hash
        for (int i = 0; i < input.length(); i++) {
            hash += input.charAt(i);
        }

        // Add characters from the key to the hash
        for (int i = 0; i < key.length(); i++) {
            hash += key.charAt(i);
        }

        // The sum is not negative unless it overflows an int, so the result is normally 0 to
        // 99999, e.g. "ab" with key "c" gives 97+98+99 = 294.
        return hash % 100000;                // Returning as an int of at most 5 digits
    }
}

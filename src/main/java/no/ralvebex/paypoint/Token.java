/*
 * Splits one token string, as cut by PayPointResultEvent.parseTokens, into fixed-position fields.
 * Characters 0 to 3 hold "E1" and the length, then come id at 4, version at 5-6, function at 7-8,
 * origin at 9, scope at 10, type at 11-12 and expiration at 13-18. Strings shorter than 19
 * characters make the constructor throw StringIndexOutOfBoundsException.
 */
package no.ralvebex.paypoint;

public class Token {

	private final String token;

	private final String tokenId;
	private final String tokenVersion;
	private final String tokenFunction;
	private final String tokenOrigin;
	private final String tokenScope;
	private final String tokenType;
	private final String tokenExpiration;
	private final String tokenReference;

	public Token(String token) {
		this.token = token;
		tokenId = token.substring(4, 5);
		tokenVersion = token.substring(5, 7);
		tokenFunction = token.substring(7, 9);
		tokenOrigin = token.substring(9, 10);
		tokenScope = token.substring(10, 11);
		tokenType = token.substring(11, 13);
		tokenExpiration = token.substring(13, 19);
		// An optional reference follows as "C1", a two-digit length and the text, with the length
		// capped at 20; for example, "C105ABCDE" at position 19 gives "ABCDE". Otherwise the
		// reference is empty.
		if ((token.length() > 20) && (token.charAt(19) == 'C') && (token.charAt(20) == '1')) {
			int l = 10 * (token.charAt(21) - '0') + (token.charAt(22) - '0');
			if (l > 20) {
				l = 20;
			}
			tokenReference = token.substring(23, 23 + l);
		} else {
			tokenReference = "";
		}
	}

	public String getToken() {
		return token;
	}

	public String getTokenId() {
		return tokenId;
	}

	public String getTokenVersion() {
		return tokenVersion;
	}

	public String getTokenFunction() {
		return tokenFunction;
	}

	public String getTokenOrigin() {
		return tokenOrigin;
	}

	public String getTokenScope() {
		return tokenScope;
	}

	public String getTokenType() {
		return tokenType;
	}

	public String getTokenExpiration() {
		return tokenExpiration;
	}

	public String getTokenReference() {
		return tokenReference;
	}

	@Override
	public String toString() {
		return "Token{" +
				"token=" + token +
				", tokenId=" + tokenId +
				", tokenVersion=" + tokenVersion +
				", tokenFunction=" + tokenFunction +
				", tokenOrigin=" + tokenOrigin +
				", tokenScope=" + tokenScope +
				", tokenType=" + tokenType +
				", tokenExpiration=" + tokenExpiration +
				", tokenReference=" + tokenReference +
				'}';
	}
}

/*
 * Stand-in for the weibo4android library's AccessToken: the members the app calls.
 */
package weibo4android.http;

public class AccessToken {
	private String token;
	private String tokenSecret;

	public AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	@Override
	public String toString() {
		return "oauth_token=" + token;
	}
}

/*
 * Stand-in for the weibo4android library's RequestToken: the members the app calls,
 * answered by the in-process WeiboServer.
 */
package weibo4android.http;

import java.net.URLEncoder;

import weibo4android.WeiboServer;

public class RequestToken {
	private String token;

	public RequestToken(String token, String tokenSecret) {
		// Ignores tokenSecret; the library's RequestToken keeps it.
		this.token = token;
	}

	public String getAuthorizationURL(String userId, String password) throws Exception {
		return "weibo://oauth/authorize?oauth_token=" + token + "&userId="
				+ URLEncoder.encode(userId, "UTF-8") + "&passwd=" + URLEncoder.encode(password, "UTF-8");
	}

	public AccessToken getAccessToken(String verifier) {
		String[] at = WeiboServer.accessToken(token, verifier);
		return new AccessToken(at[0], at[1]);
	}
}

/*
 * Stand-in for the weibo4android library's Weibo client: only the members the app calls,
 * answered by the in-process WeiboServer.
 */
package weibo4android;

import java.util.UUID;

import weibo4android.http.HttpClient;
import weibo4android.http.RequestToken;

/**
 * Forwards account calls to WeiboServer; request tokens are random UUIDs made locally, unlike the
 * library, which fetches them over HTTP.
 */
public class Weibo {
	public static final String CONSUMER_KEY = "brimelin";
	public static final String CONSUMER_SECRET = "brimelin-secret";
	public HttpClient http = new HttpClient();
	private String token;
	private String tokenSecret;

	public RequestToken getOAuthRequestToken() {
		return new RequestToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public User verifyCredentials() {
		return WeiboServer.user(token, tokenSecret);
	}

	public boolean existsFriendship(String userId, String friendId) {
		return WeiboServer.follows(userId, friendId);
	}

	public void createFriendshipByUserid(String friendId) {
		WeiboServer.follow(verifyCredentials(), friendId);
	}

	public void updateStatus(String status) {
		WeiboServer.post(verifyCredentials(), status);
	}
}

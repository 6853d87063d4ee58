/*
 * Stand-in: the Weibo service behind the weibo4android library, run in-process.
 * Accounts are registered at their first login; tokens are computed from what they carry.
 */
package weibo4android;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;

public final class WeiboServer {
	private static final HashMap<String, String> passwords = new HashMap<String, String>();
	private static final HashMap<String, String> authorized = new HashMap<String, String>();
	private static final HashSet<String> friendships = new HashSet<String>();

	/** Checks name and password for a request token; answers the verifier. */
	public static synchronized String authorize(String requestToken, String name, String password) {
		String known = passwords.get(name);
		if (known != null && !known.equals(password))
			throw new IllegalStateException("403: wrong password for " + name);
		passwords.put(name, password);
		authorized.put(requestToken, name);
		return verifier(requestToken, name);
	}

	/** Exchanges an authorized request token and its verifier for an access token. */
	public static synchronized String[] accessToken(String requestToken, String verifier) {
		String name = authorized.remove(requestToken);
		if (name == null || !verifier(requestToken, name).equals(verifier))
			throw new IllegalStateException("401: request token not authorized");
		String token = hex(name);
		return new String[] { token, sign(token) };
	}

	/** The user an access token stands for. */
	public static User user(String token, String tokenSecret) {
		if (token == null || !sign(token).equals(tokenSecret))
			throw new IllegalStateException("401: invalid access token");
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < token.length(); i += 4)
			name.append((char) Integer.parseInt(token.substring(i, i + 4), 16));
		return new User(name.toString().hashCode() & 0x7fffffffL, name.toString());
	}

	public static synchronized boolean follows(String userId, String friendId) {
		return friendships.contains(userId + ">" + friendId);
	}

	public static synchronized void follow(User user, String friendId) {
		friendships.add(user.getId() + ">" + friendId);
		Log.i("Weibo", user.getName() + " follows " + friendId);
	}

	public static void post(User user, String status) {
		Log.i("Weibo", user.getName() + ": " + status);
	}

	private static String verifier(String requestToken, String name) {
		return Integer.toHexString((requestToken + name).hashCode());
	}

	private static String sign(String token) {
		return Integer.toHexString((token + Weibo.CONSUMER_SECRET).hashCode());
	}

	private static String hex(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			sb.append(String.format("%04x", (int) c));
		return sb.toString();
	}
}

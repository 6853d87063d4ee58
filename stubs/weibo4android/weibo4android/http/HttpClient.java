/*
 * Stand-in for the weibo4android library's HTTP client: get() of an authorization URL
 * is answered by the in-process WeiboServer.
 */
package weibo4android.http;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

import weibo4android.WeiboServer;

public class HttpClient {

	public Response get(String url) throws Exception {
		// Makes no request, unlike the library's HTTP GET.
		HashMap<String, String> params = new HashMap<String, String>();
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			int eq = pair.indexOf('=');
			params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		JSONObject json = new JSONObject();
		json.put("oauth_verifier", WeiboServer.authorize(params.get("oauth_token"),
				params.get("userId"), params.get("passwd")));
		return new Response(json.toString());
	}
}

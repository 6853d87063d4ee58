/*
 * Stand-in for the weibo4android library's HTTP response: the body as JSON.
 */
package weibo4android.http;

import org.json.JSONObject;

public class Response {
	private String body;

	Response(String body) {
		this.body = body;
	}

	public JSONObject asJSONObject() throws Exception {
		return new JSONObject(body);
	}
}

/*
 * Stand-in for the weibo4android library's User: the members the app calls.
 */
package weibo4android;

public class User {
	private long id;
	private String name;

	User(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

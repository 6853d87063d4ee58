/*
 * Holds one auto-forward address string with a plain getter and setter.
 */
package brimelin.ml.domain;

/**
 *自动转发网址对象
 */
public class AutoForward {
	private String autoForward;

	public String getAutoForward() {
		return autoForward;
	}

	public void setAutoForward(String autoForward) {
		this.autoForward = autoForward;
	}
}

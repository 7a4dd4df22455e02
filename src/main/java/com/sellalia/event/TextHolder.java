/*
 * Wraps a string and returns an empty string in place of null.
 */
package com.sellalia.event;

public class TextHolder {
	private String text;

	public TextHolder(String text) {
		this.text = text;
	}

	public String getText() {
		return text == null ? "" : text;
	}

}

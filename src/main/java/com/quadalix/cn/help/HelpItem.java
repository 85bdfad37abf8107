/*
 * An immutable pair of a help entry's title and content, both set once in the constructor.
 */
package com.quadalix.cn.help;

public class HelpItem {

	private String title;
	private String content;

	public HelpItem(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}

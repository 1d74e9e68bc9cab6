/*
 * Model element carrying a fixed text, used as an operation's description.
 */
package ch.e2e.builder.compiler.uml;

public class Comment extends UmlElement {

	private final String text;

	public Comment(String text, Helpers helpers) {
		super(helpers);
		this.text = text;
	}

	public String getText() {
		return text;
	}
}

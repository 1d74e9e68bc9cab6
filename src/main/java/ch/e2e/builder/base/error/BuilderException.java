/*
 * Checked error of the builder; its nested adapter makes JAXB write it as its message text and
 * read it back as a new exception carrying only that message.
 */
package ch.e2e.builder.base.error;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * An error of the builder. In XML it is written as its message.
 */
@XmlJavaTypeAdapter(BuilderException.MessageAdapter.class)
public class BuilderException extends Exception {

	public BuilderException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString, for example "java.io.IOException: disk full", and
	 * that is what the adapter writes.
	 */
	public BuilderException(Exception cause) {
		super(cause);
	}

	public static class MessageAdapter extends XmlAdapter<String, BuilderException> {

		@Override
		public BuilderException unmarshal(String message) {
			return new BuilderException(message);
		}

		@Override
		public String marshal(BuilderException exception) {
			return exception.getMessage();
		}
	}
}

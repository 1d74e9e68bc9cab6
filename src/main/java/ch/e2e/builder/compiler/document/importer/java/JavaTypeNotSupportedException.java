/*
 * Signals a Java type that the importer can't map to the model.
 */
package ch.e2e.builder.compiler.document.importer.java;

public class JavaTypeNotSupportedException extends Exception {

	public JavaTypeNotSupportedException(String message) {
		super(message);
	}
}

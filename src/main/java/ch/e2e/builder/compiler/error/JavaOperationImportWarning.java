package ch.e2e.builder.compiler.error;

import ch.e2e.builder.base.error.BuilderException;

/**
 * Warns that an operation of a Java class was not imported.
 */
public class JavaOperationImportWarning extends BuilderException {

	/**
	 * The method text is used as given, for example "The operation foo was not imported: ...".
	 */
	public JavaOperationImportWarning(String method) {
		super("The operation " + method + " was not imported: a parameter or return type is not supported");
	}
}

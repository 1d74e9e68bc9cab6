/*
 * Package-private logger named after the importer package, shared by its classes.
 */
package ch.e2e.builder.compiler.document.importer.java;

import java.util.logging.Logger;

public class Logging {

	static final Logger logger = Logger.getLogger(Logging.class.getPackage().getName());
}

/*
 * Logs the builder's warnings and errors through one shared instance and a logger named after the
 * class.
 */
package ch.e2e.builder.base.error;

import java.util.logging.Logger;

/**
 * Reports the warnings and errors of the builder through java.util.logging.
 */
public class XSLTErrorHandler {

	private static final XSLTErrorHandler INSTANCE = new XSLTErrorHandler();

	private static final Logger logger = Logger.getLogger(XSLTErrorHandler.class.getName());

	public static XSLTErrorHandler getInstance() {
		return INSTANCE;
	}

	public void warning(Exception warning) {
		// Only the message is logged; the stack trace is dropped.
		logger.warning(warning.getMessage());
	}

	public void error(Exception error) {
		logger.severe(error.getMessage());
	}
}

/*
 * Imports a Java interface as a callback class. The attribute and constant searches do nothing,
 * and the operation search turns each public method the interface itself declares into an
 * operation. A method with an unsupported type is skipped with a warning.
 */
package ch.e2e.builder.compiler.document.importer.java;

import ch.e2e.builder.base.error.XSLTErrorHandler;
import ch.e2e.builder.compiler.error.JavaOperationImportWarning;
import ch.e2e.builder.compiler.uml.Helpers;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A Java interface that the model implements as a callback. It has no attributes; every public
 * method of the interface is an operation.
 */
public class JavaCallback extends JavaClass {

	public JavaCallback(Class<?> clazz, Helpers helpers) {
		super(clazz, helpers.getStereotypeFactory().getStereotype("JavaCallback"), helpers);
	}

	@Override
	protected void findAttributes(Class<?> clazz, ImportClassLoader classLoader) {
	}

	@Override
	protected void findConstants(Class<?> clazz, ImportClassLoader classLoader) {
	}

	@Override
	protected void findOperations(Class<?> clazz, ImportClassLoader classLoader) throws UserAbortedClassSearchException {
		try {
			// getDeclaredMethods leaves out methods inherited from superinterfaces.
			for (Method method : clazz.getDeclaredMethods()) {
				if (Modifier.isPublic(method.getModifiers())) {
					try {
						addOperation(new Operation(method, getName(), classLoader, getHelpers()));
					} catch (JavaTypeNotSupportedException e) {
						// Only this method is skipped; the loop goes on with the next one.
						XSLTErrorHandler.getInstance().warning(new JavaOperationImportWarning(method.toString()));

						Logging.logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
					}
				}
			}
		} catch (NoClassDefFoundError e) {
			// NoClassDefFoundError ends the loop but keeps the operations added so far. If the
			// loader holds an abort exception, the search is stopped by rethrowing it instead of
			// logging.
			if (classLoader.getAbortException() != null) {
				throw classLoader.getAbortException();
			}

			Logging.logger.warning("Could not load one or more parameter class of a operation in class '"
					+ getFullName() + "'.");
		}
	}
}

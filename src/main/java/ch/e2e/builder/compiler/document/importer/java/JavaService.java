/*
 * Imports a Java class as a callback service; it differs from the base import in that it imports
 * no attributes and replaces how operations are found. The base initialize sets the
 * public-default-constructor flag before it calls findOperations, and this override reads that
 * flag. When the flag is false, no operations are imported at all. When it is true, public
 * initialize methods whose single parameter is a Java callback type are imported, as are public
 * static methods.
 */
package ch.e2e.builder.compiler.document.importer.java;

import ch.e2e.builder.base.error.XSLTErrorHandler;
import ch.e2e.builder.compiler.uml.Helpers;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class JavaService extends JavaClass {

	public JavaService(Class clazz, Helpers helpers) {
		super(clazz, helpers.getStereotypeFactory().getStereotype("JavaCallbackService"), helpers);
	}

	/**
	 * Left empty so that a service never gets attributes, even if it has getter and setter pairs.
	 */
	@Override
	protected void findAttributes(Class clazz, ImportClassLoader classLoader) throws UserAbortedClassSearchException {
	}

	@Override
	protected void findOperations(Class clazz, ImportClassLoader classLoader) throws UserAbortedClassSearchException {
		try {
			Method[] methods = clazz.getDeclaredMethods();

			// Both kinds of operation, static ones included, are imported only under this check; a
			// class without a public default constructor ends up with no operations.
			if (hasPublicDefaultConstructor()) {
				for (Method method : methods) {

					// An initialize method matching these conditions is taken by this branch even
					// when it is also static, so it is added only once.
					if (Modifier.isPublic(method.getModifiers()) && method.getName().equals("initialize") && method.getParameterTypes().length == 1 && TypeInfo.isJavaCallback(method.getParameterTypes()[0])) {
						try {
							Operation op = new Operation(method, getName(), classLoader,  getHelpers());
							addOperation(op);
						} catch (JavaTypeNotSupportedException e) {
							// Reported as an error, not the warning that the base class issues;
							// the method is then skipped and the loop goes on.
							XSLTErrorHandler.getInstance().error(e);

							Logging.logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
						}
					} else if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())) {
						try {
							Operation op = new Operation(method, getName(), classLoader,  getHelpers());
							addOperation(op);
						} catch (JavaTypeNotSupportedException e) {
							XSLTErrorHandler.getInstance().error(e);

							Logging.logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
						}
					}
				}
			}
		} catch (NoClassDefFoundError e) {
			// A stored abort from the class loader outranks the missing class and is rethrown.
			// Without one, the service keeps the operations added so far.
			if (classLoader.getAbortException() != null) {
				throw classLoader.getAbortException();
			}

			Logging.logger.warning("Could not load one or more parameter class of a operation in class '"
					+ getFullName() + "'.");
		}
		catch (Throwable e) {
			Logging.logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
			e.printStackTrace();
		}
	}
}

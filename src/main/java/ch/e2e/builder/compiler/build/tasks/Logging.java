/*
 * Logger named after the build tasks package, shared by its classes.
 */
package ch.e2e.builder.compiler.build.tasks;

import java.util.logging.Logger;

public class Logging {

    public static final Logger logger = Logger.getLogger(Logging.class.getPackage().getName());
}

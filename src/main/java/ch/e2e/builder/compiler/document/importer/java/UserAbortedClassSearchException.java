package ch.e2e.builder.compiler.document.importer.java;

/**
 * Thrown when the user aborts the search for a class's jar file.
 */
public class UserAbortedClassSearchException extends ClassNotFoundException {
}

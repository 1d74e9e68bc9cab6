package ch.e2e.builder.compiler.document.importer.java;

/**
 * Finds the jar file of a class that no registered jar holds. While one is set, the classes whose
 * search needed it are listed as ignored.
 */
public interface JarfileFinder {
}

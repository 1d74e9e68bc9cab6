package ch.e2e.builder.compiler.document.importer.java;

/**
 * Marks an imported element that its parent names by a key.
 */
public interface Completable {
}

/*
 * Gives the key under which a parent names one of its imported children.
 */
package ch.e2e.builder.compiler.document.importer.java;

public interface ElementParent {

	String getKey(Completable child);
}

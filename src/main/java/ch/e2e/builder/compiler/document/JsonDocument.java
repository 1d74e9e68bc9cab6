package ch.e2e.builder.compiler.document;

/**
 * A document that a source provides.
 */
public interface JsonDocument {
}

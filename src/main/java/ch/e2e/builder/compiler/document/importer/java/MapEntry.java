package ch.e2e.builder.compiler.document.importer.java;

/**
 * The key and value types of a map entry class.
 */
public class MapEntry {

	/**
	 * Raw Java classes as given; nothing here maps them to model types.
	 */
	private final Class<?> key;

	private final Class<?> value;

	public MapEntry(Class<?> key, Class<?> value) {
		this.key = key;
		this.value = value;
	}

	public Class<?> getKey() {
		return key;
	}

	public Class<?> getValue() {
		return value;
	}
}

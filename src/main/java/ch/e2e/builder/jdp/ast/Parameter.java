package ch.e2e.builder.jdp.ast;

/**
 * A formal parameter: its name and its type as written in the source.
 */
public class Parameter {

	private final String name;

	private final String type;

	/**
	 * The type is the source text of the type, not a resolved class name.
	 */
	public Parameter(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}

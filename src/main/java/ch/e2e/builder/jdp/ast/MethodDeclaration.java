package ch.e2e.builder.jdp.ast;

import java.util.List;

/**
 * A method declaration read from Java source: its name, the description of its javadoc and its
 * formal parameters.
 */
public class MethodDeclaration {

	private final String name;

	private final String description;

	private final List<Parameter> parameters;

	/**
	 * The description is null when the method has no javadoc. The parameter list is kept as given.
	 */
	public MethodDeclaration(String name, String description, List<Parameter> parameters) {
		this.name = name;
		this.description = description;
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}
}

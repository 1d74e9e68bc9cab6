/*
 * A named operation parameter whose type is a model class and whose direction marks it as an input
 * or as the return value. The type and direction are fixed at construction.
 */
package ch.e2e.builder.compiler.uml;

public class BridgeParameter extends UmlElement {

	private final BridgeClass type;

	private final Direction direction;

	public BridgeParameter(String name, BridgeClass type, Direction direction, Helpers helpers) {
		super(helpers);
		setName(name);
		this.type = type;
		this.direction = direction;
	}

	public BridgeClass getType() {
		return type;
	}

	public Direction getDirection() {
		return direction;
	}
}

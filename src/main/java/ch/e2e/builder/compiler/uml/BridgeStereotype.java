/*
 * A named stereotype. Helpers creates one per name and shares it.
 */
package ch.e2e.builder.compiler.uml;

public class BridgeStereotype extends UmlElement {

	public BridgeStereotype(String name, Helpers helpers) {
		super(helpers);
		setName(name);
	}
}

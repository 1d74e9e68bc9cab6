/*
 * Links a specific model class to its general class. BridgeClass.addGeneral stores the link
 * without making it an owned element.
 */
package ch.e2e.builder.compiler.uml;

public class Generalization extends UmlElement {

	private final BridgeClass general;

	private final BridgeClass specific;

	public Generalization(BridgeClass general, BridgeClass specific, Helpers helpers) {
		super(helpers);
		this.general = general;
		this.specific = specific;
	}

	public BridgeClass getGeneral() {
		return general;
	}

	public BridgeClass getSpecific() {
		return specific;
	}
}

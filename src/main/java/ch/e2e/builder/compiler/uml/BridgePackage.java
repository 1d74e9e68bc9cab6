/*
 * A model package with a fixed stereotype, an optional parent and a module name. Packages form a
 * tree through setOwningPackage.
 */
package ch.e2e.builder.compiler.uml;

public class BridgePackage extends UmlElement {

	private final BridgeStereotype stereotype;

	private BridgePackage owningPackage;

	private String module;

	public BridgePackage(String name, BridgeStereotype stereotype, Helpers helpers) {
		super(helpers);
		setName(name);
		this.stereotype = stereotype;
	}

	public BridgeStereotype getStereotype() {
		return stereotype;
	}

	public BridgePackage getOwningPackage() {
		return owningPackage;
	}

	/**
	 * Adds this package to the parent's owned elements. PackagesFactory calls it only when a
	 * package is first created, so each parent lists each child once.
	 */
	public void setOwningPackage(BridgePackage owningPackage) {
		this.owningPackage = owningPackage;
		owningPackage.getAllChildren().add(this);
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
}

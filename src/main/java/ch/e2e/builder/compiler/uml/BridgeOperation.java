/*
 * Stores an operation's parameters directly as its owned elements, so getParameters and
 * getAllChildren return the same list. The return parameter is found by scanning for the RETURN
 * direction. The description, static flag and visibility are plain settable fields.
 */
package ch.e2e.builder.compiler.uml;

import java.util.ArrayList;
import java.util.List;

/**
 * An operation of the model. Its parameters, the return parameter among them, are its owned
 * elements.
 */
public class BridgeOperation extends UmlElement {

	private Comment description;

	private boolean isStatic;

	private String visibility;

	public BridgeOperation(String name, Comment description, Helpers helpers) {
		super(helpers);
		setName(name);
		this.description = description;
	}

	/**
	 * Returns the live owned-element list, so changing it changes the operation.
	 */
	public List<UmlElement> getParameters() {
		return getAllChildren();
	}

	public void addParameter(BridgeParameter parameter) {
		getAllChildren().add(parameter);
	}

	/**
	 * Copies the given parameters, in order, into the existing list in place of the old ones; the
	 * argument itself is not kept.
	 */
	public void setParameters(ArrayList<UmlElement> parameters) {
		getAllChildren().clear();
		getAllChildren().addAll(parameters);
	}

	/**
	 * Returns the first parameter with the RETURN direction, or null when there is none. Every
	 * owned element must be a BridgeParameter, otherwise the cast throws ClassCastException.
	 */
	public BridgeParameter getReturnType() {
		for (UmlElement parameter : getParameters()) {
			if (((BridgeParameter) parameter).getDirection() == Direction.RETURN) {
				return (BridgeParameter) parameter;
			}
		}
		return null;
	}

	public boolean isStatic() {
		return isStatic;
	}

	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public Comment getDescription() {
		return description;
	}

	public void setDescription(Comment description) {
		this.description = description;
	}
}

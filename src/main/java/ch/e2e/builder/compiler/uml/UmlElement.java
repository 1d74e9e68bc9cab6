package ch.e2e.builder.compiler.uml;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of all model elements: a name, the helpers of the model and the owned elements.
 */
public class UmlElement {

	private String name;

	private final Helpers helpers;

	/**
	 * The owned elements. Subclasses add to this list directly through getAllChildren, which
	 * returns the live list.
	 */
	private final List<UmlElement> children = new ArrayList<UmlElement>();

	public UmlElement(Helpers helpers) {
		this.helpers = helpers;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Helpers getHelpers() {
		return helpers;
	}

	public List<UmlElement> getAllChildren() {
		return children;
	}

	/**
	 * Returns the first position of the child, or -1 when it is not owned. None of these classes
	 * override equals, so this compares identity.
	 */
	public int getIndexOfChild(Object child) {
		return getAllChildren().indexOf(child);
	}
}

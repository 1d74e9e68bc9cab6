/*
 * Keeps two views of a model class's members in step: the typed attribute and operation lists, and
 * the owned-element list inherited from UmlElement. Both addAttribute and addOperation append to
 * that owned-element list. Setting the owning package also lists the class among that package's
 * owned elements. Generalizations stay outside the owned elements, and property values are a plain
 * name-to-value map.
 */
package ch.e2e.builder.compiler.uml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class of the model: its stereotype, package, properties, attributes, operations and
 * generalizations. Attributes and operations are owned elements, in the order they were added.
 */
public class BridgeClass extends UmlElement {

	/**
	 * Fixed at construction. Base types created by ElementHelper get the shared BaseType
	 * stereotype.
	 */
	private final BridgeStereotype stereotype;

	private boolean isAbstract;

	private BridgePackage owningPackage;

	/**
	 * Looking up a name that was never set gives null. Setting a name again replaces its value.
	 */
	private final Map<String, String> propertyValues = new HashMap<String, String>();

	private final List<UmlElement> attributes = new ArrayList<UmlElement>();

	private final List<BridgeOperation> operations = new ArrayList<BridgeOperation>();

	private final List<Generalization> generals = new ArrayList<Generalization>();

	public BridgeClass(BridgeStereotype stereotype, Helpers helpers) {
		super(helpers);
		this.stereotype = stereotype;
	}

	public BridgeStereotype getStereotype() {
		return stereotype;
	}

	public boolean isAbstract() {
		return isAbstract;
	}

	public void setAbstract(boolean isAbstract) {
		this.isAbstract = isAbstract;
	}

	public String getPropertyValue(String name) {
		return propertyValues.get(name);
	}

	/**
	 * Stores or replaces the value in the map and does nothing else.
	 */
	public void setPropertyValueQuietly(String name, String value) {
		propertyValues.put(name, value);
	}

	public BridgePackage getOwningPackage() {
		return owningPackage;
	}

	/**
	 * Appends this class to the package's owned elements, so call it once per class; a second call
	 * with the same package lists the class twice. A null package throws NullPointerException.
	 */
	public void setOwningPackage(BridgePackage owningPackage) {
		this.owningPackage = owningPackage;
		owningPackage.getAllChildren().add(this);
	}

	public List<UmlElement> getAttributes() {
		return attributes;
	}

	/**
	 * Appends to both lists. Example: after one operation and then one attribute, the attribute
	 * has index 0 among attributes but index 1 among all owned elements.
	 */
	public void addAttribute(UmlElement attribute) {
		attributes.add(attribute);
		getAllChildren().add(attribute);
	}

	public List<BridgeOperation> getOperations() {
		return operations;
	}

	/**
	 * Also appended to the owned elements, after every attribute and operation added before it.
	 */
	public void addOperation(BridgeOperation operation) {
		operations.add(operation);
		getAllChildren().add(operation);
	}

	public List<Generalization> getGenerals() {
		return generals;
	}

	/**
	 * Unlike attributes and operations, a generalization does not become an owned element.
	 */
	public void addGeneral(Generalization generalization) {
		generals.add(generalization);
	}

	/**
	 * Matches by name alone, so overloads count as one definition. An operation with a null name
	 * throws here.
	 */
	protected boolean containsOperationDefinition(String name) {
		return operations.stream().anyMatch(operation -> operation.getName().equals(name));
	}
}

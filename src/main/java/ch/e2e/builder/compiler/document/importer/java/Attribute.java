package ch.e2e.builder.compiler.document.importer.java;

import ch.e2e.builder.compiler.uml.BridgeClass;
import ch.e2e.builder.compiler.uml.Helpers;
import ch.e2e.builder.compiler.uml.UmlElement;

/**
 * An attribute of an imported class, read through the getter "getterPrefix + Name".
 */
public class Attribute extends UmlElement implements Completable {

	private final TypeInfo typeInfo;

	private final JavaClass owner;

	private String getterPrefix;

	public Attribute(String name, TypeInfo typeInfo, JavaClass owner, Helpers helpers) {
		// The getter is "get" plus the name; with the other constructor, prefix "is" and name
		// "active" read through isActive.
		this(name, typeInfo, "get", owner, helpers);
	}

	public Attribute(String name, TypeInfo typeInfo, String getterPrefix, JavaClass owner, Helpers helpers) {
		super(helpers);
		setName(name);
		this.typeInfo = typeInfo;
		this.getterPrefix = getterPrefix;
		this.owner = owner;
	}

	/**
	 * Returns the type, <code>null</code> when the Java type is not supported.
	 */
	public BridgeClass getType() {
		// A null typeInfo marks an unsupported Java type; Parameter, by contrast, needs one.
		return typeInfo == null ? null : typeInfo.getBridgeType();
	}

	public TypeInfo getTypeInfo() {
		return typeInfo;
	}

	public JavaClass getOwner() {
		return owner;
	}

	public String getGetterPrefix() {
		return getterPrefix;
	}

	public void setGetterPrefix(String getterPrefix) {
		this.getterPrefix = getterPrefix;
	}
}

package ch.e2e.builder.compiler.document.importer.java;

import ch.e2e.builder.compiler.uml.BridgeParameter;
import ch.e2e.builder.compiler.uml.Direction;
import ch.e2e.builder.compiler.uml.Helpers;

/**
 * A parameter of an imported operation, with the Java type it was imported from.
 */
public class Parameter extends BridgeParameter implements Completable {

	private final TypeInfo typeInfo;

	private final Operation operation;

	public Parameter(String name, TypeInfo typeInfo, Direction direction, Operation operation, Helpers helpers) {
		// typeInfo must not be null here, unlike in Attribute.
		super(name, typeInfo.getBridgeType(), direction, helpers);
		this.typeInfo = typeInfo;
		this.operation = operation;
	}

	public Operation getOperation() {
		return operation;
	}

	public TypeInfo getTypeInfo() {
		return typeInfo;
	}

	public Class<?> getJavaClass() {
		return typeInfo.getJavaType();
	}

	/**
	 * Returns true for a Java primitive or an array of one, which no class loader can load.
	 */
	public boolean isPrimitive() {
		Class<?> type = getJavaClass();
		// Strips every array level: int[][] ends at int.
		while (type.isArray()) {
			type = type.getComponentType();
		}
		return type.isPrimitive();
	}

	/**
	 * Returns the Java type name, an array as "a.b.C[]".
	 */
	public String getNativeType() {
		Class<?> type = getJavaClass();
		String dimensions = "";
		// Class.getName writes arrays as "[I"; this loop gives "int[][]" for int[][] and
		// "java.lang.String[]" for String[].
		while (type.isArray()) {
			dimensions += "[]";
			type = type.getComponentType();
		}
		return type.getName() + dimensions;
	}
}

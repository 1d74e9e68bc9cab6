/*
 * Parameter directions; BridgeOperation.getReturnType looks for RETURN.
 */
package ch.e2e.builder.compiler.uml;

public enum Direction {
	IN, RETURN
}

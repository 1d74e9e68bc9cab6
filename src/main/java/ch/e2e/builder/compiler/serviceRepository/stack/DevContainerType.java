/*
 * Kinds of dev stack container, read from each container's type element.
 */
package ch.e2e.builder.compiler.serviceRepository.stack;

public enum DevContainerType {
    XUML, ANGULAR
}

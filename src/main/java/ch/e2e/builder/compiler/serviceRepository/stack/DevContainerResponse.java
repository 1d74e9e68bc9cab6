/*
 * Binds one container entry of a dev stack answer. JAXB fills the host name, port and container
 * kind from the elements of the same names.
 */
package ch.e2e.builder.compiler.serviceRepository.stack;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A container of a dev stack and where it answers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DevContainerResponse {

    private String hostname;
    /**
     * Primitive, so a container answer without a port reads as 0.
     */
    private int port;
    private DevContainerType type;

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public DevContainerType getType() {
        return type;
    }
}

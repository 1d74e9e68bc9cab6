/*
 * Binds a dev stack answer: its id, which is later used to read or delete it, and its containers.
 * Each repeated container element becomes one entry, in document order.
 */
package ch.e2e.builder.compiler.serviceRepository.stack;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A dev stack of the service repository.
 */
@XmlRootElement(name = "devStack")
@XmlAccessorType(XmlAccessType.FIELD)
public class DevStackResponse {

    /**
     * DevStackRemover reads this id for the delete request.
     */
    private String id;

    @XmlElement(name = "container")
    private List<DevContainerResponse> containers = new ArrayList<>();

    public String getId() {
        return id;
    }

    public List<DevContainerResponse> getContainers() {
        return containers;
    }
}

package ch.e2e.builder.compiler.serviceRepository.stack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * What a new dev stack is created with: the xUML ports, the environment of all its containers and
 * the environments of the xUML and the Angular containers.
 */
@XmlRootElement(name = "devStackOptions")
@XmlAccessorType(XmlAccessType.FIELD)
public class DevStackOptions {

    /**
     * Each port is written as its own xumlPort element.
     */
    @XmlElement(name = "xumlPort")
    private List<Integer> xumlPorts = new ArrayList<>();
    private Map<String, String> env = new HashMap<>();
    private Map<String, String> xumlEnv = new HashMap<>();
    private Map<String, String> angularEnv = new HashMap<>();

    /**
     * Replaces the list with the given instance. The env methods below merge instead.
     */
    public DevStackOptions setXumlPorts(List<Integer> xumlPorts) {
        this.xumlPorts = xumlPorts;
        return this;
    }

    /**
     * A name that is set twice keeps the last value.
     */
    public DevStackOptions env(String name, String value) {
        env.put(name, value);
        return this;
    }

    /**
     * Merges into the current entries; a later call overwrites names that are already set.
     */
    public DevStackOptions xumlEnv(Map<String, String> xumlEnv) {
        this.xumlEnv.putAll(xumlEnv);
        return this;
    }

    public DevStackOptions angularEnv(Map<String, String> angularEnv) {
        this.angularEnv.putAll(angularEnv);
        return this;
    }
}

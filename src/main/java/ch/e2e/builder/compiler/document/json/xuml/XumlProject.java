/*
 * Holds the project file's settings as bound by JAXB through field access: the project and profile
 * ids and two ports. The class itself never assigns a field, so only the getters expose them.
 */
package ch.e2e.builder.compiler.document.json.xuml;

import ch.e2e.builder.compiler.document.JsonDocument;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The project file, project.xml.
 */
@XmlRootElement(name = "project")
@XmlAccessorType(XmlAccessType.FIELD)
public class XumlProject implements JsonDocument {

    private String projectId;
    private String profileId;
    /**
     * Boxed, so a port that the file leaves out stays null instead of reading as 0.
     */
    private Integer servicePort;
    private Integer controlPort;

    public String getProjectId() {
        return projectId;
    }

    public String getProfileId() {
        return profileId;
    }

    public Integer getServicePort() {
        return servicePort;
    }

    public Integer getControlPort() {
        return controlPort;
    }
}

/*
 * Binds the root components element of an API's components file to the list of its component
 * children, in document order.
 */
package ch.e2e.builder.compiler.document.json.xuml.component;

import ch.e2e.builder.compiler.document.JsonDocument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The components file of an API, api/NAME/NAME.components.xml.
 */
@XmlRootElement(name = "components")
@XmlAccessorType(XmlAccessType.FIELD)
public class XumlComponents implements JsonDocument {

    /**
     * No XmlElement annotation is present, so JAXB matches the repeated child elements by this
     * field's name. Renaming the field changes which elements are read.
     */
    private List<XumlComponent> component = new ArrayList<>();

    public List<XumlComponent> getComponent() {
        return component;
    }
}

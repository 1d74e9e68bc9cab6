/*
 * Binds one component element of a components file and keeps only the stereotypes applied to it,
 * in document order.
 */
package ch.e2e.builder.compiler.document.json.xuml.component;

import ch.e2e.builder.compiler.document.json.xuml.XumlAppliedStereotype;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class XumlComponent {

    /**
     * Each appliedStereotype child element adds one entry. The list starts empty, so a component
     * with no stereotypes gives an empty list.
     */
    @XmlElement(name = "appliedStereotype")
    private List<XumlAppliedStereotype> appliedStereotypes = new ArrayList<>();

    public List<XumlAppliedStereotype> getAppliedStereotypes() {
        return appliedStereotypes;
    }
}

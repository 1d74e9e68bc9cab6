package ch.e2e.builder.compiler.document.json.xuml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A stereotype applied to a component, with its tag values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class XumlAppliedStereotype {

    @XmlAttribute
    private String stereotype;

    @XmlElement(name = "tag")
    private List<Tag> tags = new ArrayList<>();

    public String getStereotype() {
        return stereotype;
    }

    /**
     * Returns the value of the tag, the default value when the tag is not set.
     */
    public Object getSimpleTagValue(String tag, Object defaultValue) {
        // The first tag with the name wins. A tag that is present but has no value attribute
        // yields null, not the default. The tag name must not be null.
        return tags.stream()
                .filter(candidate -> tag.equals(candidate.name))
                .map(candidate -> (Object) candidate.value)
                .findFirst()
                .orElse(defaultValue);
    }

    /**
     * Maps one tag element, whose name and value are XML attributes.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Tag {

        @XmlAttribute
        private String name;

        @XmlAttribute
        private String value;
    }
}

// Stand-in for the GrML model classes: a named attribute holding text and nested attributes.
package org.belvinia.model;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlMixed;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "attribute")
@XmlAccessorType(XmlAccessType.FIELD)
public class Attribute {

    @XmlAttribute
    protected String name;

    /** Strings and nested Attributes, in document order. */
    @XmlMixed
    @XmlElementRef(type = Attribute.class)
    protected List<Object> content = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Object> getContent() {
        return content;
    }
}

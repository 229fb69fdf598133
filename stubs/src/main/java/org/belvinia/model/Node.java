// Stand-in for the GrML model classes: a node (place, transition, state) and its attributes.
package org.belvinia.model;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Node {

    @XmlAttribute
    protected BigInteger id;

    @XmlAttribute
    protected String nodeType;

    @XmlElement(name = "attribute", type = Attribute.class)
    protected List<Object> nodeContent = new ArrayList<>();

    public BigInteger getId() {
        return id;
    }

    public void setId(BigInteger id) {
        this.id = id;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public List<Object> getNodeContent() {
        return nodeContent;
    }
}

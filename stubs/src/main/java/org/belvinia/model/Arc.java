// Stand-in for the GrML model classes: an arc between two nodes and its attributes.
package org.belvinia.model;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Arc {

    @XmlAttribute
    protected BigInteger id;

    @XmlAttribute
    protected String arcType;

    @XmlAttribute
    protected BigInteger source;

    @XmlAttribute
    protected BigInteger target;

    @XmlElement(name = "attribute", type = Attribute.class)
    protected List<Object> arcContent = new ArrayList<>();

    public void setId(BigInteger id) {
        this.id = id;
    }

    public String getArcType() {
        return arcType;
    }

    public void setArcType(String arcType) {
        this.arcType = arcType;
    }

    public BigInteger getSource() {
        return source;
    }

    public void setSource(BigInteger source) {
        this.source = source;
    }

    public BigInteger getTarget() {
        return target;
    }

    public void setTarget(BigInteger target) {
        this.target = target;
    }

    public List<Object> getArcContent() {
        return arcContent;
    }
}

// Stand-in for the GrML model classes: a model, its root attributes, nodes and arcs.
package org.belvinia.model;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "model")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "attribute", "node", "arc" })
public class Model {

    @XmlAttribute
    protected String formalismUrl;

    /** Root-level attributes, written before the nodes. */
    @XmlElement(name = "attribute")
    protected List<Attribute> attribute = new ArrayList<>();

    @XmlElement(name = "node")
    protected List<Node> node = new ArrayList<>();

    @XmlElement(name = "arc")
    protected List<Arc> arc = new ArrayList<>();

    public void setFormalismUrl(String formalismUrl) {
        this.formalismUrl = formalismUrl;
    }

    public List<Node> getNode() {
        return node;
    }

    public List<Arc> getArc() {
        return arc;
    }
}

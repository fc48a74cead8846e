package com.sysavio.tstv.rcs.epg.parser.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Audio component of the feed, bound like the subtitle component. The Type and Language XML
 * attributes are both required by the binding. Not carried into the model.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AudioComponent_Type")
public class AudioComponentElement {

    @XmlElement(name = "ComponentAttribute")
    private List<ComponentAttributeElement> attribute;

    @XmlAttribute(name = "Type", required = true)
    private String type;

    @XmlAttribute(name = "Language", required = true)
    private String language;

    /**
     * Creates the list on first use and returns it live, with no setter.
     */
    public List<ComponentAttributeElement> getComponentAttribute() {
        if (attribute == null) {
            attribute = new ArrayList<ComponentAttributeElement>();
        }
        return this.attribute;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

}

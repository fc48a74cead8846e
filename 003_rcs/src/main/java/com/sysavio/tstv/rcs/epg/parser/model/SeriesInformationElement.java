/*
 * Holds a series link read from the feed: an identifier plus an optional list of attributes.
 * getModel produces a Series that carries only that identifier.
 */
package com.sysavio.tstv.rcs.epg.parser.model;

import com.sysavio.tstv.rcs.model.Series;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SeriesInformationElement")
public class SeriesInformationElement implements IEPGElement<Series> {

    /**
     * required marks the element as mandatory in schemas generated from this class.
     */
    @XmlElement(name = "SeriesIdentifier", required = true)
    protected String seriesIdentifier;
    @XmlElement(name = "SeriesAttribute")
    protected List<SeriesAttributeElement> seriesAttribute;

    public String getSeriesIdentifier() {
        return seriesIdentifier;
    }

    public void setSeriesIdentifier(String value) {
        this.seriesIdentifier = value;
    }

    /**
     * Creates the list on first access and returns the live list, so callers add attributes
     * through it, since there is no setter.
     */
    public List<SeriesAttributeElement> getSeriesAttribute() {
        if (seriesAttribute == null) {
            seriesAttribute = new ArrayList<SeriesAttributeElement>();
        }
        return this.seriesAttribute;
    }

    @Override
    public Series getModel() {
        Series result = new Series();
        result.setSeriesId(seriesIdentifier);
        // The title is left unset; the series is identified by its series id only.
        result.setTitle(null);

        return result;
    }

}

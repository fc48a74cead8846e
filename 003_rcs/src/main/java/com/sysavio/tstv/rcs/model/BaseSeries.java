/*
 * Holds a series identifier and title on top of the audit fields kept by BaseAuditableModel. The
 * no-argument and id-plus-title constructors stamp RCSConstants.SYSTEM_USER as both creator and
 * updater and take two fresh Date objects for the create and update times. The other constructors
 * pass the caller's audit values straight through. toString shows only the id.
 */
package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;
import java.util.Set;

public class BaseSeries extends BaseAuditableModel{

	private static final long serialVersionUID = -2059049241789993027L;

	private String seriesId;
	private String title;
	
	public BaseSeries() {
		super(RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER, new Date(), new Date());
	}
    
    /**
     * Leaves title null; set it later with setTitle.
     */
    public BaseSeries(String seriesId, String createdBy, String updatedBy, Date createDate, Date updateDate) {
        super(createdBy, updatedBy, createDate, updateDate);
        this.seriesId = seriesId;
    }

	public BaseSeries(String seriesId, String title, String createdBy,
			String updatedBy, Date createDate, Date updateDate,
			Set<SeriesProgramMap> seriesProgramMappings,
			Set<RecRulesSeriesMap> recRulesSeriesMaps,
			Set<RightSeriesMap> rightSeriesMappings) {
        super(createdBy, updatedBy, createDate, updateDate);
        this.seriesId = seriesId;
        this.title = title;
	}    

    public BaseSeries(String seriesId, String title) {
		super(RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER, new Date(), new Date());
		this.seriesId = seriesId;
        this.title = title;
	}

	public String getSeriesId() {
        return this.seriesId;
    }
    
    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * An unset id prints as "Series#null".
     */
    public String toString() {
        return "Series#" + this.seriesId;
    }
    
}

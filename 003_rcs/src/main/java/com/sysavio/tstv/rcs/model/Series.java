package com.sysavio.tstv.rcs.model;

import java.util.HashSet;
import java.util.Set;

/**
 * The Class Series.
 */
public class Series extends BaseSeries {
	
	/** The series program mappings of the series. */
	private Set<SeriesProgramMap> seriesProgramMappings = new HashSet<SeriesProgramMap>(0);
	
	/** The set of recordings rules mapped to the series. */
	private Set<RecRulesSeriesMap> recRulesSeriesMaps = new HashSet<RecRulesSeriesMap>(0);	
	
	/** The right series mappings of the series. */
	private Set<RightSeriesMap> rightSeriesMappings = new HashSet<RightSeriesMap>(0);
	
	/** The Constant serialVersionUID for Series objects. */
	private static final long serialVersionUID = -4092375415832276026L;

	/**
	 * Get the series program mappings for the series.  
	 *
	 * @return Set of SeriesProgramMap objects.
	 */
    public Set<SeriesProgramMap> getSeriesProgramMappings() {
        // Returns the live set, not a copy, so callers that add or remove entries change this
        // series' mappings directly.
        return seriesProgramMappings;
    }

    /**
     *  Set the series program mappings for the series. 
     *
     * @param seriesProgramMappings the new series program mappings.
     */
    public void setSeriesProgramMappings(Set<SeriesProgramMap> seriesProgramMappings) {
        // Stores the given set reference as is. A null argument replaces the empty default, and
        // the getter then returns null.
        this.seriesProgramMappings = seriesProgramMappings;
    }

    /**
     * Gets the recs rules series maps.
     *
     * @return the recs rules series maps
     */
    public Set<RecRulesSeriesMap> getRecRulesSeriesMaps() {
        return recRulesSeriesMaps;
    }

    /**
     * Sets the recs rules series maps.
     *
     * @param recRulesSeriesMaps the new recs rules series maps
     */
    public void setRecRulesSeriesMaps(Set<RecRulesSeriesMap> recRulesSeriesMaps) {
        // Same as the other setters: the reference is kept, not copied, and null is stored as
        // given.
        this.recRulesSeriesMaps = recRulesSeriesMaps;
    }	
	/**
	 * Gets right series mappings.
	 *
	 * @return the set of right series mappings.
	 */
	public Set<RightSeriesMap> getRightSeriesMappings() {
		return  rightSeriesMappings;
	}

	/**
	 * Sets right series mappings for the series.	
	 * @param rightSeriesMappings - the set of right series mappings
	 */
	public void setRightSeriesMappings(Set<RightSeriesMap> rightSeriesMappings) {
		 // Replaces the empty default set with the caller's instance; later changes to that set
		 // show up here.
		 this.rightSeriesMappings = rightSeriesMappings;
	}	

}

package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

/**
 * The persistent class for the series_program_map database table.
 */
public class SeriesProgramMap extends BaseAuditableModel {

    /** The id of the series program map. */
    private SeriesProgramMapId id;

    /** The program of the series program map. */
    private Program program;

    /** The series of the series program map. */
    private Series series;



    /**
     * Instantiates a new series program map.
     */
    public SeriesProgramMap() {}

    /**
     * Instantiates a  new series program map object.
     *
     * @param jdbcId
     *            the series program map id
     * @param program
     *            the program
     * @param series
     *            the series
     * @param createdBy
     *            the created by
     * @param updatedBy
     *            the updated by
     * @param createDTTM
     *            the create dttm
     * @param lastUpdateTMSTMP
     *            the last update tmstmp
     */
    public SeriesProgramMap(SeriesProgramMapId jdbcId, Program program, Series series, String createdBy,
	    String updatedBy, Date createDTTM, Date lastUpdateTMSTMP) {
	super(createdBy, updatedBy, createDTTM, lastUpdateTMSTMP);
	// The id is taken as given and is not derived from program and series, so nothing here ties
	// the three together.
	this.id = jdbcId;
	this.program = program;
	this.series = series;
    }
    
  /**
   * Instantiates a series program map object.
   *
   * @param series
   *            the series
   * @param program
   *            the program
   */
  public SeriesProgramMap(Series series, Program program) {
        // Audit fields get the system user and the current time. Two separate Date objects are
        // built, so create and update times can differ by a millisecond.
        super(RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER, new Date(), new Date());
        this.series = series;
        this.program = program;
        // The composite key is built from the two ids at construction time. Both series and
        // program must be non-null, or this throws NullPointerException. Later setSeries or
        // setProgram calls do not refresh the key.
        this.id = new SeriesProgramMapId(series.getSeriesId(), program.getProgramId());
    }

    /**
     * Gets the series program map Id.
     *
     * @return the series program map Id
     */
    public SeriesProgramMapId getId() {
        return id;
    }

    /**
     * Sets the series program map Id.
     *
     * @param id
     *            the new series program map Id.
     */
    public void setId(SeriesProgramMapId id) {
        this.id = id;
    }

    /**
     * Gets the program of the series program map.
     *
     * @return the program of the series program map.
     */
    public Program getProgram() {
	return program;
    }

    /**
     * Sets the program of the series program map.
     *
     * @param program
     *            the new program of the series program map.
     */
    public void setProgram(Program program) {
	this.program = program;
    }

    /**
     * Gets the series of the series program map.
     *
     * @return the series of the series program map.
     */
    public Series getSeries() {
	return this.series;
    }

    /**
     * Sets the series of the series program map.
     *
     * @param series
     *            the new series of the series program map.
     */
    public void setSeries(Series series) {
	this.series = series;
    }
}

package com.sysavio.tstv.rcs.model;

/**
 * Records that a schedule may be recorded on a recorder under a right. Equality and hashing use
 * the key only.
 */
public class RecordableRightsMap extends BaseAuditableModel {

	private static final long serialVersionUID = 2290784170693915436L;

	private RecordableRightsMapId id;
	private Schedule schedule;
	private Right right;
	private Rm rm;

	public RecordableRightsMap() {
	}

	public RecordableRightsMapId getId() {
		return this.id;
	}

	public void setId(RecordableRightsMapId id) {
		this.id = id;
	}

	public Schedule getSchedule() {
		return this.schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public Right getRight() {
		return this.right;
	}

	public void setRight(Right right) {
		this.right = right;
	}

	public Rm getRm() {
		return this.rm;
	}

	public void setRm(Rm rm) {
		this.rm = rm;
	}

	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	/**
	 * Two entries are equal when their keys are equal. An entry without a key equals only itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof RecordableRightsMap))
			return false;
		RecordableRightsMap other = (RecordableRightsMap) obj;
		return id != null && id.equals(other.getId());
	}

	@Override
	public String toString() {
		return "RecordableRightsMap" + id;
	}
}

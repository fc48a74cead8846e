package com.sysavio.tstv.rcs.model;

/**
 * A temporary row of RECORDABLE_RIGHTS_MATCH: a schedule, right and rm found by the last match
 * of a right, before it is copied to RECORDABLE_RIGHTS_MAP. It uses the key class of
 * RecordableRightsMap.
 */
public class RecordableRightsMatch extends BaseAuditableModel {

	private static final long serialVersionUID = -3000962553391542447L;

	private RecordableRightsMapId id;

	public RecordableRightsMatch() {
	}

	public RecordableRightsMapId getId() {
		return this.id;
	}

	public void setId(RecordableRightsMapId id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof RecordableRightsMatch))
			return false;
		RecordableRightsMatch other = (RecordableRightsMatch) obj;
		return id != null && id.equals(other.getId());
	}
}

package com.sysavio.tstv.rcs.util;

import com.sysavio.tstv.rcs.dto.TrialUseFieldSummary;
import com.sysavio.tstv.rcs.helper.EntityMappingHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.EntityMapping;
import com.sysavio.tstv.rcs.model.TrialUseBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The trial use fields of the right or rule being edited, kept in the HTTP session while the page
 * is open.
 */
public class TrialUseSesionCache implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TrialUseFieldSummary> trialUseList = new ArrayList<TrialUseFieldSummary>();

	public TrialUseSesionCache() {
	}

	/**
	 * Returns the live list.
	 */
	public List<TrialUseFieldSummary> getTrialUseList() {
		return trialUseList;
	}

	public void setTrialUseList(List<TrialUseFieldSummary> trialUseList) {
		this.trialUseList = trialUseList;
	}

	/**
	 * Merges the cached fields into the stored fields of a right or rule. A stored field whose id
	 * has a summary in the cache is updated from it, and that summary leaves the cache. A stored
	 * field with no summary was removed on the page and leaves the set. Afterwards the cache holds
	 * only the fields added on the page.
	 * 
	 * @param trialUseFields
	 *            the stored fields, changed in place
	 */
	public void mergeTrialUseFields(Set<? extends TrialUseBaseModel> trialUseFields) {
		Iterator<? extends TrialUseBaseModel> fieldIterator = trialUseFields.iterator();
		while (fieldIterator.hasNext()) {
			TrialUseBaseModel field = fieldIterator.next();
			TrialUseFieldSummary summary = removeSummary(field.getTrialUseFieldId());
			if (summary == null) {
				fieldIterator.remove();
			} else {
				field.update(summary, getEntityMapping(summary));
			}
		}
	}

	/**
	 * Takes the summary of the given stored field out of the cache. Returns null when there is
	 * none, also for a field without id.
	 */
	private TrialUseFieldSummary removeSummary(Long trialUseFieldId) {
		if (trialUseFieldId == null) {
			return null;
		}
		Iterator<TrialUseFieldSummary> summaryIterator = trialUseList.iterator();
		while (summaryIterator.hasNext()) {
			TrialUseFieldSummary summary = summaryIterator.next();
			if (trialUseFieldId.toString().equals(summary.getTrialUseFieldId())) {
				summaryIterator.remove();
				return summary;
			}
		}
		return null;
	}

	/**
	 * The entity mapping a dynamic or generic field refers to; null for a name-value field. A
	 * generic mapping that does not exist yet is created, as when a field is built from a summary.
	 */
	private EntityMapping getEntityMapping(TrialUseFieldSummary summary) {
		Integer valueType = Integer.valueOf(summary.getValueType());
		EntityMappingHelper helper = RCSHelperFactory.getHelperFactory().getEntityMappingHelper();
		if (valueType.equals(RCSConstants.TrialUseFieldType.DYNAMIC_FIELD_VALUE)) {
			return helper.getEntityMapping(Long.parseLong(summary.getEntityMappingId()));
		}
		if (valueType.equals(RCSConstants.TrialUseFieldType.GENERIC_FIELD_VALUE)) {
			EntityMapping entityMapping = helper.findByNameForGenericField(summary.getGenericValue());
			if (entityMapping == null) {
				helper.createEntityMappingForGeneric(summary.getGenericValue(),
						Integer.parseInt(summary.getAssetType()));
				entityMapping = helper.findByNameForGenericField(summary.getGenericValue());
			}
			return entityMapping;
		}
		return null;
	}
}

package com.sysavio.tstv.rcs.form;

import com.sysavio.tstv.rcs.model.Contract;
import com.sysavio.tstv.rcs.model.PlaybackWindowRestrictions;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.HashMap;

/**
 * Maps a right to the right pages. As for a recording rule, metadata, offsets and priority are
 * held in the map under the keys of MetadataModel and OffsetPriorityDetails; so are the recording
 * mode and the playback windows, under the keys of PlaybackWindowRestrictions, which
 * RightsHelper.updatePlayBackWindowRestrictions reads. The channels, programs, series and RMs of
 * the right are held as comma separated ids.
 */
public class RightsForm extends RightsRulesParentForm {

	private static final long serialVersionUID = 1L;

	private long rightId;
	private long contractId;
	/**
	 * Search criteria of the list page; 0 for all copyright holders or contracts
	 */
	private long copyrightHolderId;
	private long searchContractId;
	private boolean autoApprove;
	/**
	 * Trick mode restrictions of the playback windows
	 */
	private String[] vodRestriction;
	private String[] rtiRestriction;
	private String[] qcRestriction;

	public long getRightId() {
		return rightId;
	}

	public void setRightId(long rightId) {
		this.rightId = rightId;
	}

	public long getContractId() {
		return contractId;
	}

	public void setContractId(long contractId) {
		this.contractId = contractId;
	}

	public long getCopyrightHolderId() {
		return copyrightHolderId;
	}

	public void setCopyrightHolderId(long copyrightHolderId) {
		this.copyrightHolderId = copyrightHolderId;
	}

	public long getSearchContractId() {
		return searchContractId;
	}

	public void setSearchContractId(long searchContractId) {
		this.searchContractId = searchContractId;
	}

	public boolean getAutoApprove() {
		return autoApprove;
	}

	public void setAutoApprove(boolean autoApprove) {
		this.autoApprove = autoApprove;
	}

	public String[] getVodRestriction() {
		return vodRestriction;
	}

	public void setVodRestriction(String[] vodRestriction) {
		this.vodRestriction = vodRestriction;
	}

	public String[] getRtiRestriction() {
		return rtiRestriction;
	}

	public void setRtiRestriction(String[] rtiRestriction) {
		this.rtiRestriction = rtiRestriction;
	}

	public String[] getQcRestriction() {
		return qcRestriction;
	}

	public void setQcRestriction(String[] qcRestriction) {
		this.qcRestriction = qcRestriction;
	}

	/**
	 * Fills the form from the right: its own fields, and in the map its metadata, offsets,
	 * priority, recording mode and playback windows. The channel, program, series and RM ids are
	 * cleared; the action fills them from the right's mappings.
	 */
	public void loadValuesFromRight(Right right) {
		this.rightId = (right.getRightId() == null) ? 0 : right.getRightId().longValue();
		setState((right.getRightId() == null) ? RCSConstants.State.STATE_ACTIVE : right.getState());
		this.contractId = (right.getContract() == null) ? 0 : right.getContract().getContractId().longValue();
		loadSharedValuesFromModel(right);
		this.autoApprove = Boolean.TRUE.equals(right.getAutoApprove());

		HashMap<String, Object> rightMap = getMap();
		rightMap.put(RCSConstants.MapFormPropertyConstants.PB_RECORDING_MODE, right.getRecordingMode());
		PlaybackWindowRestrictions vod = right.getVODPlaybackWindowRestriction();
		if (vod != null) {
			vod.populateVODRestrictionToMap(rightMap);
			this.vodRestriction = CommonUtils.getStringArrayFromCommaSeparatedValues(vod.getRestrictions());
		}
		PlaybackWindowRestrictions rti = right.getRTIPlaybackWindowRestriction();
		if (rti != null) {
			rti.populateRTIRestrictionToMap(rightMap);
			this.rtiRestriction = CommonUtils.getStringArrayFromCommaSeparatedValues(rti.getRestrictions());
		}
		PlaybackWindowRestrictions qc = right.getQCPlaybackWindowRestriction();
		if (qc != null) {
			qc.populateQCRestrictionToMap(rightMap);
			this.qcRestriction = CommonUtils.getStringArrayFromCommaSeparatedValues(qc.getRestrictions());
		}
	}

	/**
	 * Copies the form into the right, with the contract chosen and the recording mode of the map.
	 * The playback windows are not copied here: RightsHelper.updatePlayBackWindowRestrictions
	 * reads them from the map.
	 */
	public void loadValuesIntoRight(Right right) {
		loadSharedValuesIntoModel(right);
		Contract contract = (contractId > 0) ? getHelperFactory().getContractHelper().getContract(contractId) : null;
		right.setContract(contract);
		right.setAutoApprove(Boolean.valueOf(autoApprove));
		right.setRecordingMode((String) getMap().get(RCSConstants.MapFormPropertyConstants.PB_RECORDING_MODE));
	}
}

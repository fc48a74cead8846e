package com.sysavio.tstv.rcs.form;

import com.sysavio.tstv.rcs.model.EntityMapping;
import com.sysavio.tstv.rcs.model.RecRulesAutoApproveField;
import com.sysavio.tstv.rcs.model.RecordingRules;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Maps a recording rule to the recording rule pages. Metadata, offsets and priority of the rule
 * are held in the map under the keys of MetadataModel and OffsetPriorityDetails. The channels,
 * programs, series and RMs of the rule are held as comma separated ids.
 */
public class RecordingRulesForm extends RightsRulesParentForm {

	private static final long serialVersionUID = 1L;

	private long ruleId;
	/**
	 * RCSConstants.AutoApprove: no, yes, or EPG driven, where only schedules whose EPG field
	 * matches the values given are approved
	 */
	private int autoApprove = RCSConstants.AutoApprove.NO;
	/**
	 * Entity mapping id of the EPG field of an EPG driven rule
	 */
	private String autoApproveFieldId;
	/**
	 * "=", "!=" or "LIKE"
	 */
	private String autoApproveFieldOperator;
	/**
	 * The values the EPG field is compared with. An entry may hold several values separated by
	 * commas.
	 */
	private String[] autoApproveFieldValues;
	private boolean attachPoster;
	private String posterDescription;
	private String posterImageName;
	/**
	 * Whether the list page offers to delete: true when the user may change at least one listed
	 * rule
	 */
	private boolean hasDeleteOption;
	/**
	 * Page to go to after a rule is created, relative to the application
	 */
	private String returnActionUrl;

	public long getRuleId() {
		return ruleId;
	}

	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
	}

	public int getAutoApprove() {
		return autoApprove;
	}

	public void setAutoApprove(int autoApprove) {
		this.autoApprove = autoApprove;
	}

	public String getAutoApproveFieldId() {
		return autoApproveFieldId;
	}

	public void setAutoApproveFieldId(String autoApproveFieldId) {
		this.autoApproveFieldId = autoApproveFieldId;
	}

	public String getAutoApproveFieldOperator() {
		return autoApproveFieldOperator;
	}

	public void setAutoApproveFieldOperator(String autoApproveFieldOperator) {
		this.autoApproveFieldOperator = autoApproveFieldOperator;
	}

	public String[] getAutoApproveFieldValues() {
		return autoApproveFieldValues;
	}

	public void setAutoApproveFieldValues(String[] autoApproveFieldValues) {
		this.autoApproveFieldValues = autoApproveFieldValues;
	}

	public boolean getAttachPoster() {
		return attachPoster;
	}

	public void setAttachPoster(boolean attachPoster) {
		this.attachPoster = attachPoster;
	}

	public String getPosterDescription() {
		return posterDescription;
	}

	public void setPosterDescription(String posterDescription) {
		this.posterDescription = posterDescription;
	}

	public String getPosterImageName() {
		return posterImageName;
	}

	public void setPosterImageName(String posterImageName) {
		this.posterImageName = posterImageName;
	}

	public boolean getHasDeleteOption() {
		return hasDeleteOption;
	}

	public void setHasDeleteOption(boolean hasDeleteOption) {
		this.hasDeleteOption = hasDeleteOption;
	}

	public String getReturnActionUrl() {
		return returnActionUrl;
	}

	public void setReturnActionUrl(String returnActionUrl) {
		this.returnActionUrl = returnActionUrl;
	}

	/**
	 * The values given for the EPG field of an EPG driven rule, as a new list. Entries are split at
	 * commas and blank values are left out; values are not trimmed. The page sends the values of
	 * the selected field only, so the mapping is not needed to pick them.
	 * 
	 * @param entityMapping
	 *            the EPG field the values are for
	 */
	public List<String> getEPGFieldValues(EntityMapping entityMapping) {
		List<String> values = new ArrayList<String>();
		if (autoApproveFieldValues != null) {
			for (String entry : autoApproveFieldValues) {
				for (String value : entry.split(",")) {
					if (StringUtils.isNotBlank(value)) {
						values.add(value);
					}
				}
			}
		}
		return values;
	}

	/**
	 * Fills the form from the rule. The channel, program, series and RM ids are cleared; the
	 * action fills them from the rule's mappings.
	 */
	public void loadValuesFromRule(RecordingRules rule) {
		this.ruleId = rule.getRuleId();
		setState(rule.getState());
		loadSharedValuesFromModel(rule);
		this.attachPoster = rule.isAttachPoster();
		this.posterDescription = rule.getPosterDescription();
		this.posterImageName = rule.getPosterImageName();
		loadAutoApproveFromRule(rule);
	}

	/**
	 * A rule that approves through a dynamic expression is EPG driven; its field, operator and
	 * values come from its auto approve fields, which all belong to one field.
	 */
	private void loadAutoApproveFromRule(RecordingRules rule) {
		this.autoApproveFieldId = null;
		this.autoApproveFieldOperator = null;
		this.autoApproveFieldValues = null;
		if (!Boolean.TRUE.equals(rule.getAutoApprove())) {
			this.autoApprove = RCSConstants.AutoApprove.NO;
		} else if (rule.getDynamicExpression() == null) {
			this.autoApprove = RCSConstants.AutoApprove.YES;
		} else {
			this.autoApprove = RCSConstants.AutoApprove.EPG_DRIVEN;
			Set<RecRulesAutoApproveField> autoApproveFields = rule.getAutoApproveFields();
			List<String> values = new ArrayList<String>();
			for (RecRulesAutoApproveField field : autoApproveFields) {
				this.autoApproveFieldId = String.valueOf(field.getEntityMapping().getMappingId());
				this.autoApproveFieldOperator = field.getCompareOperator();
				values.add(field.getValue());
			}
			this.autoApproveFieldValues = values.toArray(new String[0]);
		}
	}

	/**
	 * Copies the form into the rule. An EPG driven rule gets the dynamic expression that compares
	 * its EPG field with the values given; any other rule gets none.
	 */
	public void loadValuesIntoRule(RecordingRules rule) {
		loadSharedValuesIntoModel(rule);
		rule.setAutoApprove(autoApprove != RCSConstants.AutoApprove.NO);
		String dynamicExpression = null;
		if (autoApprove == RCSConstants.AutoApprove.EPG_DRIVEN && StringUtils.isNotBlank(autoApproveFieldId)) {
			EntityMapping entityMapping = getHelperFactory().getEntityMappingHelper().getEntityMapping(
					Long.parseLong(autoApproveFieldId));
			dynamicExpression = getHelperFactory().getDynamicExpressionHelper().createDynamicExpression(
					entityMapping, autoApproveFieldOperator, getEPGFieldValues(entityMapping));
		}
		rule.setDynamicExpression(dynamicExpression);
		rule.setAttachPoster(attachPoster);
		rule.setPosterDescription(posterDescription);
		rule.setPosterImageName(posterImageName);
	}
}

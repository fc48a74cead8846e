package com.sysavio.tstv.rcs.helper;

import com.sysavio.displaytag.pagination.PaginatedListAdapter;
import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.displaytag.util.PaginationUtil;
import com.sysavio.tstv.rcs.dto.TrialUseFieldSummary;
import com.sysavio.tstv.rcs.form.RightsRulesParentForm;
import com.sysavio.tstv.rcs.model.EntityMapping;
import com.sysavio.tstv.rcs.model.ITrialUseBaseModel;
import com.sysavio.tstv.rcs.model.TrialUseBaseModel;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcs.util.RCSConstants.MapFormPropertyConstants;
import com.sysavio.tstv.rcs.util.TrialUseSesionCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps the trial use fields of the right or rule being edited in a TrialUseSesionCache. The
 * caches of a session are held in a map under the session attribute
 * TrialUseField.TRIAL_USE_CACHE_MANAGER_KEY, keyed by the cache id the form carries.
 * <p>
 * On the page, row i of the cache's list is bound to the form map entries
 * "TrialUsename_i", "TrialUsedescription_i", "TrialUseasset_i", "TrialUsevalueType_i",
 * "TrialUsevalue_i" (name-value field), "TrialUseentityMapping_i" (entity mapping id of a dynamic
 * field) and "TrialUsegenericMapping_i" (generic name of a generic field), i counted from 0 over
 * the whole list. A row sent with a blank name is removed; a row not sent stays as it is; a row
 * sent under any other suffix (e.g. an i past the end of the list) is a new field.
 */
public class TrialUseFieldHelper extends BaseHelper {

	private static final Log Log = LogFactory.getLog(TrialUseFieldHelper.class);

	public TrialUseFieldHelper() {
		super();
	}

	/**
	 * Creates a cache holding the trial use fields of the right or rule, in id order, and gives
	 * its id to the form.
	 */
	public void initializeTrialUseCache(HttpServletRequest request, RightsRulesParentForm form, ITrialUseBaseModel model) {
		List<TrialUseBaseModel> fields = new ArrayList<TrialUseBaseModel>(model.getTrialUseFields());
		Collections.sort(fields, new Comparator<TrialUseBaseModel>() {
			public int compare(TrialUseBaseModel field1, TrialUseBaseModel field2) {
				Long id1 = field1.getTrialUseFieldId();
				Long id2 = field2.getTrialUseFieldId();
				if (id1 == null || id2 == null) {
					return (id1 == null) ? ((id2 == null) ? 0 : 1) : -1;
				}
				return id1.compareTo(id2);
			}
		});

		TrialUseSesionCache trialUseCache = new TrialUseSesionCache();
		for (TrialUseBaseModel field : fields) {
			trialUseCache.getTrialUseList().add(getTrialUseFieldSummary(field));
		}

		String cacheId = UUID.randomUUID().toString();
		getTrialUseCacheManager(request).put(cacheId, trialUseCache);
		form.setTrialUseCacheId(cacheId);
		Log.debug("Trial use cache " + cacheId + " created with " + fields.size() + " fields");
	}

	/**
	 * Returns the cache with this id, or null when the session holds none.
	 */
	public TrialUseSesionCache getTrialUseSesionCache(String cacheId, HttpServletRequest request) {
		return getTrialUseCacheManager(request).get(cacheId);
	}

	/**
	 * Writes the cached fields into the form map and puts the page of them the table shows into
	 * the request, under TrialUseFieldPagination.TRIAL_USE_FIELD_REQUEST_ATTRIBUTE.
	 */
	public void setTrialUsePaginatedListAdapter(RightsRulesParentForm form, HttpServletRequest request) {
		List<TrialUseFieldSummary> trialUseList = getTrialUseSesionCache(form.getTrialUseCacheId(), request).getTrialUseList();
		writeTrialUseFieldsToForm(form, trialUseList);

		PaginationInfo paginationInfo = PaginationUtil.getPaginationInfo(request,
				RCSConstants.TrialUseFieldPagination.TRIAL_USE_TABLE_ID);
		int fromIndex = Math.min(paginationInfo.getResultStartingIndex(), trialUseList.size());
		int toIndex = Math.min(fromIndex + paginationInfo.getResultsPerPage(), trialUseList.size());
		List<TrialUseFieldSummary> page = new ArrayList<TrialUseFieldSummary>(trialUseList.subList(fromIndex, toIndex));
		request.setAttribute(RCSConstants.TrialUseFieldPagination.TRIAL_USE_FIELD_REQUEST_ATTRIBUTE,
				new PaginatedListAdapter(page, trialUseList.size(), paginationInfo));
	}

	/**
	 * Updates the cache from the trial use field rows of the form map: changed rows are updated,
	 * rows with a blank name removed and new rows added at the end. The form map is then written
	 * again from the cache, so the row numbers follow the new list.
	 */
	public void updateTrialUseFieldsInCache(RightsRulesParentForm form, HttpServletRequest request) {
		TrialUseSesionCache trialUseCache = getTrialUseSesionCache(form.getTrialUseCacheId(), request);
		List<TrialUseFieldSummary> oldList = trialUseCache.getTrialUseList();
		Map<String, Object> formMap = form.getMap();

		// The suffixes of the rows sent, numbers in numeric order before any others
		TreeSet<String> rows = new TreeSet<String>(new Comparator<String>() {
			public int compare(String row1, String row2) {
				boolean number1 = NumberUtils.isDigits(row1);
				boolean number2 = NumberUtils.isDigits(row2);
				if (number1 && number2) {
					int result = Long.valueOf(row1).compareTo(Long.valueOf(row2));
					return (result != 0) ? result : row1.compareTo(row2);
				}
				if (number1 != number2) {
					return number1 ? -1 : 1;
				}
				return row1.compareTo(row2);
			}
		});
		String namePrefix = MapFormPropertyConstants.TRIAL_USE_FIELD_NAME + "_";
		for (String key : formMap.keySet()) {
			if (key.startsWith(namePrefix)) {
				rows.add(key.substring(namePrefix.length()));
			}
		}

		List<TrialUseFieldSummary> newList = new ArrayList<TrialUseFieldSummary>();
		for (int index = 0; index < oldList.size(); index++) {
			String row = String.valueOf(index);
			TrialUseFieldSummary summary = oldList.get(index);
			if (rows.remove(row)) {
				if (StringUtils.isBlank(getFormValue(formMap, MapFormPropertyConstants.TRIAL_USE_FIELD_NAME, row))) {
					continue;
				}
				readTrialUseFieldFromForm(formMap, row, summary);
			}
			newList.add(summary);
		}
		for (String row : rows) {
			if (StringUtils.isNotBlank(getFormValue(formMap, MapFormPropertyConstants.TRIAL_USE_FIELD_NAME, row))) {
				TrialUseFieldSummary summary = new TrialUseFieldSummary();
				readTrialUseFieldFromForm(formMap, row, summary);
				newList.add(summary);
			}
		}

		trialUseCache.setTrialUseList(newList);
		writeTrialUseFieldsToForm(form, newList);
	}

	/**
	 * Drops the form's cache from the session and the trial use field rows from the form.
	 */
	public void clearTrialUseSessionCache(RightsRulesParentForm form, HttpServletRequest request) {
		if (form.getTrialUseCacheId() != null) {
			getTrialUseCacheManager(request).remove(form.getTrialUseCacheId());
			form.setTrialUseCacheId(null);
		}
		removeTrialUseFieldsFromForm(form);
	}

	/**
	 * The caches of the session, keyed by cache id; created on first use.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, TrialUseSesionCache> getTrialUseCacheManager(HttpServletRequest request) {
		HttpSession session = request.getSession();
		synchronized (session) {
			Map<String, TrialUseSesionCache> cacheManager = (Map<String, TrialUseSesionCache>) session
					.getAttribute(RCSConstants.TrialUseField.TRIAL_USE_CACHE_MANAGER_KEY);
			if (cacheManager == null) {
				cacheManager = new HashMap<String, TrialUseSesionCache>();
				session.setAttribute(RCSConstants.TrialUseField.TRIAL_USE_CACHE_MANAGER_KEY, cacheManager);
			}
			return cacheManager;
		}
	}

	private TrialUseFieldSummary getTrialUseFieldSummary(TrialUseBaseModel field) {
		TrialUseFieldSummary summary = new TrialUseFieldSummary();
		summary.setTrialUseFieldId(asText(field.getTrialUseFieldId()));
		summary.setName(field.getName());
		summary.setDescription(field.getDescription());
		summary.setAssetType(asText(field.getAssetType()));
		summary.setValueType(asText(field.getValueType()));
		summary.setValue(field.getValue());
		EntityMapping entityMapping = field.getEntityMapping();
		if (entityMapping != null) {
			if (field.isDynamicEntityMappingTrialUseDef()) {
				summary.setEntityMappingId(asText(entityMapping.getMappingId()));
			} else if (field.isGenericEntityMappingTrialUseDef()) {
				summary.setGenericValue(entityMapping.getGenericName());
			}
		}
		return summary;
	}

	private void readTrialUseFieldFromForm(Map<String, Object> formMap, String row, TrialUseFieldSummary summary) {
		summary.setName(getFormValue(formMap, MapFormPropertyConstants.TRIAL_USE_FIELD_NAME, row));
		summary.setDescription(getFormValue(formMap, MapFormPropertyConstants.TRIAL_USE_FIELD_DESCRIPTION, row));
		summary.setAssetType(getFormValue(formMap, MapFormPropertyConstants.TRIAL_USE_FIELD_ASSET_TYPE, row));
		summary.setValueType(getFormValue(formMap, MapFormPropertyConstants.TRIAL_USE_FIELD_VALUE_TYPE, row));
		summary.setValue(getFormValue(formMap, MapFormPropertyConstants.TRIAL_USE_FIELD_VALUE, row));
		summary.setEntityMappingId(getFormValue(formMap, MapFormPropertyConstants.TRIAL_USE_FIELD_ENTITY_MAPPING, row));
		summary.setGenericValue(getFormValue(formMap, MapFormPropertyConstants.TRIAL_USE_FIELD_GENERIC_MAPPING, row));
	}

	/**
	 * Replaces the trial use field rows of the form map by the rows of the list.
	 */
	private void writeTrialUseFieldsToForm(RightsRulesParentForm form, List<TrialUseFieldSummary> trialUseList) {
		removeTrialUseFieldsFromForm(form);
		Map<String, Object> formMap = form.getMap();
		for (int index = 0; index < trialUseList.size(); index++) {
			TrialUseFieldSummary summary = trialUseList.get(index);
			String suffix = "_" + index;
			formMap.put(MapFormPropertyConstants.TRIAL_USE_FIELD_NAME + suffix, summary.getName());
			formMap.put(MapFormPropertyConstants.TRIAL_USE_FIELD_DESCRIPTION + suffix, summary.getDescription());
			formMap.put(MapFormPropertyConstants.TRIAL_USE_FIELD_ASSET_TYPE + suffix, summary.getAssetType());
			formMap.put(MapFormPropertyConstants.TRIAL_USE_FIELD_VALUE_TYPE + suffix, summary.getValueType());
			formMap.put(MapFormPropertyConstants.TRIAL_USE_FIELD_VALUE + suffix, summary.getValue());
			formMap.put(MapFormPropertyConstants.TRIAL_USE_FIELD_ENTITY_MAPPING + suffix, summary.getEntityMappingId());
			formMap.put(MapFormPropertyConstants.TRIAL_USE_FIELD_GENERIC_MAPPING + suffix, summary.getGenericValue());
		}
	}

	private void removeTrialUseFieldsFromForm(RightsRulesParentForm form) {
		Iterator<String> keyIterator = form.getMap().keySet().iterator();
		while (keyIterator.hasNext()) {
			if (keyIterator.next().startsWith(MapFormPropertyConstants.TRIAL_USE_FIELD_PREFIX)) {
				keyIterator.remove();
			}
		}
	}

	/**
	 * The trimmed text of a row's entry; null when it is missing or blank.
	 */
	private String getFormValue(Map<String, Object> formMap, String property, String row) {
		return StringUtils.trimToNull(asText(formMap.get(property + "_" + row)));
	}

	private String asText(Object value) {
		return (value == null) ? null : value.toString();
	}
}

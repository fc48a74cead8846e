// Stand-in for the request reader of the vendor's displaytag fork
// (com.sysavio.displaytag.util.PaginationUtil): reads the page and sort a <display:table> asks
// for from the request, as displaytag 1.2 writes them into its links. A table given a
// PaginatedList (external paging and sorting) sends the parameters named in displaytag.properties
// (pagination.pagenumber.param, pagination.sort.param, pagination.sortdirection.param with
// pagination.sort.asc.value / desc.value; by default page, sort, dir=asc|desc); parameters
// encoded for the table id by org.displaytag.util.ParamEncoder (page "p", sort "s", order "o"
// as a SortOrderEnum code) are read first when present.
package com.sysavio.displaytag.util;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.displaytag.properties.SortOrderEnum;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.displaytag.properties.TableProperties;
import org.displaytag.tags.TableTagParameters;
import org.displaytag.util.ParamEncoder;

public class PaginationUtil {

	/**
	 * Rows on one page (RCSConstants.DEFAULT_PAGE_SIZE of the application).
	 */
	public static final int DEFAULT_RESULTS_PER_PAGE = 25;

	/**
	 * A missing or invalid page gives page 1. No sort parameter gives a null sort criterion and
	 * ascending order.
	 */
	public static PaginationInfo getPaginationInfo(HttpServletRequest request, String tableId) {
		ParamEncoder encoder = new ParamEncoder(tableId);
		TableProperties properties = TableProperties.getInstance(request);

		String page = request.getParameter(encoder.encodeParameterName(TableTagParameters.PARAMETER_PAGE));
		if (page == null) {
			page = request.getParameter(properties.getPaginationPageNumberParam());
		}
		int pageNumber = Math.max(1, NumberUtils.toInt(page, 1));

		SortOrderEnum sortDirection = SortOrderEnum.ASCENDING;
		String sortCriterion = request.getParameter(encoder.encodeParameterName(TableTagParameters.PARAMETER_SORT));
		if (sortCriterion != null) {
			String order = request.getParameter(encoder.encodeParameterName(TableTagParameters.PARAMETER_ORDER));
			if (NumberUtils.isDigits(order)
					&& org.displaytag.properties.SortOrderEnum.fromCode(NumberUtils.toInt(order)) == org.displaytag.properties.SortOrderEnum.DESCENDING) {
				sortDirection = SortOrderEnum.DESCENDING;
			}
		} else {
			sortCriterion = request.getParameter(properties.getPaginationSortParam());
			String direction = request.getParameter(properties.getPaginationSortDirectionParam());
			if (properties.getPaginationDescValue().equals(direction)) {
				sortDirection = SortOrderEnum.DESCENDING;
			}
		}
		if (StringUtils.isBlank(sortCriterion)) {
			sortCriterion = null;
		}

		return new PaginationInfo(pageNumber, DEFAULT_RESULTS_PER_PAGE, sortCriterion, sortDirection);
	}
}

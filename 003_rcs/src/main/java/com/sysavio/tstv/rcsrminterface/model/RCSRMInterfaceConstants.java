package com.sysavio.tstv.rcsrminterface.model;

import java.util.Arrays;

/**
 * Codes shared by the RCS and the RM.
 */
public class RCSRMInterfaceConstants {

	/**
	 * Recording status codes after which the RM reports nothing more for the recording: success
	 * (204, 211, 301), partial success (213), failure (205, 223, 225, 400-402, 500-511, 599, 600)
	 * and deletion (0, 300). Kept in ascending order, for Arrays.binarySearch.
	 */
	private static final int[] ENDING_STATES = { 0, 204, 205, 211, 213, 223, 225, 300, 301, 400, 401, 402, 500, 501,
			502, 503, 504, 505, 506, 507, 508, 509, 510, 511, 599, 600 };

	/**
	 * @return the ending states in ascending order (a copy)
	 */
	public static int[] getEndingStates() {
		return ENDING_STATES.clone();
	}

	public static boolean isEndingState(int statusCode) {
		return Arrays.binarySearch(ENDING_STATES, statusCode) >= 0;
	}

	/**
	 * Recording priority codes. ALL is used only to search for any priority.
	 */
	public interface RecordingPriority {

		public static final Byte ALL = (byte) -1;

		public static final Byte LOW = (byte) 1;

		public static final Byte MEDIUM = (byte) 2;

		public static final Byte HIGH = (byte) 3;
	}

	/**
	 * The ADI asset a trial use field belongs to.
	 */
	public interface TrialUseFieldAssetType {

		public static final Integer PACKAGE_ASSET_VALUE = 1;

		public static final Integer TITLE_ASSET_VALUE = 2;

		public static final Integer MOVIE_ASSET_VALUE = 3;

		public static final Integer POSTER_ASSET_VALUE = 4;
	}
}

/*
 * Supplies single-value recording statistics and the product version, each from its own static
 * method. Every count method opens a connection from RcsDbUtils, runs one COUNT query on the
 * recording table filtered by status, by status plus status_code, or by approval_type, and hands
 * connection, result set and statement back to RcsDbUtils.close in finally. A SQLException is
 * logged and the method returns 0, so a failed query reads the same as no matching rows. Nothing
 * is cached; each call is a fresh query. The version string comes from the classpath bundle that
 * Messages loads.
 */
package com.ericsson.snmputils;

import com.sysavio.tstv.rcs.util.RCSConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RcsObjectsGroupUtils {

    private static final Log log = LogFactory.getLog(RcsObjectsGroupUtils.class);

    /**
     * An empty value is reported as "unknown" so callers never get an empty version string.
     */
    public static String getRcsVersion() {
        String version = Messages.getVersionProperty("RCS_VERSION_NUMBER");
        if(version.isEmpty()) {
            version = "unknown";
        }
        return version;
    }

    /**
     * Counts recordings in the Scheduled status.
     */
    public static int getPendingRecordings() {
        int pendingRecordings = 0;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            // If getConnection throws, stmt and rs are still null and close receives the nulls
            // along with conn.
            conn = RcsDbUtils.getConnection();
            stmt = conn.prepareStatement("select count(recording_id) from recording where status = ?");
            stmt.setInt(1, RCSConstants.RecordingStatus.Scheduled.getIntValue());
            rs = stmt.executeQuery();
            // COUNT always yields one row, even when nothing matches, so this branch normally sets
            // the value; the initial 0 remains only if the query fails.
            if (rs != null && rs.next()) {
                pendingRecordings = rs.getInt(1);
            }
        } catch (SQLException ex) {
            log.error("Could not get pending recordings", ex);
        } finally {
            RcsDbUtils.close(conn, rs, stmt);
        }
        return pendingRecordings;
    }

    /**
     * Counts Current recordings except those whose status_code is 207.
     */
    public static int getCapturingRecordings() {
        int capturingRecordings = 0;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = RcsDbUtils.getConnection();
            // Rows whose status_code is null match neither this query nor the provisioning one,
            // since SQL comparisons with null are never true. Current rows with codes 5, 207 and
            // null give capturing 1 and provisioning 1, so the two counts together can fall short
            // of all Current rows.
            stmt = conn.prepareStatement("select count(r.recording_id) from recording r where r.status = ? and r.status_code != ?");
            stmt.setInt(1, RCSConstants.RecordingStatus.Current.getIntValue());
            // current recordings with status code 207 are counted as provisioning, not capturing
            stmt.setInt(2, 207);
            rs = stmt.executeQuery();
            if (rs != null && rs.next()) {
                capturingRecordings = rs.getInt(1);
            }
        } catch (SQLException ex) {
            log.error("Could not get currently capturing recordings", ex);
        } finally {
            RcsDbUtils.close(conn, rs, stmt);
        }
        return capturingRecordings;
    }

    /**
     * Counts Current recordings whose status_code is 207, the complement of getCapturingRecordings
     * among non-null codes.
     */
    public static int getProvisioningRecordings() {
        int provisioningRecordings = 0;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = RcsDbUtils.getConnection();
            stmt = conn.prepareStatement("select count(r.recording_id) from recording r where r.status = ? and r.status_code = ?");
            stmt.setInt(1, RCSConstants.RecordingStatus.Current.getIntValue());
            // Must match the 207 used in getCapturingRecordings; changing only one makes the two
            // counts overlap or leave rows out.
            stmt.setInt(2, 207);
            rs = stmt.executeQuery();
            if (rs != null && rs.next()) {
                provisioningRecordings = rs.getInt(1);
            }
        } catch (SQLException ex) {
            log.error("Could not get provisioning recordings", ex);
        } finally {
            RcsDbUtils.close(conn, rs, stmt);
        }
        return provisioningRecordings;
    }

    /**
     * Counts recordings in the Success status.
     */
    public static int getCompletedRecordings() {
        int completedRecordings = 0;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = RcsDbUtils.getConnection();
            stmt = conn.prepareStatement("select count(recording_id) from recording where status = ?");
            stmt.setInt(1, RCSConstants.RecordingStatus.Success.getIntValue());
            rs = stmt.executeQuery();
            if (rs != null && rs.next()) {
                completedRecordings = rs.getInt(1);
            }
        } catch (SQLException ex) {
            log.error("Could not get completed recordings", ex);
        } finally {
            RcsDbUtils.close(conn, rs, stmt);
        }
        return completedRecordings;
    }

    /**
     * Counts recordings in the Failed status.
     */
    public static int getFailedRecordings() {
        int failedRecordings = 0;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = RcsDbUtils.getConnection();
            stmt = conn.prepareStatement("select count(recording_id) from recording where status = ?");
            stmt.setInt(1, RCSConstants.RecordingStatus.Failed.getIntValue());
            rs = stmt.executeQuery();
            if (rs != null && rs.next()) {
                failedRecordings = rs.getInt(1);
            }
        } catch (SQLException ex) {
            log.error("Could not get failed recordings", ex);
        } finally {
            RcsDbUtils.close(conn, rs, stmt);
        }
        return failedRecordings;
    }

    /**
     * Counts recordings in the Deleted status.
     */
    public static int getDeletedRecordings() {
        int deletedRecordings = 0;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = RcsDbUtils.getConnection();
            stmt = conn.prepareStatement("select count(recording_id) from recording where status = ?");
            stmt.setInt(1, RCSConstants.RecordingStatus.Deleted.getIntValue());
            rs = stmt.executeQuery();
            if (rs != null && rs.next()) {
                deletedRecordings = rs.getInt(1);
            }
        } catch (SQLException ex) {
            log.error("Could not get deleted recordings", ex);
        } finally {
            RcsDbUtils.close(conn, rs, stmt);
        }
        return deletedRecordings;
    }

    /**
     * Counts recordings in the PartialSuccess status, which getCompletedRecordings does not
     * include.
     */
    public static int getPartialRecordings() {
        int partialRecordings = 0;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = RcsDbUtils.getConnection();
            stmt = conn.prepareStatement("select count(recording_id) from recording where status = ?");
            stmt.setInt(1, RCSConstants.RecordingStatus.PartialSuccess.getIntValue());
            rs = stmt.executeQuery();
            if (rs != null && rs.next()) {
                partialRecordings = rs.getInt(1);
            }
        } catch (SQLException ex) {
            log.error("Could not get partial recordings", ex);
        } finally {
            RcsDbUtils.close(conn, rs, stmt);
        }
        return partialRecordings;
    }

    /**
     * Filters on approval_type alone, whatever the status, so this total overlaps the status-based
     * counts.
     */
    public static int getAutoApprovedRecordings() {
        int autoApprovedRecordings = 0;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = RcsDbUtils.getConnection();
            stmt = conn.prepareStatement("select count(recording_id) from recording where approval_type = ?");
            // The value must equal the stored text exactly as the database compares strings; rows
            // with another value or null are not counted.
            stmt.setString(1, "AUTO");
            rs = stmt.executeQuery();
            if (rs != null && rs.next()) {
                autoApprovedRecordings = rs.getInt(1);
            }
        } catch (SQLException ex) {
            log.error("Could not get auto-approved recordings", ex);
        } finally {
            RcsDbUtils.close(conn, rs, stmt);
        }
        return autoApprovedRecordings;
    }

    /**
     * Counts rows whose approval_type is MANUAL, whatever the status; rows that are neither AUTO
     * nor MANUAL fall into neither approval count.
     */
    public static int getManualRecordings() {
        int manualRecordings = 0;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = RcsDbUtils.getConnection();
            stmt = conn.prepareStatement("select count(recording_id) from recording where approval_type = ?");
            stmt.setString(1, "MANUAL");
            rs = stmt.executeQuery();
            if (rs != null && rs.next()) {
                manualRecordings = rs.getInt(1);
            }
        } catch (SQLException ex) {
            log.error("Could not get manually approved recordings", ex);
        } finally {
            RcsDbUtils.close(conn, rs, stmt);
        }
        return manualRecordings;
    }
}

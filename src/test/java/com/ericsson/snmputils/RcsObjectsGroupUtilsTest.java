/*
 * Checks that the recording counts of RcsObjectsGroupUtils follow the rows of the recording table.
 * The database is reset once for the class, and eight recordings are inserted with plain SQL: one
 * for each status, one provisioning, and a mix of approval types. Each count is then compared with
 * what those rows give, and one row is updated to show that the counts are read again on every
 * call.
 */
package com.ericsson.snmputils;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.tstv.rcs.DbTestSupport;

/**
 * The recording counts of the RCS MIB, read from the database the application uses (outside a
 * container, without its DataSource). Recording statuses: 1 deleted, 2 success, 3 scheduled,
 * 4 current, 5 failed, 6 partial success; a current recording with code 207 is provisioning.
 */
public class RcsObjectsGroupUtilsTest {

    @BeforeClass
    public static void resetDatabase() throws Exception {
        DbTestSupport.resetDatabase();
    }

    /**
     * Builds the insert by concatenation; approvalType goes between single quotes, the numbers do
     * not.
     */
    private static void store(long id, int status, int code, String approvalType) throws Exception {
        DbTestSupport.execute("insert into recording (recording_id, status, status_code, approval_type) values (" + id
                + ", " + status + ", " + code + ", '" + approvalType + "')");
    }

    @Test
    public void theRecordingCountsFollowTheStoredRecordings() throws Exception {
        assertEquals(0, RcsObjectsGroupUtils.getPendingRecordings());
        store(1, 3, 200, "AUTO");
        store(2, 3, 201, "MANUAL");
        store(3, 4, 210, "AUTO");
        store(4, 4, 207, "AUTO");
        store(5, 2, 204, "AUTO");
        store(6, 5, 500, "MANUAL");
        store(7, 1, 300, "AUTO");
        store(8, 6, 213, "AUTO");

        // From the rows above: pending are 1 and 2 (status 3), auto-approved are every row but 2
        // and 6, so 6, and manual are 2 and 6.
        assertEquals(2, RcsObjectsGroupUtils.getPendingRecordings());
        assertEquals(1, RcsObjectsGroupUtils.getCapturingRecordings());
        assertEquals(1, RcsObjectsGroupUtils.getProvisioningRecordings());
        assertEquals(1, RcsObjectsGroupUtils.getCompletedRecordings());
        assertEquals(1, RcsObjectsGroupUtils.getFailedRecordings());
        assertEquals(1, RcsObjectsGroupUtils.getDeletedRecordings());
        assertEquals(1, RcsObjectsGroupUtils.getPartialRecordings());
        assertEquals(6, RcsObjectsGroupUtils.getAutoApprovedRecordings());
        assertEquals(2, RcsObjectsGroupUtils.getManualRecordings());

        DbTestSupport.execute("update recording set status = 2, status_code = 204 where recording_id = 3");
        assertEquals(0, RcsObjectsGroupUtils.getCapturingRecordings());
        assertEquals(2, RcsObjectsGroupUtils.getCompletedRecordings());
    }
}

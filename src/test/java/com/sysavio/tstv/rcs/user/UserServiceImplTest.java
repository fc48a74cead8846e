/*
 * Checks that a user's RM access follows the user_rm_map rows of RMs that are not deleted.
 * UserServiceImpl loads the user with its RM summaries inside an open Hibernate session.
 * UserArmPlugIn is given those summaries, and its access check and RM filter are then asked by
 * user id. The seed runs once after the helpers start, so the ids drawn from rm_seq are looked up
 * by name rather than assumed.
 */
package com.sysavio.tstv.rcs.user;

import static com.sysavio.tstv.rcs.DbTestSupport.execute;
import static com.sysavio.tstv.rcs.DbTestSupport.queryValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.helper.HelperTestStartup;
import com.sysavio.tstv.rcs.helper.HibernateHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.user.ui.UiUser;

public class UserServiceImplTest {

    @BeforeClass
    public static void startUp() throws Exception {
        HelperTestStartup.start();
        // RM1 is mapped to the seeded user admin (id 1), RM2 is not, and the deleted RM3 no longer counts
        execute("insert into rm (rm_id, name, is_deleted) values (nextval('rm_seq'), 'RM1', 0),"
                + " (nextval('rm_seq'), 'RM2', 0), (nextval('rm_seq'), 'RM3', 1)");
        // Maps user 1 to RM1 and to the deleted RM3, so a summary count of one shows that deleted
        // RMs are left out.
        execute("insert into user_rm_map (userid, rm_id) select 1, rm_id from rm where name in ('RM1', 'RM3')");
    }

    @Test
    public void theUserMayReachOnlyTheRmsMappedToThem() throws Exception {
        long rm1 = (Long) queryValue("select rm_id from rm where name = 'RM1'");
        long rm2 = (Long) queryValue("select rm_id from rm where name = 'RM2'");
        HibernateHelper hibernate = RCSHelperFactory.getHelperFactory().getHibernateHelper();
        // getUser and getAllRm run inside this open session, which is closed in finally even when
        // an assertion fails.
        Session session = hibernate.openNewSession("admin");
        try {
            // as RCSRequestProcessor does on each request of a logged in user
            UiUser user = new UserServiceImpl().getUser("admin");
            assertEquals(Long.valueOf(1), user.getId());
            assertEquals(1, user.getRmSummaryList().size());
            UserArmPlugIn.setARMs(user.getId(), user.getRmSummaryList());

            assertTrue(UserArmPlugIn.rmAccessible(1L, rm1));
            assertFalse(UserArmPlugIn.rmAccessible(1L, rm2));
            // The filter narrows the helper's RM list to the single RM mapped to user 1.
            List<Rm> rms = UserArmPlugIn.filterUserARMs(1L, RCSHelperFactory.getHelperFactory().getRmHelper().getAllRm());
            assertEquals(1, rms.size());
            assertEquals("RM1", rms.get(0).getName());

            try {
                new UserServiceImpl().getUser("nobody");
                fail("a login name without an RCS user");
            } catch (RCSException expected) {
            }
        } finally {
            hibernate.closeSession(session);
        }
    }
}

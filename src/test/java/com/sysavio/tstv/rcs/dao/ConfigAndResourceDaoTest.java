package com.sysavio.tstv.rcs.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.tstv.rcs.DbTestSupport;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.MetadataConfig;

/**
 * The metadata configuration read at startup, the generic entity mappings of the EPG merge, and
 * the RM, RTC and maintenance window lookups the jobs decide on.
 */
public class ConfigAndResourceDaoTest {

    private Session session;

    @BeforeClass
    public static void startHibernate() throws Exception {
        DbTestSupport.startHibernate();
    }

    @Before
    public void openSession() throws Exception {
        DbTestSupport.resetDatabase();
        session = RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession("test");
    }

    @After
    public void closeSession() {
        RCSHelperFactory.getHelperFactory().getHibernateHelper().closeSession(session);
    }

    /**
     * Startup lists every metadata option by type and stores the backend resources; recordings
     * take a rating only when it is configured for its type.
     */
    @Test
    public void metadataConfigAndBackendResources() throws Exception {
        MetadataConfigDao dao = RCSDaoFactory.getDaoFactory().getMetadataConfigDao();
        List<MetadataConfig> all = dao.getAllMetadataConfig();
        assertEquals(17, all.size());
        assertEquals("AudioType", all.get(0).getId().getType());
        assertEquals("TVRating", all.get(16).getId().getType());

        assertNotNull(dao.getMetadataConfig("TV-14", "TVRating"));
        assertNull(dao.getMetadataConfig("TV-14", "MPAARating"));

        DbTestSupport.execute("insert into backend_application_resources values ('en', 'stale', 'x'), ('fr', 'kept', 'y')");
        ResourceBundle bundle = ResourceBundle.getBundle("properties/BackendApplicationResources");
        dao.saveBackendApplicationResources(bundle, "en");
        assertEquals((long) Collections.list(bundle.getKeys()).size(), ((Number) DbTestSupport.queryValue(
                "select count(*) from backend_application_resources where language = 'en'")).longValue());
        assertEquals(0L, ((Number) DbTestSupport.queryValue(
                "select count(*) from backend_application_resources where resource_key = 'stale'")).longValue());
        assertEquals("y", DbTestSupport.queryValue("select resource_value from backend_application_resources where language = 'fr'"));
    }

    /** The EPG merge maps each new generic name once, and points every generic at its name's mapping. */
    @Test
    public void genericEntityMappingsOfTheEpgMerge() throws Exception {
        DbTestSupport.execute("insert into entity_mapping (mapping_id, name, type, generic_name) values (50, 'Size', 3, 'Size'), (51, 'Color', 1, null);"
                + "insert into program_generic (program_generic_id, program_id, name, value, mapping_id) values"
                + " (1, 'P1', 'Color', 'red', null), (2, 'P2', 'Color', 'blue', null), (3, 'P1', 'Size', 'L', 51)");
        EntityMappingDao dao = RCSDaoFactory.getDaoFactory().getEntityMappingDao();
        dao.createMissingEntityMappingsForProgramGenerics();
        dao.updateProgramGenericEntityMappings();
        Long color = dao.findGenericByName("Color").getMappingId();
        assertEquals("Size keeps its mapping, Color gets one", 2L, ((Number) DbTestSupport.queryValue(
                "select count(*) from entity_mapping where type = 3")).longValue());
        assertEquals("1:" + color + ",2:" + color + ",3:50", DbTestSupport.queryValue("select string_agg(program_generic_id || ':'"
                + " || mapping_id, ',' order by program_generic_id) from program_generic"));
    }

    /**
     * An RM is kept while a live right maps it; a mirror RM's status is read in its parent's pool;
     * the RTCs of an RM are those of its pools; RCS's own maintenance window has no RM.
     */
    @Test
    public void rmRtcAndMaintenanceWindowLookups() throws Exception {
        DbTestSupport.execute("insert into right_ (right_id, state) values (1, 2), (2, 1);"
                + "insert into rm (rm_id, name) values (1, 'RM1'), (2, 'RM2');"
                + "insert into right_rm_map (right_id, rm_id) values (1, 1), (2, 2);"
                + "insert into rtc_pool (pool_id, rm_id) values (12, 2), (11, 1);"
                + "insert into rtc (rtc_id, pool_id) values (5, 11), (6, 12), (7, 11);"
                + "insert into maintenance_window (maintenance_window_id, rm_id) values (1, 1), (2, null)");
        RCSDaoFactory factory = RCSDaoFactory.getDaoFactory();
        assertFalse("a deleted right doesn't hold the RM", factory.getRightRmMapDao().isRightExistsForRm(1L));
        assertTrue(factory.getRightRmMapDao().isRightExistsForRm(2L));

        assertEquals(Long.valueOf(11), factory.getRtcPoolDao().getRtcPoolByRmId(1L).getPoolId());
        assertEquals(Arrays.asList(5L, 7L), factory.getRtcDao().getAllRtcIdsForRm(1L));
        assertEquals(Long.valueOf(2), factory.getRtcDao().getRmIdOfRtc(6L));

        assertEquals(Long.valueOf(2), factory.getMaintenanceWindowDao().getRCSMaintenanceWindow().getMaintenanceWindowId());
    }
}

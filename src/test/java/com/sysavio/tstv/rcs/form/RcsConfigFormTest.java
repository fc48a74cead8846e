/*
 * Validates an RcsConfigForm on its save path twice with the same mapping. A window starting a day
 * ago must give exactly one error, with the start-before-current-time key, and a window starting a
 * day ahead must give none. One session is opened for the whole class and closed after the last
 * test.
 */
package com.sysavio.tstv.rcs.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.tstv.rcs.DbTestSupport;
import com.sysavio.tstv.rcs.dto.MaintenanceWindowDto;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.MaintenanceWindow;
import com.sysavio.tstv.rcs.util.RCSConstants;

/**
 * The edit RCS page's save (/rcsConfig, parameter saveConfig, validate="true"): while RCS is online
 * (the seed state) the maintenance window is checked.
 */
public class RcsConfigFormTest {

    @BeforeClass
    public static void setUp() throws Exception {
        DbTestSupport.startHibernate();
        // The session is not kept in a field; tearDown closes it with the no-argument
        // closeSession.
        RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession("test");
    }

    @AfterClass
    public static void tearDown() {
        RCSHelperFactory.getHelperFactory().getHibernateHelper().closeSession();
    }

    @Test
    public void saveConfigRefusesAMaintenanceWindowStartingInThePast() {
        ActionMapping mapping = new ActionMapping();
        mapping.setParameter("saveConfig");
        RcsConfigForm form = new RcsConfigForm();

        form.setMaintenanceWindow(window(-1));
        // The request is passed as null, so the check under test works from the mapping and the
        // form alone.
        ActionErrors errors = form.validate(mapping, null);
        assertEquals(1, errors.size());
        assertEquals(RCSConstants.ErrorMessageKey.MAINTENANCE_WINDOW_START_TIME_BEFORE_CURRENT_TIME,
                ((ActionMessage) errors.get().next()).getKey());

        form.setMaintenanceWindow(window(1));
        assertTrue(form.validate(mapping, null).isEmpty());
    }

    /** A one-hour window starting the given number of days from now, as the page shows it. */
    private static MaintenanceWindowDto window(int days) {
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Adding a negative count moves the start back, so window(-1) starts a day before now.
        start.add(Calendar.DAY_OF_MONTH, days);
        MaintenanceWindow window = new MaintenanceWindow();
        window.setStartTime(start);
        window.setDuration(60L);
        // The DTO is given the same zone as the Calendar, UTC.
        return new MaintenanceWindowDto(window, "UTC");
    }
}

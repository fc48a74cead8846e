/*
 * Extends Quartz's servlet initializer: once Quartz has built its scheduler factory and stored it
 * in the servlet context, the factory is handed to AbstractRCSJob and the EPG download,
 * auto-approve and still-image sync managers are initialised in turn. On undeploy it shuts down
 * every scheduler the factory knows, lets the parent clean up, and then tears down the static
 * cluster configuration.
 */
package com.sysavio.tstv.rcs.servlet;

import com.sysavio.tstv.rcs.quartzjob.AbstractRCSJob;
import com.sysavio.tstv.rcs.quartzjob.AutoApproveExecutionManager;
import com.sysavio.tstv.rcs.quartzjob.EpgDataDownloadManager;
import com.sysavio.tstv.rcs.quartzjob.StillImageRMSyncManager;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.ClusterConfiguration;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.ee.servlet.QuartzInitializerServlet;
import org.quartz.impl.StdSchedulerFactory;

public class RCSQuartzInitializerServlet extends QuartzInitializerServlet {

    private static final Log LOG = LogFactory.getLog(RCSQuartzInitializerServlet.class);
	/**
	 * Shared static cluster configuration, created when the class loads and destroyed as the last
	 * step of destroy.
	 */
	public static ClusterConfiguration conf = new ClusterConfiguration();

    public RCSQuartzInitializerServlet() {
        super();
    }

    @Override
    public void init(ServletConfig config)
                    throws ServletException {
        // Must run first, because the parent init creates the StdSchedulerFactory and places it in
        // the context that initializeQuartzScheduler reads back.
        super.init(config);

            ServletContext context = getServletContext();
            // The factory is registered before the three managers' init calls, so it is already
            // set on AbstractRCSJob when they run.
            initializeQuartzScheduler(context);
            EpgDataDownloadManager.getInstance().init();
            AutoApproveExecutionManager.getInstance().init();
            StillImageRMSyncManager.getInstance().init();
}

    private void initializeQuartzScheduler(ServletContext context) {
        StdSchedulerFactory factory = (StdSchedulerFactory)context
                        .getAttribute("org.quartz.impl.StdSchedulerFactory.KEY");
        AbstractRCSJob.setSchedulerFactory(factory);
    }

    public void destroy(){
        ServletContext context = getServletContext();
        shutDownAllSchedulers(context);
        super.destroy();
        conf.destroy();
    }

    private void shutDownAllSchedulers(ServletContext context) {

        try {
            StdSchedulerFactory factory = (StdSchedulerFactory)context.getAttribute("org.quartz.impl.StdSchedulerFactory.KEY");
            Collection schedulerList = factory.getAllSchedulers();
            Iterator schedulerIterator = schedulerList.iterator();
            // A SchedulerException from any shutdown ends the loop, so schedulers later in the
            // list get no shutdown call; the error is only logged.
            while (schedulerIterator.hasNext()) {
                Scheduler scheduler = (Scheduler)schedulerIterator.next();
                scheduler.shutdown();
            }
        } catch (SchedulerException ex) {
            LOG.fatal("Error while shutting down the schedulers.",ex);
        }
    }

}

package com.sysavio.tstv.rcs.log.async;

import com.sysavio.tstv.rcs.model.AlarmActivityLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton that queues alarm, activity and log entries. The first getInstance() starts one
 * LogWriter thread, which drains the queue about once a second into ALARM_ACTIVITYLOG (or, when
 * the database write fails, into alarmactivitylog.log in the log directory). dispose() stops the
 * writer after its last drain.
 */
public class LogManager
{
	private static final Log LOG = LogFactory.getLog(LogManager.class);

	/**
	 * How long dispose() waits for the writer's last drain, in milliseconds.
	 */
	private static final long WRITER_STOP_WAIT = 10000;

	private static LogManager instance = null;

	private final ConcurrentLinkedQueue<AlarmActivityLog> queue = new ConcurrentLinkedQueue<AlarmActivityLog>();

	private final Logger logger = new Logger(this);
	private final Logger activityLogger = new Logger(this);
	private final Logger alarmLogger = new Logger(this);

	private String logDirectory = null;

	private LogWriter writer = null;
	private Thread writerThread = null;

	private LogManager()
	{
	}

	/**
	 * Creates the manager and starts its writer thread on the first call.
	 */
	public static synchronized LogManager getInstance()
	{
		if (instance == null)
		{
			instance = new LogManager();
			instance.startWriter();
		}
		return instance;
	}

	public static Logger getLogger()
	{
		return getInstance().logger;
	}

	public static Logger getActivityLogger()
	{
		return getInstance().activityLogger;
	}

	public static Logger getAlarmLogger()
	{
		return getInstance().alarmLogger;
	}

	private synchronized void startWriter()
	{
		writer = new LogWriter(this);
		writerThread = new Thread(writer, "LogWriter");
		writerThread.start();
	}

	/**
	 * Directory of alarmactivitylog.log, the file the writer falls back to.
	 */
	public void setLogDirectory(String logDirectory)
	{
		this.logDirectory = logDirectory;
	}

	public String getLogDir()
	{
		return logDirectory;
	}

	void add(AlarmActivityLog entry)
	{
		queue.add(entry);
	}

	/**
	 * Removes and returns everything queued so far. The writer clears the returned list after
	 * writing it, so a new list is returned each time.
	 */
	synchronized List<AlarmActivityLog> pollAll()
	{
		List<AlarmActivityLog> entries = new ArrayList<AlarmActivityLog>();
		AlarmActivityLog entry;
		while ((entry = queue.poll()) != null)
		{
			entries.add(entry);
		}
		return entries;
	}

	/**
	 * Called by the writer at the end of its own dispose(), after its last drain.
	 */
	synchronized void writerStopped()
	{
		writer = null;
		writerThread = null;
	}

	/**
	 * Stops the writer and waits for its last drain. The writer's stop flag is set while holding
	 * this monitor, which the writer takes in pollAll() on every pass, so the writer sees it on its
	 * next pass.
	 */
	public void dispose()
	{
		Thread thread;
		synchronized (this)
		{
			if (writer == null)
			{
				return;
			}
			writer.stop();
			thread = writerThread;
		}

		try
		{
			thread.join(WRITER_STOP_WAIT);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		if (thread.isAlive())
		{
			LOG.warn("The log writer did not stop within " + WRITER_STOP_WAIT + " ms.");
		}

		synchronized (LogManager.class)
		{
			if (instance == this)
			{
				instance = null;
			}
		}
	}

	/**
	 * Hands entries to the manager's queue. The three loggers (log, activity, alarm) share the
	 * one queue and writer.
	 */
	public static class Logger
	{
		private final LogManager manager;

		private int logLevel;

		Logger(LogManager manager)
		{
			this.manager = manager;
		}

		/**
		 * Set from the Log_Level context parameter (3 by default). Entries are not filtered by it.
		 */
		public void setLogLevel(int logLevel)
		{
			this.logLevel = logLevel;
		}

		/**
		 * Queues the entry for the writer.
		 */
		public void log(AlarmActivityLog entry)
		{
			manager.add(entry);
		}
	}
}

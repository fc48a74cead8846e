/*
 * Moves queued alarm and activity log records from a LogManager into the ALARM_ACTIVITYLOG table
 * on a background thread. run wakes every second and calls purgeDataJNDI until a poll returns no
 * records. Each batch takes its ids from a database sequence and is inserted in one manual
 * transaction that commits every 1000 rows. If any step fails, uncommitted rows are rolled back
 * and the batch is appended as text to alarmactivitylog.log in the manager's log directory. stop
 * ends the loop after the current pass; dispose then flushes one last batch and tells the manager
 * the writer has stopped.
 */
package com.sysavio.tstv.rcs.log.async;

import com.sysavio.tstv.rcs.model.AlarmActivityLog;
import com.sysavio.tstv.rcs.recqueue.RecReqQueueSystemUtils;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.DBUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.sql.DataSource;

class LogWriter implements Runnable
{
	private LogManager manager = null;
	
	private boolean running=false;
	private DataSource datasource = null;
	
	LogWriter(LogManager manager)
	{
		this.manager = manager;
	}
	
	public void run() 
	{
		running = true;
		Thread.yield();
		
		int sleepmultiplier = 1;
		while (running)
		{
			try
			{
				// The multiplier is never changed, so each pass pauses one second.
				Thread.sleep(sleepmultiplier*1000);
			}
			catch (InterruptedException e)
			{
			    e.printStackTrace();
			    break;
			}
			
			// A nonzero return means records were taken, so another poll follows; the loop ends
			// only on an empty poll.
			while (purgeDataJNDI() != 0)
			{
				//keep running until queue is cleared
			}
		}
		dispose();
	}
		

	private int purgeDataJNDI() 
	{
	    
		List<AlarmActivityLog> aactivityLogs = manager.pollAll();
		// The count includes null entries, which are skipped below but still make run poll again.
		int retVal = aactivityLogs.size(); 
		if(retVal == 0)
		{
			return retVal;
		}
		
        Connection conn = null;
		PreparedStatement stmtSeq = null;
		ResultSet rsSeq = null;
		PreparedStatement stmt = null;
		String sql = null;
		
		try
		{
			conn = createConnection();
			if(conn == null)
			{
				throw new Exception("Could not get connection!");
			}
			// Manual commit lets a failure undo every row inserted since the last commit.
			conn.setAutoCommit(false);
			
			sql = "SELECT nextval('ALARM_ACTIVITYLOG_SEQ') FROM DUAL";
			stmtSeq = conn.prepareStatement(sql);
			
			// Both timestamps are formatted once, here, and embedded as literals. Every row in a
			// batch therefore gets the same create and update time rather than the record's own
			// dates. The formatted text must fit the 'mm-dd-yyyy hh24:mi:ss' pattern.
			sql = "INSERT INTO ALARM_ACTIVITYLOG " +
				  "(ID, TYPE, SEVERITY, COMPONENT, DESCRIPTION, CREATED_BY, " +
					"CREATE_DATE, UPDATED_BY, UPDATE_DATE, EVENT_NAME, ERROR_CODE) " + 
					"VALUES (?, ?, ?, ?, ?, ?, to_timestamp('" +
					CommonUtils.formatCalendarDateTime(Calendar.getInstance()) + 
					"' , 'mm-dd-yyyy hh24:mi:ss'), ?, to_timestamp('" +
					CommonUtils.formatCalendarDateTime(Calendar.getInstance()) +
					"' , 'mm-dd-yyyy hh24:mi:ss'), ?, ?)";
			
			stmt = conn.prepareStatement(sql);
			
			int nextId = -1;
			int counter = 0;
			for(AlarmActivityLog aactivityLog : aactivityLogs)
			{
				if(aactivityLog==null)
					continue;
				
				counter++;
				
				// One sequence query per row gives each insert its own id before it runs.
				rsSeq = stmtSeq.executeQuery();
				rsSeq.next();
				nextId = rsSeq.getInt(1);
				rsSeq.close();
				
				stmt.setInt(1, nextId);
				// A null type or severity throws here, which sends the whole batch down the
				// failure path.
				stmt.setInt(2, aactivityLog.getType().byteValue());
				stmt.setInt(3, aactivityLog.getSeverity().byteValue());
				stmt.setString(4, aactivityLog.getComponent());
				// Descriptions of 1024 characters or more are cut to their first 1023. A
				// 1500-character text is stored as 1023 characters, and a 1023-character text is
				// kept whole.
				stmt.setString(5, (aactivityLog.getDescription() != null && aactivityLog.getDescription().length() >= 1024) ?
						aactivityLog.getDescription().substring(0, 1023) : aactivityLog.getDescription());
				stmt.setString(6,aactivityLog.getCreatedBy());
				stmt.setString(7,aactivityLog.getUpdatedBy());
				stmt.setString(8,aactivityLog.getEventName());
				
				if (aactivityLog.getErrorCode() != null)
					stmt.setInt(9, aactivityLog.getErrorCode().getErrorCode());
				else
					stmt.setNull(9,java.sql.Types.INTEGER);
				
    	  		stmt.execute();

    	  		// Intermediate commits keep the open transaction bounded: 2500 records commit at
    	  		// 1000 and 2000, then at the final commit below.
    	  		if (counter >= 1000)
    	  		{
    	  			conn.commit();
    	  			counter = 0;
    	  		}
			}
			conn.commit();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			
			if(conn != null)
			{
				try
				{
					conn.rollback();
				}
				catch (SQLException e1)
				{
					e1.printStackTrace();
				}
			}
			
			// The whole polled batch is written, not just the row that failed.
			writeToFile(aactivityLogs);
		}
		finally
		{
		    
        	DBUtils.close(rsSeq, stmtSeq);
        	DBUtils.close(stmt);
        	DBUtils.close(conn);
        	
      	    stmtSeq = null;
      	    rsSeq = null;
      	    stmt = null;
      	  	conn = null;
		}
		
		// The polled list is emptied once the batch has been handled.
		aactivityLogs.clear();
		return retVal;
	}
	
	private Connection createConnection() throws NamingException, SQLException
	{
		try
		{
			// The DataSource is looked up once and reused; a failed lookup leaves it null, so the
			// next call tries again.
			if(datasource == null)
			{
				Context context = new InitialContext();
				datasource = (DataSource) context.lookup("java:comp/env/jdbc/RcsDB");
			}
			return datasource.getConnection();
		}
		catch(NoInitialContextException nice)
		{
			// Outside a container there is no JNDI; fall back to a direct connection
			return RecReqQueueSystemUtils.getConnection();
		}
	}
	
	private void writeToFile(List<AlarmActivityLog> aactivityLogs)
	{
		// The directory is created even when the list is empty.
		String dir = manager.getLogDir();
	    File d = new File(dir);
	    if(!d.exists())
	    {
	    	d.mkdirs();
	    }
	    
		
		if(aactivityLogs.size()>0)
		{
		    File activityFile = null;  		
		    FileOutputStream activityFos = null;
		    
		    try
		    {
		    	activityFile = new File(dir + System.getProperty("file.separator") + "alarmactivitylog.log");
		    	activityFos = new FileOutputStream(activityFile,true);
		    	for(AlarmActivityLog aactivityLog : aactivityLogs)
		    	{
		    		// Each line is AlarmActivityLog.toString in the platform default charset; if
		    		// writing fails, the batch is printed to standard output instead.
		    		activityFos.write(aactivityLog.toString().getBytes());
		    		activityFos.write(System.getProperty("line.separator").getBytes());
		    	}
		    }
		    catch (Throwable e)
		    {
		    	e.printStackTrace();
		    	for (AlarmActivityLog aactivityLog : aactivityLogs)
		    	{
		    		System.out.println(aactivityLog.toString());
		    	}
		    }
		    finally
		    {
		    	if (activityFos != null)
		    	{
		    		try
		    		{
		    			activityFos.close();
		    		} 
		    		catch (IOException e)
		    		{
		    			e.printStackTrace();
		    		}
		    	}
		    	activityFos = null;
		    	activityFile = null;
		    }
		}
	}
	
	public void stop()
	{
		running = false;
	}
	/**
	 * Flushes only one more batch, then clears the cached DataSource and the manager reference, so
	 * it must be the writer's last call.
	 */
	public void dispose()
	{
		stop();
		this.purgeDataJNDI();
		datasource = null;
		manager.writerStopped();
		manager = null;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException("Singleton object!");
	}

}

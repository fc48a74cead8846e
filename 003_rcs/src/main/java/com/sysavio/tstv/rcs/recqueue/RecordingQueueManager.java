package com.sysavio.tstv.rcs.recqueue;

import com.sysavio.tstv.rcs.model.RecordingQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps track of the queue activity per RM. The producer hands over batches of queue rows, one
 * RM each; this thread passes them on to the processor, which may have to wait for a free worker.
 * An RM with a batch handed over and not yet processed, or with a failed delivery
 * (FailedRMSchedule), gets no further batch; when a batch is processed, the producer is woken to
 * look for the RM's next rows.
 */
public class RecordingQueueManager implements Runnable {

	private static final Log LOG = LogFactory.getLog(RecordingQueueManager.class);

	private RecRequestProcessor processor;

	private RecordingQueueProducer producer;

	/**
	 * Batches handed over by the producer, not yet passed to the processor.
	 */
	private LinkedBlockingQueue<ArrayList<RecordingQueue>> recordingQueueLists = new LinkedBlockingQueue<ArrayList<RecordingQueue>>();

	/**
	 * RMs with a batch handed over and not yet processed.
	 */
	private Set<Long> rmIdsInProcess = Collections.synchronizedSet(new HashSet<Long>());

	/**
	 * RMs a recording request could not be delivered to; users synchronize on the set.
	 */
	private HashSet<FailedRMSchedule> failedRMScheduleSet = new HashSet<FailedRMSchedule>();

	private volatile boolean running = true;

	public RecordingQueueManager(RecRequestProcessor processor, RecordingQueueProducer producer) {
		this.processor = processor;
		this.producer = producer;
	}

	/**
	 * Passes the handed over batches on to the processor. An interrupt (a cluster membership
	 * change) does not end it; stop() does.
	 */
	public void run() {
		while (running) {
			try {
				ArrayList<RecordingQueue> recordingQueueList = recordingQueueLists.poll(1, TimeUnit.SECONDS);
				if (recordingQueueList != null) {
					processor.process(recordingQueueList);
				}
			} catch (InterruptedException e) {
				LOG.debug("Recording queue manager interrupted");
			} catch (Exception e) {
				LOG.error("Error while handing recording queue rows to the processor", e);
			}
		}
	}

	public void stop() {
		running = false;
	}

	/**
	 * Takes a batch of queue rows of one RM, already selected (state 1), for the processor.
	 */
	public void addRecordingQueueList(ArrayList<RecordingQueue> recordingQueueList) {
		rmIdsInProcess.add(recordingQueueList.get(0).getRmId());
		recordingQueueLists.add(recordingQueueList);
	}

	/**
	 * Called by the processor when the batch of the RM is done, whatever its outcome.
	 */
	public void recordingQueueListProcessed(long rmId) {
		rmIdsInProcess.remove(rmId);
		producer.wakeUp();
	}

	/**
	 * True when the RM may get a new batch: none of its batches is in process and its last
	 * delivery did not fail.
	 */
	public boolean isRMAvailable(long rmId) {
		if (rmIdsInProcess.contains(rmId)) {
			return false;
		}
		synchronized (failedRMScheduleSet) {
			Iterator<FailedRMSchedule> failedRMIterator = failedRMScheduleSet.iterator();
			while (failedRMIterator.hasNext()) {
				if (failedRMIterator.next().getRmId() == rmId) {
					return false;
				}
			}
		}
		return true;
	}

	public HashSet<FailedRMSchedule> getFailedRMScheduleSet() {
		return failedRMScheduleSet;
	}

	public void addFailedRM(FailedRMSchedule failedRMSchedule) {
		synchronized (failedRMScheduleSet) {
			failedRMScheduleSet.add(failedRMSchedule);
		}
		LOG.warn("RM " + failedRMSchedule.getRmId() + " failed; its recording requests wait for it to come back");
	}

	public void removeFailedRM(FailedRMSchedule failedRMSchedule) {
		synchronized (failedRMScheduleSet) {
			failedRMScheduleSet.remove(failedRMSchedule);
		}
		producer.wakeUp();
	}
}

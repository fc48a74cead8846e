package com.sysavio.tstv.rcs.epg.sync;

import com.sysavio.tstv.rcs.epg.parser.listener.IEPGElementListener;
import com.sysavio.tstv.rcs.epg.parser.model.IEPGElement;
import com.sysavio.tstv.rcs.util.HibernateSessionFactory;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.StatelessSession;
import org.hibernate.Transaction;

/**
 * Base for parser listeners that insert elements through stateless sessions. Subclasses must
 * create their sessions with newSession() before open() is called, because open() begins one
 * transaction per session that exists at that moment.
 */
public abstract class EPGElementLoadingListener<T extends IEPGElement<?>> implements IEPGElementListener<T> {

    private List<StatelessSession> sessions;
    private List<Transaction> transactions;

    long listenCount = 0;

    public EPGElementLoadingListener() {
        sessions = new ArrayList<StatelessSession>();
        transactions = new ArrayList<Transaction>();
    }

    public abstract void save(T element);

    public void listen(T element) {
        save(element);
        listenCount++;
        // After every 10,000th element, all open transactions are committed and new ones begun.
        // For example, with 25,000 elements, commits happen at 10,000 and 20,000, and close()
        // commits the last 5,000.
        if (listenCount % 10000 == 0) {
            commit();
        }
    }

    private void commit() {
        commitTransactions();
        // Clearing before beginTransactions() keeps transactions.get(i) paired with
        // sessions.get(i).
        transactions.clear();
        beginTransactions();
    }

    /**
     * Called before parsing begins. Begins a transaction on every session
     * created by this listener.
     */
    public void open() {
        beginTransactions();
    }

    /*
     * Begin the transactions created.
     */
    public void beginTransactions() {
        // Transactions are added in session order. commitTransactions() relies on this index
        // pairing, and it needs open() to have run first.
        for (int i = 0; i < sessions.size(); i++) {
            transactions.add(sessions.get(i).beginTransaction());

        }
    }

    /**
     * Called when parsing has finished. Commits the transactions and closes
     * the sessions.
     */
    public void close() {
        try {
            commitTransactions();
        } finally {
            try {
                // Roll back whatever is still open if a commit did not complete.
                for (Transaction transaction : transactions) {
                    if (transaction.isActive()) {
                        try {
                            transaction.rollback();
                        } catch (RuntimeException e) {
                            // keep rolling back the others; the commit failure propagates
                        }
                    }
                }
            } finally {
                closeSessions();
            }
        }
    }

    /*
     * Commit all the transactions created.
     */
    public void commitTransactions() {
        for (int i = 0; i < sessions.size(); i++) {
            if (transactions.get(i).isActive()) {
                transactions.get(i).commit();
            }

        }
    }

    /*
     * Close all the sessions that are created
     */
    public void closeSessions() {
        for (StatelessSession session : sessions) {
            session.close();
        }

    }

    /* Returns a StatelessSession. Use this method instead
     * of HibernateSessionFactory.openStatelessSession()
     */
    public StatelessSession newSession() {
        // Sessions opened here are registered, so they get a transaction and are committed and
        // closed with this listener.
        StatelessSession result = HibernateSessionFactory.openStatelessSession();
        sessions.add(result);
        return result;
    }
}

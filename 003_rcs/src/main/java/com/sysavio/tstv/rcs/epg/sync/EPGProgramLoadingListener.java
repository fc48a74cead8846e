/*
 * Writes each parsed program element into staging tables through three Hibernate stateless
 * sessions: one for the program, one for its cast credits and one for its program generics. The
 * sessions are registered with the base listener in the constructor, before open() is called. As a
 * result, open() begins a transaction on each session, every 10,000 listened elements commits and
 * restarts them, and close() commits and closes them.
 */
package com.sysavio.tstv.rcs.epg.sync;

import com.sysavio.tstv.rcs.epg.parser.model.ProgramElement;
import com.sysavio.tstv.rcs.model.BaseCastCredits;
import com.sysavio.tstv.rcs.model.BaseProgramGeneric;
import com.sysavio.tstv.rcs.model.IncomingProgram;

import org.hibernate.StatelessSession;

public class EPGProgramLoadingListener extends EPGElementLoadingListener<ProgramElement> {

    private StatelessSession programsSession;
    private StatelessSession castCreditsSession;
    private StatelessSession genericsSession;

    public EPGProgramLoadingListener() {
        super();
        programsSession = newSession();
        castCreditsSession = newSession();
        genericsSession = newSession();
    }

    public void save(ProgramElement element) {
        IncomingProgram program = element.getModel();

        programsSession.insert(program);

        // Program's cast credits
        if (program.getCastCreditses() != null && !program.getCastCreditses().isEmpty()) {
            // A null or empty credit set inserts nothing; each credit goes through its own
            // session, separate from the program row.
            for (BaseCastCredits cc : program.getCastCreditses()) {
                castCreditsSession.insert(cc);
            }
        }

        // Program's generics
        if (program.getProgramGenerics() != null) {
            for (BaseProgramGeneric programGeneric : program.getProgramGenerics()) {
                genericsSession.insert(programGeneric);
            }
        }
    }
}

/*
 * Ties a BaseGeneric name/value/asset entry to the program it belongs to.
 */
package com.sysavio.tstv.rcs.model;

public class BaseProgramGeneric extends BaseGeneric {

    private BaseProgram program;

    public BaseProgramGeneric() {
    }

    public BaseProgramGeneric(
        BaseProgram program,
        String name,
        String value,
        String asset) {
    	// Delegates with a null entity mapping.
    	this(program, name, value, asset, null);
    }
    public BaseProgramGeneric(
            BaseProgram program,
            String name,
            String value,
            String asset,
            EntityMapping entityMapping) {
        super(name, value, asset, entityMapping);
        this.program = program;
    }

    public BaseProgram getProgram() {
        return this.program;
    }
    
    /**
     * Accepts only a Program, although the getter returns BaseProgram.
     */
    public void setProgram(Program program) {
        this.program = program;
    }
    
    public String toString(){
    	// With no program set, this prints "Program(null) " before the BaseGeneric text.
    	String programId = (program != null)? program.getProgramId() : null; 
        return "Program(" + programId + ") " + super.toString();
    }
}

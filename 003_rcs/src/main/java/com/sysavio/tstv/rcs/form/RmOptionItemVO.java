package com.sysavio.tstv.rcs.form;

/**
 * An RM as an option of a drop-down list: its id and name.
 */
public class RmOptionItemVO {

	private Long id;

	private String name;

	/**
	 * Used by the HQL constructor expressions of RmDao, in this parameter order.
	 */
	public RmOptionItemVO(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

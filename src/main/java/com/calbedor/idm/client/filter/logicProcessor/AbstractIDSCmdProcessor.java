package com.calbedor.idm.client.filter.logicProcessor;

/**
 * Base of the processors that carry out one command the IDS sends through the filter (header
 * "trs-ids-cmd").
 */
public abstract class AbstractIDSCmdProcessor implements IDSCmdProcessor {

	public AbstractIDSCmdProcessor() {
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getIDSCmd() + "]";
	}
}

package com.calbedor.idm.interact.agent.validator;

/**
 * One configuration key of the agent as the validators report it: its value, description, whether
 * it is required, and the error found, if any.
 */
public class AgentConfigItem {

	private String name;

	private String value;

	private String desc;

	private boolean notNull;

	private boolean error;

	private String errorMessage;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isNotNull() {
		return notNull;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "AgentConfigItem[name=" + name + ", value=" + value + ", notNull=" + notNull + ", error=" + error
				+ ", errorMessage=" + errorMessage + "]";
	}
}

package com.calbedor.idm.client.authorization.bo;

import java.io.Serializable;

/**
 * A role of the application as the authorization service exchanges it with the IDS: its id and name.
 */
public class Role implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	private final String name;

	public Role(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "Role[id=" + id + ", name=" + name + "]";
	}
}

/*
 * Passes every user and group change on to DemoAppActor unchanged, returning the superclass's
 * result, after first noting the call in CHANGES. Tests read CHANGES to see which actor methods
 * pushed commands reached and with which values, and clear it before checking.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import com.calbedor.idm.client.actor.ActorException;
import com.calbedor.idm.client.actor.DemoAppActor;
import com.calbedor.idm.client.actor.SSOGroup;
import com.calbedor.idm.client.actor.SSOUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * Test support: the demo actor, also noting each change the server pushes ("addUser bob
 * bob@example.org", "moveToGroup bob Development").
 */
public class RecordingActor extends DemoAppActor {

	/**
	 * Static, so it is shared by every instance and thread; CopyOnWriteArrayList lets request
	 * threads add entries while the test thread reads. Entries keep call order.
	 */
	public static final List<String> CHANGES = new CopyOnWriteArrayList<String>();

	@Override
	public boolean addUser(SSOUser user, HttpServletRequest request) throws ActorException {
		CHANGES.add("addUser " + user.getUserName() + " " + user.getMail());
		return super.addUser(user, request);
	}

	@Override
	public boolean updateUser(SSOUser user, HttpServletRequest request) throws ActorException {
		// Records the user's groupFullPath property, so a test can see which group the update
		// placed the user in, e.g. "updateUser carol Company/Development".
		CHANGES.add("updateUser " + user.getUserName() + " " + user.getProperty("groupFullPath"));
		return super.updateUser(user, request);
	}

	@Override
	public boolean removeUser(SSOUser user, HttpServletRequest request) throws ActorException {
		CHANGES.add("removeUser " + user.getUserName());
		return super.removeUser(user, request);
	}

	@Override
	public boolean enableUser(SSOUser user) throws ActorException {
		CHANGES.add("enableUser " + user.getUserName());
		return super.enableUser(user);
	}

	@Override
	public boolean disableUser(SSOUser user) throws ActorException {
		CHANGES.add("disableUser " + user.getUserName());
		return super.disableUser(user);
	}

	@Override
	public boolean addGroup(SSOGroup group, HttpServletRequest req) {
		// Adding and updating a group record its full path; deleting records only the display
		// name, e.g. "delGroup Operations".
		CHANGES.add("addGroup " + group.getGroupFullPath());
		return super.addGroup(group, req);
	}

	@Override
	public boolean updateGroup(SSOGroup group, HttpServletRequest req) {
		CHANGES.add("updateGroup " + group.getGroupFullPath());
		return super.updateGroup(group, req);
	}

	@Override
	public boolean delGroup(SSOGroup group, HttpServletRequest req) {
		CHANGES.add("delGroup " + group.getGroupDisplayName());
		return super.delGroup(group, req);
	}

	@Override
	public boolean moveToGroup(SSOUser user, SSOGroup group) throws ActorException {
		// Membership changes record the group's display name, e.g. "moveToGroup bob Development".
		CHANGES.add("moveToGroup " + user.getUserName() + " " + group.getGroupDisplayName());
		return super.moveToGroup(user, group);
	}

	@Override
	public boolean removeFromGroup(SSOUser user, SSOGroup group) throws ActorException {
		CHANGES.add("removeFromGroup " + user.getUserName() + " " + group.getGroupDisplayName());
		return super.removeFromGroup(user, group);
	}
}

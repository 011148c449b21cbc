/*
 * Keeps authorization data in memory: a fixed group tree and role set built in the constructor,
 * plus one assignment set per user name. Group and role assignments share that set and are told
 * apart by a "g:" or "r:" prefix on the id, so a group and a role with the same id never clash.
 * Every public method is synchronized on the instance, which guards the plain maps and sets they
 * share. Lookups and changes reach a user's set through assigned, which creates an empty set on
 * first use.
 */
package com.calbedor.idm.client.authorization;

import com.calbedor.idm.client.actor.ActorException;
import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.client.authorization.bo.Group;
import com.calbedor.idm.client.authorization.bo.Role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Demo authorization actor of the demo web app (web.xml, init-param Actor of
 * AuthorizationServiceServlet): a small group tree and a few roles held in memory, and each user's
 * assignments by user name, kept while the servlet lives.
 */
public class DemoAuthorizationActor implements IAuthorizationActor {

	private static final Logger LOG = Logger.getLogger(DemoAuthorizationActor.class);

	/** group id → group, in tree order */
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	/** group id → ids of its sub groups; the roots under null */
	private final Map<String, List<String>> children = new HashMap<String, List<String>>();
	/**
	 * role id → role, in insertion order, which listAllRoles returns.
	 */
	private final Map<String, Role> roles = new LinkedHashMap<String, Role>();
	/** user name → ids of the groups and roles assigned ("g:" and "r:" before the id) */
	private final Map<String, Set<String>> assignments = new HashMap<String, Set<String>>();

	/**
	 * Builds two roots, g1 and g2, with g11 and g12 under g1; sibling order follows the order of
	 * these calls.
	 */
	public DemoAuthorizationActor() {
		addGroup(null, "g1", "Head office");
		addGroup("g1", "g11", "Development");
		addGroup("g1", "g12", "Operations");
		addGroup(null, "g2", "Partners");
		roles.put("r1", new Role("r1", "admin"));
		roles.put("r2", new Role("r2", "editor"));
		roles.put("r3", new Role("r3", "reader"));
	}

	private void addGroup(String parentId, String id, String name) {
		groups.put(id, new Group(id, name));
		// A null parentId is a valid HashMap key, so the roots collect under null, where
		// listRootGroups reads them.
		List<String> ids = children.get(parentId);
		if (ids == null) {
			ids = new ArrayList<String>();
			children.put(parentId, ids);
		}
		ids.add(id);
	}

	public synchronized boolean isGroupAssigned(Group group, SSOUser user) throws ActorException {
		// Checks only the stored id, so a group this actor does not know gives false rather than
		// an error.
		return assigned(user).contains("g:" + group.getId());
	}

	public synchronized boolean isRoleAssigned(Role role, SSOUser user) throws ActorException {
		return assigned(user).contains("r:" + role.getId());
	}

	/**
	 * Returns a new list, so a caller that changes it leaves roles as it is.
	 */
	public synchronized List listAllRoles() throws ActorException {
		return new ArrayList<Role>(roles.values());
	}

	public synchronized List listRootGroups() throws ActorException {
		return subGroups(null);
	}

	public synchronized List listSubGroups(Group group) throws ActorException {
		return subGroups(group.getId());
	}

	public synchronized void assignToGroup(Group group, SSOUser user) throws ActorException {
		// An unknown id throws before the user's set is created or changed.
		knownGroup(group);
		assigned(user).add("g:" + group.getId());
		LOG.info("user " + user.getUserName() + " assigned to " + group);
	}

	public synchronized void removeFromGroup(Group group, SSOUser user) throws ActorException {
		knownGroup(group);
		assigned(user).remove("g:" + group.getId());
		LOG.info("user " + user.getUserName() + " removed from " + group);
	}

	public synchronized void assignRole(Role role, SSOUser user) throws ActorException {
		knownRole(role);
		assigned(user).add("r:" + role.getId());
		LOG.info("user " + user.getUserName() + " given " + role);
	}

	public synchronized void revokeRole(Role role, SSOUser user) throws ActorException {
		knownRole(role);
		assigned(user).remove("r:" + role.getId());
		LOG.info("user " + user.getUserName() + " no longer has " + role);
	}

	private List<Group> subGroups(String parentId) {
		List<Group> result = new ArrayList<Group>();
		List<String> ids = children.get(parentId);
		if (ids != null) {
			for (String id : ids) {
				result.add(groups.get(id));
			}
		}
		// A leaf or unknown parent id has no children entry, so the result is an empty list.
		return result;
	}

	private Set<String> assigned(SSOUser user) {
		String userName = user.getUserName();
		if (userName == null) {
			// A null name is refused before any set is made, so no entry is ever stored under
			// null.
			throw new ActorException("no user name");
		}
		Set<String> ids = assignments.get(userName);
		// The first lookup for a name stores a new empty set, so even isGroupAssigned and
		// isRoleAssigned add an entry for that user.
		if (ids == null) {
			ids = new HashSet<String>();
			assignments.put(userName, ids);
		}
		return ids;
	}

	private void knownGroup(Group group) {
		// Only the id is checked; the group's name is not compared.
		if (!groups.containsKey(group.getId())) {
			throw new ActorException("no such group: " + group);
		}
	}

	private void knownRole(Role role) {
		if (!roles.containsKey(role.getId())) {
			throw new ActorException("no such role: " + role);
		}
	}
}

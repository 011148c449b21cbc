/*
 * Contract the processors use to read and change one user's group and role assignments. Listing
 * calls expose the group tree and the role set, query calls test a single assignment, and mutators
 * add or remove one; any call may throw ActorException.
 */
package com.calbedor.idm.client.authorization;

import com.calbedor.idm.client.actor.ActorException;
import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.client.authorization.bo.Group;
import com.calbedor.idm.client.authorization.bo.Role;

import java.util.List;

public abstract interface IAuthorizationActor
{
  public abstract boolean isGroupAssigned(Group group, SSOUser user)
    throws ActorException;

  public abstract boolean isRoleAssigned(Role role, SSOUser user)
    throws ActorException;

  /**
   * Returns a raw List. The processors cast its elements to Role, cast the two group listings'
   * elements to Group, and treat null as empty.
   */
  public abstract List listAllRoles()
    throws ActorException;

  public abstract List listRootGroups()
    throws ActorException;

  public abstract List listSubGroups(Group group)
    throws ActorException;

  public abstract void assignToGroup(Group group, SSOUser user)
    throws ActorException;

  public abstract void removeFromGroup(Group group, SSOUser user)
    throws ActorException;

  public abstract void assignRole(Role role, SSOUser user)
    throws ActorException;

  public abstract void revokeRole(Role role, SSOUser user)
    throws ActorException;
}

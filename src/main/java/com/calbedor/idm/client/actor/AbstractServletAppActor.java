/*
 * Base for IServletAppActor implementations that supplies logging-only defaults. start and stop
 * log the lifecycle; the disable, enable and unremove callbacks and every group callback log their
 * argument and return true; extractExtraInput collects the "sourceName" request parameter. Session
 * handling, credential extraction, login loading, and the user add, update, remove and exist
 * checks are left to subclasses.
 */
package com.calbedor.idm.client.actor;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public abstract class AbstractServletAppActor implements IServletAppActor
{
    private static final Logger LOG = Logger.getLogger(AbstractServletAppActor.class);

    public void start(ServletContext application)
    {
        LOG.info("actor start, application" + application);
    }

    public void stop()
    {
        LOG.info("actor stop");
    }

    public boolean disableUser(SSOUser user) throws ActorException
    {
        // The user must be non-null; its properties are only logged.
        LOG.info("disable user, user:" + user.getProperties());

        // True reports success to the caller even though no local user is changed.
        return true;
    }

    public boolean enableUser(SSOUser user) throws ActorException
    {
        LOG.info("enable user, user:" + user.getProperties());

        return true;
    }

    public boolean unremoveUser(SSOUser user, HttpServletRequest request)
            throws ActorException
    {
        LOG.info("unremove user, user:" + user.getProperties());
        return true;
    }

    public boolean addGroup(SSOGroup group, HttpServletRequest req)
    {
        LOG.info("add group, group:" + group.getGroupProperty());
        return true;
    }

    public boolean updateGroup(SSOGroup group, HttpServletRequest req)
    {
        LOG.info("update group, group:" + group.getGroupProperty());
        return true;
    }

    public boolean delGroup(SSOGroup group, HttpServletRequest req)
    {
        LOG.info("delete group:" + group.getGroupProperty());
        return true;
    }

    public boolean moveToGroup(SSOUser user, SSOGroup group)
            throws ActorException
    {
        // The user is logged through its own toString, and the group through getGroupProperty.
        LOG.info("move user:" + user + " to  group:" + group.getGroupProperty());
        return true;
    }

    public boolean removeFromGroup(SSOUser user, SSOGroup group)
            throws ActorException
    {
        LOG
                .info("move user:" + user + " from group:"
                        + group.getGroupProperty());
        return true;
    }

    public FormValues extractExtraInput(HttpServletRequest request)
            throws ActorException
    {
  
        // A missing parameter is stored as null; FormValues accepts null values and rejects only
        // empty names.
        String sourceName = request.getParameter("sourceName");
        FormValues values = new FormValues();
        values.put("sourceName", sourceName);
        // FormValues.toString lists the keys and the values on separate lines.
        LOG.info("extract extra login info, request = " + values.toString());
        return values;
    }
}

/*
 * Sample session-based actor that records a login by putting the user name under the "loginUser"
 * HTTP session attribute, and prints each user or group property it receives to standard output.
 * checkLocalLogin tests that attribute, loadLoginUser sets it and logout invalidates the whole
 * session. Every user and group sync callback, and userExist, reports success with true.
 * extractExtraInput gathers the source name, the auto-login choice and the verification code from
 * the login form.
 */
package com.calbedor.idm.client.actor;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class DemoAppActor extends StdHttpSessionBasedActor {
    private static final Logger LOG = Logger.getLogger(DemoAppActor.class);

    /**
     * Private, so this is a separate constant from DemoActor's, though it has the same value.
     */
    private static final String LOGIN_FLAG = "loginUser";

    /**
     * The session must be non-null: only IllegalStateException from an invalidated session is
     * caught, and it yields false.
     */
    public boolean checkLocalLogin(HttpSession session) throws ActorException {
        boolean loggedIn = false;
        try {
            if (session.getAttribute(LOGIN_FLAG) != null) {
                loggedIn = true;
            }
        } catch (IllegalStateException e) {
        }
        return loggedIn;

    }

    /**
     * implement the app specified login process after login success
     */
    public void loadLoginUser(HttpServletRequest request, SSOUser user)
            throws ActorException {

        // getSession() creates a session when the request has none, so the flag always has a
        // session to go into.
        HttpSession session = request.getSession();
        session.setAttribute(LOGIN_FLAG, user.getUserName());
        // Properties are written to standard output, one name/value pair per line, not to the log.
        Set names = user.propertyNames();
        Iterator iterator = names.iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            System.out.println("name: " + name);
            System.out.println("value: " + user.getProperty(name));
        }

        // Group info goes to the log at info level.
        LOG.info("loadLoginUser, user groups info:" + user.getSSOGroups());
    }

    /**
     * implement the app specified logout process when sso logout success
     */
    public void logout(HttpSession session) throws ActorException {
        try {
            // Invalidation removes the login flag together with everything else in the session.
            session.invalidate();
        } catch (IllegalStateException e) {
            // 已经失效掉了也就不用做什么事情了
        }
    }

    public boolean addUser(SSOUser user, HttpServletRequest request)
            throws ActorException {
    	
        // The user and its group are logged before its properties are printed.
        LOG.info("coApp add user, user:" + user + ",\n\r, ssoGroup:"
                + user.getSSOGroup());
        Set names = user.propertyNames();
        Iterator iterator = names.iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            System.out.println("name: " + name);
            System.out.println("value: " + user.getProperty(name));
        }
        // The result of the inherited listUserGroupInfo is printed, not stored.
        List userGroups = listUserGroupInfo(user);
        System.out.println("user group [" + userGroups + "] .");
        // Returning true tells the caller the user was accepted by this application.
        return true;
    }

    /**
     * Disabling and enabling only log the user; true reports success.
     */
    public boolean disableUser(SSOUser user) throws ActorException {
        LOG.info("DemoAppActor disableUser, user:" + user + ", userName:"
                + user.getUserName());

        return true;
    }

    public boolean enableUser(SSOUser user) throws ActorException {

        LOG.info("DemoAppActor enableUser, user:" + user + ", userName:"
                + user.getUserName());

        return true;
    }

    public String extractUserName(HttpServletRequest request)
            throws ActorException {
        // Unlike the GBK helper of AbstractWebCoAppActor, the parameter is returned as the
        // container decoded it; a missing parameter gives "".
        String result = request.getParameter("userName");
        if (result == null) {
            result = "";
        }
        return result;
    }

    public String extractUserPwd(HttpServletRequest request)
            throws ActorException {
        // A missing password is normalised to "".
        String result = request.getParameter("password");
        if (result == null) {
            result = "";
        }
        return result;
    }

    public FormValues extractExtraInput(HttpServletRequest request)
            throws ActorException {

        // Each of the three parameters may be absent and is then stored as null.
        String sourceName = request.getParameter("sourceName");
        String isAutoLogin = request.getParameter("isAutoLogin");
        // The verification code is passed on without being checked here.
        String TRSIDSVerifyCode = request.getParameter("TRSIDSVerifyCode");//验证码
        FormValues values = new FormValues();
        values.put("sourceName", sourceName);
        values.put("TRSIDSVerifyCode", TRSIDSVerifyCode);
        values.put("isAutoLogin", isAutoLogin);
        LOG.info("extract extra login info, request = " + values.toString());
        return values;
    }

    public boolean removeUser(SSOUser user, HttpServletRequest request)
            throws ActorException {
        LOG.info("coapp remove user,user:" + user);
        // The removed user's properties are printed before success is reported.
        Set names = user.propertyNames();
        Iterator iterator = names.iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            System.out.println("name: " + name);
            System.out.println("value: " + user.getProperty(name));
        }
        return true;
    }

    public boolean updateUser(SSOUser user, HttpServletRequest request)
            throws ActorException {
        LOG.info("coapp update user,user:" + user + ",\n\r, ssoGroup:"
                + user.getSSOGroup());
        Set names = user.propertyNames();
        Iterator iterator = names.iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            System.out.println("name: " + name);
            System.out.println("value: " + user.getProperty(name));
        }
        List userGroups = listUserGroupInfo(user);
        System.out.println("user group [" + userGroups + "] .");
        return true;
    }

    public boolean userExist(SSOUser user) throws ActorException {

        // Every user is reported as existing.
        return true;
    }

    public boolean addGroup(SSOGroup group, HttpServletRequest req) {
        LOG.info("add group, group:" + group);
        // Group properties are printed name by name; each name in the set is cast to String.
        Set names = group.propertyNames();
        Iterator iterator = names.iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            System.out.println("name: " + name);
            System.out.println("value: " + group.getProperty(name));
        }
        return true;
    }

    public boolean delGroup(SSOGroup group, HttpServletRequest req) {
        // Deleting a group only logs it.
        LOG.info("delete group:" + group);
        return true;
    }

    public boolean updateGroup(SSOGroup group, HttpServletRequest req) {
        LOG.info("update group, group:" + group);
        Set names = group.propertyNames();
        Iterator iterator = names.iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            System.out.println("name: " + name);
            System.out.println("value: " + group.getProperty(name));
        }
        return true;
    }

    public boolean moveToGroup(SSOUser user, SSOGroup group)
            throws ActorException {
        // Moves and removals between groups are only logged.
        LOG.info("move user:" + user + " to  group:" + group.getGroupProperty());
        return true;
    }

    public boolean removeFromGroup(SSOUser user, SSOGroup group)
            throws ActorException {
        LOG
                .info("move user:" + user + " from group:"
                        + group.getGroupProperty());
        return true;
    }

}

/*
 * Sample IServletAppActor that reports it does not use the standard HTTP session, yet keeps its
 * login state in one. The request-based methods of the interface fetch the request's session and
 * delegate to session-based helpers, which store the user name under "loginUser" and the user
 * properties under "userProps". The sync callbacks and userExist report success without doing
 * anything, and the remaining callbacks come from AbstractServletAppActor.
 */
package com.calbedor.idm.client.actor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * DemoAppActor的演示版，仅供参考. 
 */
public class DemoAppActorWithoutHttpSession extends AbstractServletAppActor {

    private static final String LOGIN_FLAG = "loginUser";

    public boolean checkLocalLogin(HttpSession session) throws ActorException {
        boolean loggedIn = false;
        try {
            // The session must be non-null; an invalidated session throws IllegalStateException,
            // which is caught here to give false.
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
    public void loadLoginUser(HttpServletRequest request, SSOUser user) throws ActorException {
        // A session is created if the request has none.
        HttpSession session = request.getSession();
        session.setAttribute(LOGIN_FLAG, user.getUserName());
        // The user's full property set is kept alongside the flag.
        session.setAttribute("userProps", user.getProperties());

        // User and group info go to standard output.
        System.out.println("user info:" + user);
        System.out.println("user group info:" + user.getSSOGroups());

    }

    /**
     * implement the app specified logout process when sso logout success
     */
    public void logout(HttpSession session) throws ActorException {
        try {
            session.invalidate();
        } catch (IllegalStateException e) {
            // 已经失效掉了也就不用做什么事情了
        }
    }

    public boolean addUser(SSOUser user, HttpServletRequest request) throws ActorException {
        // These callbacks accept every change without storing anything.
        return true;
    }

    public boolean disableUser(SSOUser user) throws ActorException {
        return true;
    }

    public boolean enableUser(SSOUser user) throws ActorException {
        return true;
    }

    public String extractUserName(HttpServletRequest request) throws ActorException {
        // A missing parameter becomes "", so callers always get a non-null value.
        String result = request.getParameter("userName");
        if (result == null) {
            result = "";
        }
        return result;
    }

    public String extractUserPwd(HttpServletRequest request) throws ActorException {
        String result = request.getParameter("password");
        if (result == null) {
            result = "";
        }
        return result;
    }

    public boolean removeUser(SSOUser user, HttpServletRequest request) throws ActorException {
        return true;
    }

    public boolean updateUser(SSOUser user, HttpServletRequest request) throws ActorException {
        return true;
    }

    public boolean userExist(SSOUser user) throws ActorException {
        return true;
    }

    public boolean checkLocalLogin(HttpServletRequest request) throws ActorException {
        // getSession() creates a session when none exists, so a first request gets a fresh, empty
        // session and the result is false.
        HttpSession session = request.getSession();
        return checkLocalLogin(session);
    }

    public String getSessionId(HttpServletRequest request, HttpServletResponse response, boolean create)
            throws ActorException {
        // A session is created if missing only when create is true; otherwise null is returned.
        HttpSession session = request.getSession(create);
        return session == null ? null : session.getId();
    }

    public boolean useStandardHttpSession() {
        // Reports false even though the login state above lives in the HttpSession.
        return false;
    }

    public void loadAnonymous(HttpServletRequest request) throws ActorException {
        // 不加载匿名用户
    }

    public void loadLoginUser(HttpServletRequest request, HttpServletResponse response, SSOUser user)
            throws ActorException {
        // The response is not used; login depends only on the request's session.
        loadLoginUser(request, user);
    }

    public void logout(HttpServletRequest request, HttpServletResponse response) throws ActorException {
        // getSession() creates a session when none exists, and that session is then invalidated at
        // once.
        logout(request.getSession());
    }
}

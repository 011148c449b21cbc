package com.calbedor.idm.client.actor;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 第三方WEB应用接入
 */
public interface IServletAppActor {
    // ---------------- 登录处理 -----------------//

    String getSessionId(HttpServletRequest request, HttpServletResponse response, 
            boolean create) throws ActorException; 
    
    /**
     * Tells the caller whether this actor keeps login state in the container's standard
     * HttpSession. DemoAppActorWithoutHttpSession returns false here, and the caller gets session
     * ids from getSessionId.
     */
    boolean useStandardHttpSession();

    /**
     * @param request httpSevletRequest
     * @return true:已登录；false:未登录
     */
    boolean checkLocalLogin(HttpServletRequest request) throws ActorException;

    /**
     * 提取登录用户名
     * @param req httpSevletRequest
     * @return 用户名
     * @throws ActorException 登录用户信息不正确。
     */
    String extractUserName(HttpServletRequest req) throws ActorException;

    /**
     * 提取登录密码
     * @param req httpSevletRequest
     * @return 登录密码
     * @throws ActorException 登录用户密码信息不正确。
     */
    String extractUserPwd(HttpServletRequest req) throws ActorException;
    
    /***
     * 提取第三方额外输入的信息
     * （扩展用，预留）
     */
    FormValues extractExtraInput(HttpServletRequest req)throws ActorException;
    
    /***
     * 创建  userInfo ，创建session，并添加属性等操作
     * @param request
     * @param response:可用来获得sessionid
     * @param user  认证后的用户信息
     * @throws ActorException if err happened.
     */
    void loadLoginUser(HttpServletRequest request, HttpServletResponse
            response, SSOUser user) throws ActorException;

    /***
     * load ANONYMOUS 用户
     * @param request
     * @throws ActorException
     */
    void loadAnonymous(HttpServletRequest request) throws ActorException;

    /**
     * 用户注销.
     * 
     * @throws ActorException if err happened.
     */
    void logout(HttpServletRequest request, HttpServletResponse response) throws ActorException;

    /***********************  用户增删改 *********************************************/

    /**
     * 第三方可重载的增加用户的处理.
     * 
     * @throws ActorException .
     */
    boolean addUser(SSOUser user, HttpServletRequest request) throws ActorException;

    /**
     * 第三方可重载的更新用户的处理.
     * 
     * @throws ActorException if err happened.
     */
    boolean updateUser(SSOUser user, HttpServletRequest request) throws ActorException;

    /**
     * 第三方可实现的该方法，当IDS删除用户成功后调用.
     * 
     * @throws ActorException if err happened.
     */
    boolean removeUser(SSOUser user, HttpServletRequest request) throws ActorException;

    /**
     * 判断user是否存在
     * 
     */
    boolean userExist(SSOUser user) throws ActorException;

    /**
     * 恢复已删除的中间件用户
     * @param user  取消删除的用户
     * @param request .
     * @return
     * @throws ActorException
     */
    boolean unremoveUser(SSOUser user, HttpServletRequest request) throws ActorException;

    /**
     * 禁用中间件用户.
     * 
     * @param user 用户
     * @return true 禁用成功
     * @throws ActorException if err happened.
     */
    boolean disableUser(SSOUser user) throws ActorException;

    /**
     * 解锁中间件用户.
     * 
     * @param user 用户
     * @return true 解锁成功
     * @throws ActorException if err happened.
     */
    boolean enableUser(SSOUser user) throws ActorException;

    /************************************* 用户组增删改 *************************************************************/

    /**
     * 添加用户组.
     * 
     * @throws ActorException if err happened.
     */
    boolean addGroup(SSOGroup group, HttpServletRequest req);

    /**
     * 更新用户组
     * 
     * @throws ActorException if err happened.
     */
    boolean updateGroup(SSOGroup group, HttpServletRequest req);

    /**
     * 删除用户组
     * 
     * @throws ActorException if err happened.
     */
    boolean delGroup(SSOGroup group, HttpServletRequest req);

    /**
     * 移动中间件用户到中间件用户组
     * 
     * @throws ActorException if err happened.
     */
    boolean moveToGroup(SSOUser tUser, SSOGroup tGroup) throws ActorException;

    /**
     * 移除中间件用户到中间件用户组.
     * 
     * @throws ActorException if err happened.
     */
    boolean removeFromGroup(SSOUser tUser, SSOGroup tGroup) throws ActorException;

    /*********************  应用程序启动/停止 ***********************************/

    /**
     * 当应用启动时调用
     * 
     * @throws ActorException if err happened.
     */
    void start(ServletContext application);

    /**
     * 当应用停止时调用
     */
    void stop();

}

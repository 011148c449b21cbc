/*
 * Contract for the user and group sync handlers: getIDSCmd returns the command name a handler
 * serves, and process handles one request and writes its outcome to the response.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户组织等数据同步请求处理接口类
 */
public interface IDSCmdProcessor {
    
    public void process(HttpServletRequest req, HttpServletResponse resp) throws IOException;
    
    public String getIDSCmd();
}

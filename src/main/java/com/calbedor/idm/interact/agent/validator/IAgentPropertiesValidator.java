package com.calbedor.idm.interact.agent.validator;

import java.util.List;
import java.util.Properties;

/**
 * <p>Title: 协作应用配置资源文件检验工具接口</p>
 * @see FilterAgentPropertiesValidator
 */

public interface IAgentPropertiesValidator {
	/**
	 * A bare JSP file name with no directory part; any path it resolves against comes from where
	 * it is used.
	 */
	public final static String ERRORPAGE = "checkIDSAgentConfig.jsp";
	
	/** 配置检查 
	 * @return boolean 配置文件是否符合要求
	 */
	public boolean check();
	
	/**
	 * 获取资源文件对应的Property  
	 * @return 资源文件对应的Property
	 */
	public Properties getAgentConfigProperties();
	/**
	 * 获取配置验证信息
	 * @return String 配置验证信息
	 */
	public String getDetailCheckResult();
	
	/**
	 * 是否存在错误项
	 * @return boolean 存在错误：true，不存在错误：false
	 */
	public boolean hasErrorItem();
	/**
	 * 罗列所有检查有错误的项
	 */
	public List listAllErrorItem();
	/**
	 * 添加错误项
	 * @param errorItem 错误项
	 */
	public void addErrorItem(AgentConfigItem errorItem);	
}

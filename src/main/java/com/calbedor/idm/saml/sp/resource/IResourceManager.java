package com.calbedor.idm.saml.sp.resource;

/**
 * 受保护资源管理接口。
 * 
 */
public interface IResourceManager {
	
	/**
	 * 判断资源是否是受保护资源。
	 * @param targetURI 请求targetURI
	 * @return 若targetURI能映射到受保护资源，则返回 <code>true</code>，否则返回<code>false</code>。
	 */
	public boolean isProtectResource(String targetURI);		
	
	/**
	 * 判断是否保护所有的资源的
	 * @return 若app设置了要对所有资源起保护作用，则返回 <code>true</code>，否则返回<code>false</code>。
	 */
	public boolean isProtectAll();

	/**
	 * 初始化。
	 * <br>读取受保护资源配置信息，构建数据结构以进行后续操作。
	 */
	public void start();
	
	/**
	 * 终止服务。
	 */
	public void stop();


}

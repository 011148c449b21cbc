package com.calbedor.idm.saml.sp.transporter;

/**
 * 通信管理接口。
 * 
 */
public interface ITransporterManager {
	
	/*
	 * 获取指定名称的<code>ITransporter</code>对象实例。
	 * @param transporterName 名称
	 * @return 指定的<code>ITransporter</code>对象实例。
	 */
	public ITransporter getTransporter(String transporterName);
	
	/*
	 * 删除指定名称的<code>ITransporter</code>对象实例。
	 * @param transporterName 名称
	 */
	public void removeTransporter(String transporterName);
	
	/**
	 * 初始化服务。
	 */
	public void start();
	
	/**
	 * 终止服务。
	 */
	public void stop();

}

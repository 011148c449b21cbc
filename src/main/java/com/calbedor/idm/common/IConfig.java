package com.calbedor.idm.common;

import com.calbedor.idm.exception.IdMException;

import java.util.Properties;

/**
 * 操作配置文件接口
 * 
 */
public interface IConfig {
	/**
	 * 取得所有配置项目和值， 作为一个 java.util.Properties 返回。
	 * 
	 * @return 所有配置项目
	 */
	public abstract Properties getProperties();

	/**
	 * @return 取自定义HB属性
	 */
	public abstract Properties getCustomHBProps();

	/**
	 * 设置具体项目配置值。
	 * 
	 * @param sName
	 *            项目名称
	 * @param sValue
	 *            项目值
	 */
	public abstract void setConfig(String sName, String sValue);

	/**
	 * 读取具体配置项目。
	 * 
	 * @param sName
	 *            配置项名
	 * @return 配置项值
	 */
	public abstract String getConfig(String sName);

	/**
	 * 读取具体项目配置，如果不存在则使用提供的默认值。
	 * 
	 * @param sName
	 *            配置项名
	 * @param sDefaultValue
	 *            默认值
	 * @return 配置项值
	 */
	public abstract String getConfig(String sName, String sDefaultValue);

	/**
	 * 重新加载（强制重新配置参数）
	 * 
	 */
	public abstract void reload() throws IdMException;

	/**
	 * 取得指定名字的配置整数值，如果不存在或发生任何错误返回 iDefaultValue
	 * 
	 * @param sName
	 *            配置项名
	 * @param iDefaultValue
	 *            默认值
	 * @return int 配置项值
	 * @see getConfig(String)
	 * @see getConfig(String, String)
	 * @see getConfigAsBool(String, boolean)
	 */
	public abstract int getConfigAsInt(String sName, int iDefaultValue);

	/**
	 * 取得指定名字的配置整数值
	 * 
	 * @see getConfigAsInt(String, int)
	 * @see getConfig(String)
	 * @see getConfig(String, String)
	 * @see getConfigAsBool(String, boolean)
	 * @param sName
	 *            配置项名
	 * @return int 配置项值
	 */
	public abstract int getConfigAsInt(String sName);

	/**
	 * 取得指定名字的配置布尔值，如果不存在或发生任何错误返回 bDefaultValue。
	 * 
	 * @param sName
	 *            配置项名
	 * @param bDefaultValue
	 *            提供的默认值
	 * @return boolean 配置项值
	 * @see getConfig(String)
	 * @see getConfig(String, String)
	 * @see getConfigAsInt(String)
	 * @see getConfigAsInt(String, int)
	 */
	public abstract boolean getConfigAsBool(String sName, boolean bDefaultValue);


	/**
	 * 判断是否以 LDAP 方式存储组织机构信息（包含人员等信息都在LDAP中)
	 * @return  true 如果是， false 如果不是
	 */
	public abstract boolean isUsingLDAP();
}

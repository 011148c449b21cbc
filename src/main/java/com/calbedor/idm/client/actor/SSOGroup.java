package com.calbedor.idm.client.actor;

import java.util.Properties;
import java.util.Set;

/**
 * 表示单点登录容器内部组对象的类。
 * <p>
 * 封装组对象是为了方便传递和使用，请求（Request）所带的 Properties 对象转换成 SSOGroup 对象，传递给
 * IServletAppActor 实现对象使用。
 *
 */
public class SSOGroup {
	/** 组对象所带的原始 Properties 对象。 */
	private Properties groupProperty;
	private String groupFullPath;
	private String groupId;
	private String groupDisplayName;
	private String parentGroupId;
	private String groupCode;
	private String groupDesc;
	private String sourceName;

	/**
	 * 根据属性构造组对象。
	 *
	 * @param groupProps 组属性。
	 * @throws IllegalArgumentException 当 groupProps 参数为 null 时抛出。
	 */
	public SSOGroup(Properties groupProps) {
		if (groupProps == null)
			throw new IllegalArgumentException("groupProps is null!");
		// The Properties object is kept by reference, so getProperty, getGroupProperty and
		// propertyNames reflect later changes to it. The fields below are read once and do not
		// follow those changes.
		groupProperty = groupProps;
		groupFullPath = groupProperty.getProperty("groupFullPath");
		groupId = groupProps.getProperty("groupId");
		groupDisplayName = groupProps.getProperty("groupDisplayName");
		// The parent id is read from the key "parentId", not "parentGroupId".
		parentGroupId = groupProps.getProperty("parentId");
		groupCode = groupProps.getProperty("groupCode");
		groupDesc = groupProps.getProperty("groupDesc");
		sourceName = groupProps.getProperty("sourceName");
	}

	/** @return 组唯一标识。 */
	public String getGroupId() {
		return groupId;
	}
	
	public String getGroupCode() {
		return groupCode;
	}

	/** @return 组的显示名称。 */
	public String getGroupDisplayName() {
		return groupDisplayName;
	}

	/** @return 上级组唯一标识。 */
	public String getParentGroupId() {
		return parentGroupId;
	}
	public String getGroupFullPath() {
		return groupFullPath;
	}
	
	/**
	 * 获取指定属性名的值。
	 *
	 * @param propName 指定属性名。
	 * @return 返回该属性名的值。
	 */
	public String getProperty(String propName) {
		// Properties.getProperty returns null for a missing key, and also for a value that is not
		// a String.
		return groupProperty.getProperty(propName, null);
	}

	/**
	 * @return 返回组对象原始的 Properties 对象。
	 */
	public Properties getGroupProperty() {
		return groupProperty;
	}

	/**
	 * @return 返回属性名的 Set 集合。
	 */
	public Set propertyNames() {
		// This is a live key view and can include non-String entries. For a group built from
		// SSOUser properties, that includes "x509ca".
		return groupProperty.keySet();
	}
	
	/**
	 * 获取组描述
	 */
	public String getGroupDesc() {
		return groupDesc;
	}
	
	/**
	 * 获取来源标示
	 */
	public String getSourceName(){
		return  sourceName;
	}

	/**
	 * 得到该对象的字符串表示。
	 */
	public String toString() {
		return super.toString() + "; groupProperty: " + groupProperty;
	}
}

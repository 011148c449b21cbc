/*
 * Validates the agent's properties file, which the constructor loads once from the classpath.
 * check rebuilds the error list by testing that each required key is present, that host, agent
 * name and login URI are not empty, that the port is in range and that the actor class can be
 * loaded and instantiated, and it returns false when any error item results. Each error is a new
 * AgentConfigItem copied from a template, so the list of required items is never modified. If
 * loading fails, only the load message is kept and check returns false without recording items.
 */
package com.calbedor.idm.interact.agent.validator;

import com.calbedor.idm.exception.FileReadException;
import com.calbedor.idm.exception.NoSuchFileException;
import com.calbedor.idm.interact.agent.AgentBase;
import com.calbedor.idm.util.PropertyUtil;
import com.calbedor.idm.util.StringHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 
 * <p>
 * Title: 过滤器对协作应用地配置资源文件检验工具</p>
 * <p>Description: 对应trsids-agent.properties，检查必须输入配置项，以及输入是否符合要求 </p>
 * @see IAgentPropertiesValidator
 */

public class FilterAgentPropertiesValidator implements IAgentPropertiesValidator {
	private static final Logger LOG = Logger.getLogger(FilterAgentPropertiesValidator.class);
	// ========================= 初始化内容 ======================
	/**
	 * 配置文件对应的Property
	 */
	private Properties agentConfigProperties;

	// ========================= 检查结果 ======================
	/**
	 * 配置检验信息
	 */
	StringBuffer detailCheckResult;

	// ========================= 初始化内容 ======================
	/**
	 * 配置文件必须存在的配置项列表
	 */
	private List necessaryItems;

	/**
	 * 错误项列表
	 */
	private List errorItems;

	/**
	 * 默认构造器
	 */
	public FilterAgentPropertiesValidator() {
		init();
	}

	/**
	 * 初始化，主要判断资源文件是否存在，并初始化必须存的配置项内容
	 */
	private void init() {
		// On a load failure this returns early and leaves the properties, required items and error
		// list null: check then returns false, hasErrorItem reports false and addErrorItem ignores
		// its argument, so the reason shows only through getDetailCheckResult.
		this.detailCheckResult = new StringBuffer(256);
		try {
			this.agentConfigProperties = PropertyUtil.assertAndLoadFromResource(
					AgentBase.class, "/trsids-agent.properties");
		} catch (NoSuchFileException e) {
			LOG.error("trsids-agent.properties is not exist !!!!!!!!!", e);
			this.detailCheckResult.append("trsids-agent.properties 不存在，请确认是否存在该文件！");
			return;

		} catch (FileReadException e) {
			LOG.error("read trsids-agent.properties error !!!!!!!!!", e);
			this.detailCheckResult
					.append("trsids-agent.properties 无法读取，请确认该文件是否正被其他程序锁定！");
			return;
		}

		// Reached only when the file loaded, so the required items and the error list exist
		// exactly when the properties do.
		this.necessaryItems = initNecessaryItems();
		this.errorItems = new ArrayList();
	}

	/**
	 * 初始化配置文件必须存在的相关配置项
	 * @return List 必须存在的配置项
	 */
	private List initNecessaryItems() {
		// Each template is marked not null, and the presence loop in check walks this list, so
		// this order is the order in which missing keys are reported.
		List items = new ArrayList();

		AgentConfigItem agentNameItem = new AgentConfigItem();
		agentNameItem.setName("agent.name");
		agentNameItem.setNotNull(true);
		agentNameItem.setDesc("协作应用名(英文)，必须和在所要连接IDS上注册的协作应用名保持一致。");

		AgentConfigItem idsHostItem = new AgentConfigItem();
		idsHostItem.setName("idm.server.host");
		idsHostItem.setNotNull(true);
		idsHostItem.setDesc("所要连接IDS的IP(或主机)，如果要连接的IDS服务器为集群，IP地址以空格隔开。 ");

		AgentConfigItem idsPortItem = new AgentConfigItem();
		idsPortItem.setName("idm.server.port");
		idsPortItem.setNotNull(true);
		idsPortItem.setDesc("所要连接IDS的端口，端口必需为数字，并且值在 1024 和  65535之间。IDS默认端口为2005。");

		AgentConfigItem actorClassItem = new AgentConfigItem();
		actorClassItem.setName("coAppActor.className");
		actorClassItem.setNotNull(true);
		actorClassItem.setDesc("协作应用实现的IDS回调接口的类名称(包括包路径的类名)。要求该类在系统中存在。");

		AgentConfigItem loginActionUriItem = new AgentConfigItem();
		loginActionUriItem.setName("loginAction.uri");
		loginActionUriItem.setNotNull(true);
		loginActionUriItem.setDesc("协作应用的自有登录页面的form action链接，即应用原有登录页面上，用户名和密码提交的aciton的URI。");

		items.add(agentNameItem);
		items.add(idsHostItem);
		items.add(idsPortItem);
		items.add(actorClassItem);
		items.add(loginActionUriItem);

		return items;
	}

	/**
	 * 配置情况检查，将检测结果写入错误项列表 检查包括如下方面： 1.是否存在全部必须配置项 2.端口是否为数字，且在1024-65535之间 3.
	 * 协作应用类是否存在
	 * @see com.calbedor.idm.interact.agent.validator.IAgentPropertiesValidator#check()
	 */
	public boolean check() {

		// Without properties nothing is checked and no error items exist.
		if (this.agentConfigProperties == null) {
			return false;
		}

		// Replaces the buffer. A load message written by init is kept, since check returns above.
		this.detailCheckResult = new StringBuffer(256);
		// A fresh list on each run means items passed to addErrorItem before check are discarded.
		this.errorItems = new ArrayList();

		boolean flag = true;

		Iterator it = this.necessaryItems.iterator();
		while (it.hasNext()) {
			AgentConfigItem necessaryItem = (AgentConfigItem) it.next();
			// Only an absent key counts as missing here; a key present with an empty value passes
			// and is left to the empty-value checks that follow, for the keys they cover.
			if (this.agentConfigProperties.get(necessaryItem.getName()) == null) {
				AgentConfigItem missingItem = new AgentConfigItem();
				missingItem.setName(necessaryItem.getName());
				missingItem.setNotNull(necessaryItem.isNotNull());
				missingItem.setDesc(necessaryItem.getDesc());

				missingItem.setError(true);
				missingItem.setErrorMessage("无法找到该配置项，请确认配置项是否在  trsids-agent.properties 中存在！");

				this.errorItems.add(missingItem);
			}
		}

		// idm.server.host验证
		checkIdmHost();

		// agent.name验证
		checkAgentName();

		// 端口验证
		checkIDSPort();

		// 协作应用类验证
		checkActorClass();

		checkLoginActionUrl();
		
		// The result depends only on the error list, so one missing key is enough to return false.
		if (hasErrorItem()) {
			LOG.error("Error Config in trsids-agent.properties !!!!!!!!");
			LOG.error("all error items: " + this.errorItems);
			flag = false;
		}

		return flag;

	}

	private void checkIdmHost() {

		// Only an empty string is flagged; a missing key gives null, which fails equals and was
		// already reported by the presence loop, so it is not reported twice.
		if ("".equals(agentConfigProperties.get("idm.server.host"))) {
			AgentConfigItem emptyItem = new AgentConfigItem();
			emptyItem.setName("idm.server.host");
			emptyItem.setNotNull(true);
			emptyItem.setDesc("所要连接IDS的IP(或主机)，如果要连接的IDS服务器为集群，IP地址以空格隔开。 ");

			emptyItem.setError(true);
			emptyItem.setErrorMessage("配置项不允许为空！");

			this.errorItems.add(emptyItem);
		}

	}

	private void checkAgentName() {

		// Same rule as the host check: an empty value is flagged, a missing key is left to the
		// presence loop.
		if ("".equals(agentConfigProperties.get("agent.name"))) {
			AgentConfigItem emptyItem = new AgentConfigItem();
			emptyItem.setName("agent.name");
			emptyItem.setNotNull(true);
			emptyItem.setDesc("协作应用名(英文)，必须和在所要连接IDS上注册的协作应用名保持一致。");

			emptyItem.setError(true);
			emptyItem.setErrorMessage("配置项不允许为空！");

			this.errorItems.add(emptyItem);
		}

	}

	/**
	 * 端口在1024-65535之间
	 */
	private void checkIDSPort() {
		// 2005 is passed as the default. Values from 1025 to 65535 pass, since 1024 itself fails
		// the first test; for example 1024 or 70000 each add one error item holding the number
		// read.
		int port = PropertyUtil.getPropertyAsInt(this.agentConfigProperties, "idm.server.port", 2005);
		if ((port <= 1024) || (port > 65535)) {
			AgentConfigItem errorItem = new AgentConfigItem();
			errorItem.setName("idm.server.port");
			errorItem.setValue(new Integer(port).toString());
			errorItem.setNotNull(true);
			errorItem.setDesc("所要连接IDS的端口，端口必需为数字，并且值在 1024 和  65535之间。IDS默认端口为2005。");

			errorItem.setError(true);
			errorItem.setErrorMessage("端口的值必需在 1024 和  65535之间");

			this.errorItems.add(errorItem);
		}
	}

	/**
	 * 检查协作应用类是否正常
	 */
	private void checkActorClass() {
		String coAppClassName = this.agentConfigProperties.getProperty("coAppActor.className");

		AgentConfigItem errorItem = new AgentConfigItem();
		errorItem.setName("coAppActor.className");
		errorItem.setValue(coAppClassName);
		errorItem.setNotNull(true);
		errorItem.setDesc("协作应用实现的IDS回调接口的类名称(包括包路径的类名)。要求该类在系统中存在。");

		errorItem.setError(true);
		if(StringHelper.isEmpty(coAppClassName)){
			errorItem.setErrorMessage("配置项不允许为空！");
			this.errorItems.add(errorItem);
			return;
		}
		try {
			// Loads the class and creates an instance through its no-argument constructor, then
			// discards the object; catching Throwable records any failure, such as a missing
			// class, a missing constructor or a linkage error.
			Class.forName(coAppClassName).newInstance();
		} catch (Throwable t) {
			LOG.error(
					"can not load 协作应用实现的IDS回调接口的类名称(包括包路径的类名)。要求该类在系统中存在。 which is defined in trsids-agent.properties",t);
			errorItem.setErrorMessage("无法加载 " + coAppClassName
					+ ", 请确认该配置项对应的类在系统中存在！ ");
			this.errorItems.add(errorItem);
		}
	}
	
	private void checkLoginActionUrl() {
		String loginActionUri = this.agentConfigProperties.getProperty("loginAction.uri");

		AgentConfigItem errorItem = new AgentConfigItem();
		errorItem.setName("loginAction.uri");
		errorItem.setValue(loginActionUri);
		errorItem.setNotNull(true);
		errorItem.setDesc("协作应用的自有登录页面的form action链接，即应用原有登录页面上，用户名和密码提交的aciton的URI。");

		errorItem.setError(true);
		// Only emptiness is checked; the form of the URI is not examined.
		if(StringHelper.isEmpty(loginActionUri)){
			errorItem.setErrorMessage("配置项不允许为空！");
			this.errorItems.add(errorItem);
		}
	}

	/**
	 * 获取配置验证信息
	 * @return String 配置验证信息
	 * @see com.calbedor.idm.interact.agent.validator.IAgentPropertiesValidator#getDetailCheckResult()
	 */
	public String getDetailCheckResult() {
		// The notice is added to the returned text only, so repeated calls give the same result.
		if (hasErrorItem()) {
			// After a check run the buffer is empty, since check replaces it and no check writes
			// to it, so the text is then either empty or this notice; only a load failure leaves a
			// message in the buffer.
			return this.detailCheckResult.toString() + " IDS Agent配置错误，导致Agent启动失败 ！ ";
		}

		return this.detailCheckResult.toString();
	}

	/**
	 * 是否存在错误项
	 * @return boolean 存在错误：true，不存在错误：false
	 * @see com.calbedor.idm.interact.agent.validator.IAgentPropertiesValidator#hasErrorItem()
	 */
	public boolean hasErrorItem() {
		// Also false when loading failed, because the list is then null.
		return (this.errorItems != null && this.errorItems.size() > 0);
	}

	/**
	 * 罗列所有检查有错误的项
	 * @see com.calbedor.idm.interact.agent.validator.IAgentPropertiesValidator#listAllErrorItem()
	 */
	public List listAllErrorItem() {
		// Returns the field itself, so changes the caller makes to the list affect hasErrorItem,
		// and the next check run replaces it.
		return this.errorItems;
	}

	/**
	 * 获取资源文件对应的Property
	 * @return Properties 配置文件对应的Property
	 * @see com.calbedor.idm.interact.agent.validator.IAgentPropertiesValidator#getAgentConfigProperties()
	 */
	public Properties getAgentConfigProperties() {
		return this.agentConfigProperties;
	}

	/**
	 * 添加错误项 
	 * @param errorItem 错误项
	 * @see com.calbedor.idm.interact.agent.validator.IAgentPropertiesValidator#addErrorItem(com.calbedor.idm.interact.agent.validator.AgentConfigItem)
	 */
	public void addErrorItem(AgentConfigItem errorItem) {
		// Ignored when loading failed, because the error list was never created.
		if (errorItem == null || this.errorItems == null) {
			return;
		}
		this.errorItems.add(errorItem);
	}
}

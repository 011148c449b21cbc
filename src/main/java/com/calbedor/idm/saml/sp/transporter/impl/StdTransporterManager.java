/*
 * Keeps a name-keyed registry of the three transporters, built by start() and dropped by stop().
 * Each name constant from ITransporter maps to one instance. The client transporter receives the
 * IDP URL read from the service provider when start() runs, so a changed URL takes effect only
 * after start() is called again. Looking up an unknown name logs an error and returns null.
 */
package com.calbedor.idm.saml.sp.transporter.impl;

import com.calbedor.idm.saml.sp.core.IServiceProvider;
import com.calbedor.idm.saml.sp.transporter.ITransporter;
import com.calbedor.idm.saml.sp.transporter.ITransporterManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 通信管理接口的标准实现类。
 * 
 */
public class StdTransporterManager implements ITransporterManager {
	private static final Logger LOG = Logger.getLogger(StdTransporterManager.class);
	
	private ITransporter httpRedirectTransporter;
	private ITransporter httpClientTransporter;
	private ITransporter httpSoapTransporter;
	private Map transporters;
	private IServiceProvider sp;
	
	public StdTransporterManager(IServiceProvider sp) {
		this.sp = sp;
	}
	
	/**
	 * 获取指定名称的<code>ITransporter</code>对象实例。
	 * @param transporterName 名称
	 * @return 指定的<code>ITransporter</code>对象实例。
	 */
	public ITransporter getTransporter(String transporterName) {
		// Valid only between start() and stop(), since the map is null outside that window.
		// Callers must handle a null result for names that are not registered.
		ITransporter tr = (ITransporter)transporters.get(transporterName);
		if (tr == null) {
			LOG.error("can not find Transporter by name: " + transporterName);
			tr = null;
		}
		return tr;
	}
	
	/**
	 * 删除指定名称的<code>ITransporter</code>对象实例。
	 * @param transporterName 名称
	 */
	public void removeTransporter(String transporterName) {
		
	}
	
	/**
	 * 初始化服务。
	 */
	public void start() {
		transporters = new HashMap();
		httpRedirectTransporter = new HttpRedirectTransporter();
		httpClientTransporter = new HttpClientTransporter(sp.getIDPUrl());
		httpSoapTransporter = new HttpSoapTransporter();
		
		transporters.put(ITransporter.HTTPREDIRECT_TRANSPORTER, httpRedirectTransporter);
		transporters.put(ITransporter.HTTPCLIENT_TRANSPORTER, httpClientTransporter);
		transporters.put(ITransporter.HTTPSOAP_TRANSPORTER, httpSoapTransporter);
	}
	
	/**
	 * 终止服务。
	 */
	public void stop() {
		transporters = null;
	}

}

/*
 * Decides which request URIs the service provider must protect, using one semicolon-separated
 * configuration value. start() reads that value, which defaults to "*.*" when unset, and
 * initProSet sorts each entry into a file set for exact matches or a path set for prefix matches,
 * raising protectAll on "*.*". isProtectResource checks those structures in a fixed order. The two
 * sets exist only between start() and stop(), because stop() sets both to null.
 */
package com.calbedor.idm.saml.sp.resource;

import com.calbedor.idm.saml.common.SPConfig;
import com.calbedor.idm.saml.sp.core.IServiceProvider;
import com.calbedor.idm.util.StringHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 标准受保护资源管理接口实现。
 * 
 */
public class StdResourceManager implements IResourceManager {
	private static final Logger LOG = Logger.getLogger(StdResourceManager.class);
	/**
	 * 受保护的文件
	 */
	private Set proFileSet;
	/**
	 * 受保护的路径
	 */
	private Set proPathSet;
	
	/**
	 * Set only by initProSet when an entry equals "*.*". start() resets it to false before the
	 * configuration is read again.
	 */
	private boolean protectAll = false;
	
	private IServiceProvider sp;
	
	/**
	 * 构造函数
	 * @param sp 服务提供者
	 */
	public StdResourceManager(IServiceProvider sp) {
		this.sp = sp;
	}
	/**
	 * 判断资源是否是受保护资源。
	 * @param targetURI 请求targetURI
	 * @return 若targetURI能映射到受保护资源，则返回 <code>true</code>，否则返回<code>false</code>。
	 */
	public boolean isProtectResource(String targetURI) {
		boolean isProtected = false;		
		if (StringHelper.isEmpty(targetURI)) {
			LOG.warn("targetURI is null , return null");
			return isProtected;
		}

		String relativeTargetURI = targetURI;
		LOG.debug("fullTargetURI: " + targetURI);
		
		// SP自身的页面不作为受保护资源
		if (relativeTargetURI != null && relativeTargetURI.startsWith("/idsSPPages")) {
			LOG.debug("[" + relativeTargetURI + "] is sp self page, is not protected resource");
		} else if (protectAll) {//对所有资源进行保护
			LOG.debug("protect all resource!");
			isProtected = true;
		} else if (proPathSet.size() == 0 && proFileSet.size() == 0) { // 没有设置任何被保护的资源时不进行保护
			LOG.debug("proPathSet.size(): " + proPathSet.size() + "; proFileSet.size(): " + proFileSet.size());
		}else if (isProPath(relativeTargetURI)) {
			LOG.debug("relativeTargetURI[" + relativeTargetURI + "] is proPath");
			isProtected = true;
		} else if (isProFile(relativeTargetURI)) {
			LOG.debug("relativeTargetURI[" + relativeTargetURI + "] is proFile");
			isProtected = true;
		}

		return isProtected;
	}
	
	/**
	 * 判断 relativeTargetURI 是否落在 document root 下的受保护目录下。
	 * <br>即 relativeTargetURI 等于或以某个受保护路径开头。
	 * @param relativeTargetURI 请求的相对URI，以“/”开头，属于 document root
	 * @return 如果 是，则返回 <code>true</code>，否则返回 <code>false</code>。
	 */	
	private boolean isProPath(String relativeTargetURI) {
		if (StringHelper.isEmpty(relativeTargetURI)) {
			LOG.warn("relativeTargetURI is null, return false");
		}		
		// An exact entry is answered by the hash lookup. Otherwise each path is tried as a prefix,
		// so the entry "/admin" protects "/admin/list.jsp".
		if (proPathSet.contains(relativeTargetURI)) {
			LOG.debug(relativeTargetURI + "is proteced");
			return true;
		}
		
		boolean isProPath = false;
		Iterator iter = proPathSet.iterator();
		while (iter.hasNext()) {
			String path = (String) iter.next();
			if (relativeTargetURI.startsWith(path)) {
				isProPath = true;
				break;
			}
		}
		return isProPath;
	}
	
	/**
	 * 判断 relativeTargetURI 是否是受保护的文件。
	 * <br> 与受保护的资源文件完全匹配的就认为是受保护的资源文件。
	 * @param relativeTargetURI 请求的相对URI，以“/”开头，属于 document root
	 * @return 如果 是，则返回 <code>true</code>，否则返回 <code>false</code>。
	 */	
	private boolean isProFile(String relativeTargetURI) {
		if (StringHelper.isEmpty(relativeTargetURI)) {
			LOG.warn("relativeTargetURI is null, return false");
		}
		boolean isProFile = false;
		// Only an exact match counts. With "/app/login.jsp" configured, "/app/sub/login.jsp" is
		// not a file hit.
		if (proFileSet.contains(relativeTargetURI)) {
			LOG.debug(relativeTargetURI + "is proteced");
			isProFile = true;
		}
		return isProFile;		
	}
	
	/**
	 * 初始化受保护资源Set。	
	 */
	private void initProSet(String allProtectedResource) {
		if (StringHelper.isEmpty(allProtectedResource)) {
			LOG.warn("protectedResource Set init faile! ");
			return;
		}

		String[] protectedResources = StringHelper.splitAndTrim(
				allProtectedResource, ";");
		for (int i = 0; i < protectedResources.length; i++) {
			String singleProtectedResource = protectedResources[i];
			if (StringHelper.isEmpty(singleProtectedResource)) {
				LOG.warn("meaningless space found in allProtectedResource{"
						+ allProtectedResource + "}");
				continue;
			}
			// "*.*" sets protectAll. Because its dot comes after the first character, it is also
			// stored in the file set below.
			if("*.*".equals(singleProtectedResource)){
				protectAll = true;
			}
			// 判断singleProtectedResource是带文件名的还是不带文件名的
			if (singleProtectedResource.indexOf(".") > 0) {
				proFileSet.add(singleProtectedResource);
			} else {
				proPathSet.add(singleProtectedResource);
			}
		}
	}

	/**
	 * 初始化服务。
	 * <br>读取受保护资源配置信息，构建数据结构以进行后续操作。
	 */
	public void start() {
		// New sets and a cleared flag come first, so calling start() again rebuilds everything
		// from the current configuration instead of adding to the old entries.
		proFileSet = new HashSet();
		protectAll = false;
		proPathSet = new HashSet();	
		//读取系统配置文件
		String allProtectedResource = sp.getConfig().getConfig(SPConfig.BASIC_RESOURCE_PROTECTED,"*.*");
		//初始化受保护资源Set
		initProSet(allProtectedResource);
	}
	
	/**
	 * 终止服务。
	 */
	public void stop() {
		proFileSet = null;
		proPathSet = null;
	}
	/**
	 * 判断是否保护所有的资源的
	 * @return 若app设置了要对所有资源起保护作用，则返回 <code>true</code>，否则返回<code>false</code>。
	 */
	public boolean isProtectAll() {
		return protectAll;
	}
}

package com.calbedor.idm.client.actor;

import com.calbedor.idm.util.CAUtil;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * 表示单点登录容器内部用户对象的类。
 * <p>
 * 封装用户对象是为了方便传递和使用，请求（Request）所带的 Properties 对象转换成 SSOUser， 传递给
 * IServletAppActor 实现对象使用。
 *
 */
public class SSOUser {
	private List ssoGroups = new ArrayList();
	/** 用户对象所带的原始 Properties 对象。 */
	private Properties props;

	/** 用户名。 */
	private String userName;
	/** 用户昵称。 */
	private String nickName;
	/** 用户名密码加密结果。 */
	private String encryptedUserPwd;
	/** 用户邮箱（或电子邮件）。 */
	private String mail;
	/** 用户真实姓名。 */
	private String trueName;
	/** 最后一次登录日期 */
	private String lastLoginDate;
	/** 最后一次登录请求的 IP */
	private String lastLoginIP;
	/** 用户的 CA 证书。 */
	private X509Certificate certificate;
	
	/**
	 * 根据用户属性构造用户对象。
	 *
	 * @param props
	 *            用户属性。
	 * @throws IllegalArgumentException
	 *             当 props 参数为 null 或用户名为空时抛出。
	 */
	public SSOUser(Properties props) throws IllegalArgumentException {
		if (props == null)
			throw new IllegalArgumentException("props is null!");

		this.props = props;
		this.userName = props.getProperty("userName", null);
		// A name of only whitespace is rejected, but an accepted name is stored untrimmed.
		if (this.userName == null || this.userName.trim().length() == 0)
			throw new IllegalArgumentException("userName: [" + userName
					+ "] is empty!");

		this.nickName = props.getProperty("nickName", null);
		this.encryptedUserPwd = props.getProperty("encryptedUserPwd", null);
		this.mail = props.getProperty("email", null);
		this.trueName = props.getProperty("trueName", null);

		this.lastLoginDate = props.getProperty("lastLoginDate", null);
		this.lastLoginIP = props.getProperty("lastLoginIP", null);

		// "caPem" is expected to hold the certificate body without its BEGIN/END lines. It is
		// rewritten in the shared Properties with those lines added, so the same Properties must
		// not be passed to this constructor twice.
		String pureCAPem = props.getProperty("caPem");
		if(pureCAPem != null){
			String caPem = "-----BEGIN CERTIFICATE-----\n" + pureCAPem + "\n-----END CERTIFICATE-----";
			props.setProperty("caPem", caPem);
			try {
				props.put("x509ca", CAUtil.generateCertificate(caPem));
			} catch (CertificateException e) {
				 // A parse failure is printed and construction continues. The certificate then
				 // comes only from an "x509ca" entry the caller already put in.
				 e.printStackTrace();
			}
		}
		// This throws ClassCastException if "x509ca" holds something other than an
		// X509Certificate.
		certificate = (X509Certificate)props.get("x509ca");
		
		// The group is built from the user's own Properties, so group fields come from keys such
		// as "groupId" in the same map. After construction the list holds exactly one group.
		buildSSOGroups(props);
	}

	void buildSSOGroups(Properties userProps) {
		SSOGroup group = new SSOGroup(userProps);
		this.ssoGroups.add(group);
	}

	/**
	 * 获取指定属性名的值。
	 *
	 * @param propName
	 *            指定属性名。
	 * @return 返回该属性名的值。
	 */
	public String getProperty(String propName) {
		return this.props.getProperty(propName, null);
	}

	/**
	 * @return 返回属性名的 Set 集合。
	 */
	public Set propertyNames() {
		return this.props.keySet();
	}

	public int totalPropertyKeys() {
		return this.props.size();
	}

	/**
	 * 得到该对象的字符串表示。
	 */
	public String toString() {
		return super.toString() + "; props: " + props;
	}

	/** @return 返回用户对象原始的 Properties 对象。 */
	Properties getProperties() {
		return this.props;
	}

	/** @return 密文密码。 */
	public String getEncryptedUserPwd() {
		return encryptedUserPwd;
	}

	/** @return 电子邮箱地址。 */
	public String getMail() {
		return mail;
	}

	/**
	 * @return 用户昵称。
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @return 用户对应的真实姓名。
	 */
	public String getTrueName() {
		return trueName;
	}

	/**
	 * @return 用户名。
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return 最后一次登录日期
	 */
	public String getLastLoginDate() {
		return lastLoginDate;
	}

	/**
	 * 最后一次登录的日期
	 *
	 * @param lastLoginDate
	 */
	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	/**
	 * @return 最后一次登录的请求 IP 地址
	 */
	public String getLastLoginIP() {
		return lastLoginIP;
	}

	/**
	 * 最后一次登录的请求 IP 地址
	 *
	 * @param lastLoginIP
	 */
	public void setLastLoginIP(String lastLoginIP) {
		this.lastLoginIP = lastLoginIP;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public SSOGroup getSSOGroup() {
		// The constructor always adds one group. Null is possible only if the live list from
		// getSSOGroups was emptied.
		return (this.ssoGroups.size() > 0) ? (SSOGroup) this.ssoGroups.get(0) : null;
	}
	
	public List getSSOGroups(){
		return ssoGroups;
	}
	
}

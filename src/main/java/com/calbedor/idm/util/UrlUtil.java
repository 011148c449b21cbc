/*
 * Static helpers for URL strings: they cut a trailing run of host labels from a server name or a
 * full URL, check HTTP(S) syntax, query parameters and static-page suffixes, pull out the host,
 * and encode or decode text. A single coder is chosen once in the static initializer from a
 * runtime check, and every encode and decode call goes through it. Hosts that end in a numeric
 * label are handled as addresses rather than domains.
 */
package com.calbedor.idm.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtil {
	private static URLCoder urlCoder;
	static {
		if (EnvUtil.isJDK14OrHigher()) {
			urlCoder = new JDK14URLCoder();
		}else{
			urlCoder =new JDK13URLCoder();
		}
	}
	public static String getDomainByLevel(String serverName, int tldLevel) {
		if ("localhost".equals(serverName)) {
			serverName = "localhost";
		} else {
			if (!StringHelper.isEmpty(serverName) && serverName.indexOf(".")>=0) {
				StringBuffer sb = new StringBuffer(20);				
				String[] arr = serverName.split("\\.");
				int length = arr.length;
				//IPv4
				if(length>0 && arr[length-1].matches("\\b\\d+\\b")){
					if(!isIPv4(arr)){
						serverName = "";
					}
				}else{
					if (tldLevel >= length) {
						sb.append(serverName);
					} else {
						for (int j = 0; j < tldLevel; j++) {
							sb.append(".");
							sb.append(arr[j + length - tldLevel]);
						}
					}
					serverName = sb.toString();
				}
			}else{
				serverName = "";
			}
		}
		return serverName;

	}

	/**
	 * Returns true only for exactly four parts that each parse to an integer from 0 to 255. A part
	 * that fails to parse ends the check with false.
	 */
	private static boolean isIPv4(String[] arr){
		boolean result = false;
		if(null != arr && arr.length == 4){
			for(String ipPart : arr){				
				try{
					int ipPartNumber = Integer.parseInt(ipPart);
					if(ipPartNumber < 0 || ipPartNumber >255){
						return result;
					}
				}catch (Exception e) {
					return result;
				}
				
			}
			return true;
		}
		return result;
	}
	
	public static boolean isValidHttpUrl(String sUrl ){
		boolean result = false;
		if(null != sUrl){
			// The pattern only requires an http or https prefix and no whitespace; the URL
			// constructor then rejects a malformed remainder.
			Pattern p =  Pattern.compile("^(http(s?)://){1}(\\S*)$");
			Matcher m = p.matcher(sUrl);
			if(m.matches()){
				try{
					new URL(sUrl);
					result = true;
				}catch(MalformedURLException e){
					
				}
			}
		}
		return result;
	}
	
	/**
	 * Uses GBK, while the one-argument encode uses UTF-8.
	 */
	public static String urlEncode(String text){
		return encode(text,"GBK");
	}
	public static String encode(String text) {
		return encode(text, "UTF-8");
	}

	public static String decode(String text) {
		return decode(text, "UTF-8");
	}

	public static String encode(String text, String encoding) {
		return urlCoder.encode(text, encoding);
	}

	public static String decode(String text, String encoding) {
		return urlCoder.decode(text, encoding);
	}
	
	public static boolean isUrlWithParam(String url){
		boolean result = false;
		if(!StringHelper.isEmpty(url)){
			int i = url.indexOf('?');
			// With no '?', i is -1 and the search starts at 0, but the i > -1 test still rejects
			// the URL. "a?=b" fails because '=' may not directly follow '?'.
			int j = url.indexOf('=', i);
			if( i > - 1 && j > i + 1){
				result = true;
			}
		}
		return result;
	}
	
	// 取"://"与其后第一个":"或"/"（都没有时为结尾）之间的主机部分
	public static String getIPAddr(String urlStr) {
		String s;
		if (!StringHelper.isEmpty(urlStr)) {
			// Without "://", indexOf returns -1, so the substring starts at index 2.
			String urlWithIPStr = urlStr.substring(urlStr.indexOf("://") + 3);
			int hostEnd = urlWithIPStr.indexOf(":");
			int pathStart = urlWithIPStr.indexOf("/");
			if (hostEnd < 0 || (pathStart >= 0 && pathStart < hostEnd)) {
				hostEnd = pathStart;
			}
			if (hostEnd < 0) {
				hostEnd = urlWithIPStr.length();
			}
			s = urlWithIPStr.substring(0, hostEnd);
		}else{
			s = "";			
		}
		return s;
	}
	
	//如果url中有+或%号则认为是encoded
	public static boolean isUrlEncoded(String urlStr){
		// A null argument throws NullPointerException.
		return (-1 != urlStr.indexOf("+"))||(-1 !=urlStr.indexOf("%"));
	}
	
	// 以.html/.htm/.shtml结尾的视为静态URL，其余视为动态URL
	public static boolean validateDynamicUrl(String url) {
		boolean result = true;
		// The suffix check is case-sensitive, so ".HTML" counts as dynamic.
		if (url.endsWith(".html") || url.endsWith(".htm")
				|| url.endsWith(".shtml")) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 根据URL取得对应级别的域名，如，<li>根据http://www.example.com.example取得2级域名为com.example ;
	 * <li>根据http://www.example.com.example取得3级域名为example.com.example 。
	 * 
	 * 此方法可以检测URL是本地URL（如file:///）、IP地址（如：http://203.0.113.1）和正常的Web站点地址等。
	 * 对于非普通的Web站点地址，仅检测冒号和点号的存在，不做深入分析和判断。
	 * 
	 * 不可获取IP地址的域名级别。超过总级数将返回实际总级数。
	 * 
	 * 0级返回空字符串。
	 * 
	 * @param url
	 *            要处理的URL
	 * @param level
	 *            目标级别
	 * 
	 * @return 对应于URL指定级别字符串
	 */
	public static String getDomainByLevelFromUrl(String url, int level)
	{
		String result = "";
		StringBuffer sb = new StringBuffer(20);
		// Each octet alternative covers 0–99, 100–199, 200–249 or 250–255.
		String regex = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])";

		if (level < 0 || level == 0)
		{
			return result;// 0级返回空字符串
		}
		String removerSlashUrl = StringHelper.substringByFirstOccurance(url,
				"//", "/");
		if (removerSlashUrl == null)
		{ // 没有找到"/"或者为空串
			removerSlashUrl = StringHelper.substringByFirstOccurance(url, "//",
					"");
			if (removerSlashUrl == null) // 仍取不到则返回空
			{
				return result;
			}
		}

		// 去除可能有的特殊端口，比如port 去掉":"及之后的
		String[] colonSplitedUrl = StringHelper.split(removerSlashUrl, ":");
		String clearColonUrl = colonSplitedUrl[0];

		String[] pointSplitedUrl = StringHelper
				.splitAndTrim(clearColonUrl, ".");

		if (pointSplitedUrl.length < 0)
		{
			return pointSplitedUrl[0];
		} else if (pointSplitedUrl.length > 0)
		{
			// If the level reaches the label count, or the host matches the dotted-quad pattern,
			// the whole port-stripped host is returned.
			if (level >= pointSplitedUrl.length
					|| StringValidator.isMatch(clearColonUrl, regex) /* Ip */
			)
			{
				return clearColonUrl;
			}

			// 常规情况，普通url
			for (int j = 0; j < level; j++)
			{
				sb.append(".");
				sb.append(pointSplitedUrl[j + pointSplitedUrl.length - level]);
			}
			// 去掉开头的"."；若首段为数字则返回""
			if (sb.toString().indexOf(".") == 0)
			{
				StringBuffer sb1 = new StringBuffer();
				String temp = sb1.append(sb.toString(),1,sb.length()).toString();
				// If StringValidator.isNumeric accepts the first remaining label, the result is
				// "".
				if(StringValidator.isNumeric(StringHelper.split(temp,".")[0])){
					return result;
				}else{
					return temp;
				}
			} else{
				result=sb.toString();
			}
		}
		return result;

	}// end method getDomainByLevelFromUrl

}

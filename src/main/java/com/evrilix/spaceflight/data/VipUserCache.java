/*
 * Stores the user's login and profile fields as strings in a private SharedPreferences file. One
 * editor is created in the constructor and shared by every setter. Each setter puts its value and
 * then commits straight away, while each getter reads from the preferences and returns "" when the
 * key is absent.
 */
package com.evrilix.spaceflight.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息存储类
 * <br>
 * 主要实现存储功能
 * <br>
 * 实现的主要功能：
 * <br>
 * 		1、存储用户基本信息</br>
 *      2、清除用户信息</br>
 */
public class VipUserCache {
	/** 存储用户信息的 SharedPreferences*/
	private SharedPreferences userCacheconfiure;
	/** 存储文件名*/
	private static final String USERCONFIURENAME = "userconfiurename";
	/**
	 * Because the editor is public, a caller can put values without committing them. Those pending
	 * values are then written by the next setter or clean call.
	 */
	public final SharedPreferences.Editor userEditor;
	/**
	 * The editor is kept in a field and is not committed in the constructor, which is why the lint
	 * warning is suppressed.
	 */
	@SuppressLint("CommitPrefEdits")
	public VipUserCache(Context context){
		userCacheconfiure = context.getSharedPreferences(USERCONFIURENAME, Context.MODE_PRIVATE);
		userEditor = userCacheconfiure.edit();
	}
	/**
	 * 清除用户信息
	 */
	public void clean(){
		// Removes every key in this preferences file. After this, every getter returns "".
		userEditor.clear();
		userEditor.commit();
	}
	/**
	 * 写入用户ID
	 * @param userId
	 */
	public void setUserId(String userId){
		// commit writes the change to disk synchronously on the calling thread.
		userEditor.putString("userId", userId);
		userEditor.commit();
	}
	/**
	 * 获取用户ID
	 * @return
	 */
	public String getUserId(){
		// Returns "" for a user who has never been stored and after clean has run.
		return userCacheconfiure.getString("userId", "");
	}
	/**
	 * 写入用户名
	 * @param userName
	 */
	public void setUserName(String userName){
		userEditor.putString("userName", userName);
		userEditor.commit();
	}
	/**
	 * 写入用户呢称
	 * @param nickName
	 */
	public void setNickName(String nickName){
		userEditor.putString("nickName", nickName);
		userEditor.commit();
	}
	//认证真实姓名
	public void setIDSEXTTruename(String nickName){
		// The value is stored under the key "IDSEXT_truename", whatever the parameter is named.
		userEditor.putString("IDSEXT_truename", nickName);
		userEditor.commit();
	}
	
	public String getIDSEXTTruename(){
		return userCacheconfiure.getString("IDSEXT_truename", "");
	}
		
	/**
	 * 获取用户呢称
	 * @return
	 */
	public String getNickName(){
		return userCacheconfiure.getString("nickName", "");
	}
	/**
	 * 写入密码
	 * @param pw
	 */
	public void setPassword(String pw){
		userEditor.putString("password", pw);
		userEditor.commit();
	}
	
	public String getUserName(){
		return userCacheconfiure.getString("userName", "");
	}
	
	public String getPassword(){
		return userCacheconfiure.getString("password", "");
	}
	
	public void setUserToken(String userToken){
		userEditor.putString("userToken", userToken);
		userEditor.commit();
	}
	
	public String getUserToken(){
		return userCacheconfiure.getString("userToken", "");
	}

	public void setUserPhone(String phone){
		userEditor.putString("userPhone", phone);
		userEditor.commit();
	}
	
	public String getUserPhone(){
		return userCacheconfiure.getString("userPhone", "");
	}
	public void setThreeType(String type){
		userEditor.putString("threeType", type);
		userEditor.commit();
	}
	
	public String getThreeType(){
		return userCacheconfiure.getString("threeType", "");
	}
	
	public void setOpenId(String openid){
		userEditor.putString("openId", openid);
		userEditor.commit();
	}
	
	public String getOpenId(){
		return userCacheconfiure.getString("openId", "");
	}
	
	public void setThreeToken(String token){
		userEditor.putString("threeToken", token);
		userEditor.commit();
	}
	
	public String getThreeToken(){
		return userCacheconfiure.getString("threeToken", "");
	}
}

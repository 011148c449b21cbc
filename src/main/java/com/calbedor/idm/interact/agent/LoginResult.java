/*
 * Holds the outcome of a login: a success flag, the failure text, a numeric failCode, the SSOUser
 * and an sdToken. Setting failInfo also parses it. When the text contains RESP_CODE or
 * RESP_MESSAGE followed by a colon, it is split with ';' and ':' into a map, and the two entries
 * fill failInfoCode and failInfoMessage. toString labels the raw pair as old and the parsed pair
 * as new.
 */
package com.calbedor.idm.interact.agent;

import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.interact.protocol.ProtocolConst;
import com.calbedor.idm.util.StringHelper;

import java.util.Map;

public class LoginResult
{
  private boolean success;
  private String failInfo;
  private String failInfoCode;
  private String failInfoMessage;
  /**
   * Starts at 1000 and keeps that value until setFailCode is called, even on a successful result.
   */
  private int failCode = 1000;

  private SSOUser ssoUser = null;

  private String sdToken = null;

  public String getFailInfo()
  {
    return this.failInfo; }

  /**
   * Stores the raw text first, then refreshes failInfoCode and failInfoMessage only when the text
   * carries a marker. Text without a marker leaves any earlier parsed values in place.
   */
  public void setFailInfo(String failInfo) {
    this.failInfo = failInfo;

    if (hasCodeAndMessage(failInfo)) {
      Map map = extractCodeAndeMessage(failInfo);
      // extractCodeAndeMessage returns null for empty text, hence the check.
      if (null != map) {
        this.failInfoCode = ((String)map.get(ProtocolConst.RESP_CODE));
        this.failInfoMessage = ((String)map.get(ProtocolConst.RESP_MESSAGE));
      }
    }
  }

  public boolean isSuccess() {
    return this.success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public int getFailCode()
  {
    return this.failCode; }

  public void setFailCode(int failCode) {
    this.failCode = failCode;
  }

  public String getFailInfoCode() {
    return this.failInfoCode;
  }

  public void setFailInfoCode(String failInfoCode)
  {
    this.failInfoCode = failInfoCode;
  }

  public String getFailInfoMessage()
  {
    return this.failInfoMessage;
  }

  public void setFailInfoMessage(String failInfoMessage)
  {
    this.failInfoMessage = failInfoMessage;
  }

  private boolean hasCodeAndMessage(String failInfo)
  {
    boolean flag = false;
    try {
      // Null or empty text has no marker. Any exception during the search is swallowed and also
      // yields false.
      if ((null != failInfo) && (!"".equals(failInfo))) {
        if ((failInfo.indexOf(String.valueOf(ProtocolConst.RESP_CODE) + ":") >= 0) || (failInfo.indexOf(String.valueOf(ProtocolConst.RESP_MESSAGE) + ":") >= 0))
          flag = true;
      }
      else
      {
        flag = false;
      }
    } catch (Exception e) {
    }
    return flag;
  }

  private Map extractCodeAndeMessage(String failInfo) {
    Map map = null;
    if (!StringHelper.isEmpty(failInfo)) {
      map = StringHelper.String2Map(failInfo, ";", ":");
    }
    return map;
  }

  public SSOUser getSSOUser()
  {
    return this.ssoUser;
  }

  public void setSSOUser(SSOUser ssoUser)
  {
    this.ssoUser = ssoUser;
  }

  public String getSdToken()
  {
    return this.sdToken; }

  public void setSdToken(String sdToken) {
    this.sdToken = sdToken;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("success: ").append(this.success).append("; ");
    sb.append("old failInfo: ").append(this.failInfo).append("; ");
    sb.append("old failCode: ").append(this.failCode).append("; ");
    sb.append("new failCode: ").append(this.failInfoCode).append("; ");
    sb.append("new failInfo: ").append(this.failInfoMessage).append("; ");
    sb.append("sdToken: ").append(this.sdToken).append("; ");
    sb.append("ssoUser: ").append(this.ssoUser);
    return sb.toString();
  }
}

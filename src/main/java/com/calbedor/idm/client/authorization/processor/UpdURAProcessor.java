/*
 * Applies requested role grants and revocations for one user, mirroring the group update. The root
 * element's userName and sourceName identify the user, and each role child carries a desired
 * assigned flag. The actor is told to assignRole or revokeRole only where that flag disagrees with
 * isRoleAssigned. Roles not listed are untouched, every returning path gives null, and most steps
 * are traced at debug level.
 */
package com.calbedor.idm.client.authorization.processor;

import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.client.authorization.IAuthorizationActor;
import com.calbedor.idm.client.authorization.bo.Role;
import com.calbedor.idm.util.StringHelper;

import java.io.StringReader;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class UpdURAProcessor
  implements IAuthorizationProcessor
{
  private static final Logger logger = Logger.getLogger(UpdURAProcessor.class);
  private IAuthorizationActor actor;

  public UpdURAProcessor(IAuthorizationActor actor)
  {
    this.actor = actor;
  }

  public String process(String data)
  {
    if (logger.isDebugEnabled())
      logger.debug("request data from server is " + data);
    Document doc = null;
    try {
      SAXReader reader = new SAXReader();
      // refuse DOCTYPE declarations so external entities are never resolved
      reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      // Null data makes the StringReader constructor throw NullPointerException, which is not
      // caught here.
      doc = reader.read(new StringReader(data));
    }
    catch (DocumentException e) {
      logger.error("parse user's role assignments failed,data is " + data, e);
    }
    catch (SAXException e) {
      logger.error("parse user's role assignments failed,data is " + data, e);
    }
    if (doc != null) {
      Element assignments = doc.getRootElement();
      if (logger.isDebugEnabled())
        logger.debug("update user's role assignments to " + assignments.asXML());
      if (assignments != null) {
        String userName = assignments.attributeValue("userName");
        String sourceName = assignments.attributeValue("sourceName");
        logger.debug("userName: " + userName + "; sourceName: " + sourceName);
        if (StringHelper.isEmpty(userName)) {
          logger.error("can not get userName from new ura.");
        } else {
          // A blank or absent sourceName becomes ids_internal, so on this path the SSOUser carries
          // both properties. A blank userName has already ended processing before any actor call.
          if (StringHelper.isEmpty(sourceName)) {
            sourceName = "ids_internal";
          }

          Properties userProps = new Properties();
          try {
            userProps.put("userName", userName);
            userProps.put("sourceName", sourceName);
          } catch (Exception e) {
            logger.error("Put userName[" + userName + "]" + " and sourceName[" + sourceName + "]" + " to properties fail! ", e);
          }
          logger.debug("userProps after created: " + userProps);
          SSOUser user = new SSOUser(userProps);
          logger.debug("Generate user " + user + " form properties [" + userProps + "]");
          Iterator iter = assignments.elementIterator("role");
          logger.debug("Generate roles from xml: " + iter);
          if (iter != null) {
            while (iter.hasNext()) {
              Element eleRole = (Element)iter.next();
              String id = eleRole.attributeValue("id");
              String name = eleRole.attributeValue("name");
              // The comparison is case-insensitive, so assigned="True" grants the role. Any other
              // value, or no attribute, revokes the role if it is currently held.
              boolean isAssigned = "true".equalsIgnoreCase(eleRole.attributeValue("assigned"));
              Role role = new Role(id, name);
              // The message is built before debug() checks the level, so isRoleAssigned runs here
              // at every log level. It then runs again on the next line, which makes two queries
              // per role.
              logger.debug("isAssigned: " + isAssigned + "; actor.isRoleAssigned(role, user): " + this.actor.isRoleAssigned(role, user));
              // The inner if/else is the whole body of this unbraced if, so when the requested and
              // current states match neither branch runs. For example, assigned="false" for a role
              // that is not held makes no call.
              if (isAssigned != this.actor.isRoleAssigned(role, user))
                if (isAssigned) {
                  logger.debug("Assign user[" + user + "] to role[" + role + "]");
                  this.actor.assignRole(role, user);
                  logger.debug("AssignRole done!");
                }
                else {
                  logger.debug("Revoke user[" + user + "] from role" + role + "]");
                  this.actor.revokeRole(role, user);
                  logger.debug("RevokeRole done!");
                }
            }
            return null;
          }
        }
      }
    }
    return null;
  }
}

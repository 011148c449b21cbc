/*
 * Applies a requested set of group memberships for one user. process parses the XML and takes
 * userName and sourceName from the root's attributes. For each group child it compares the
 * requested assigned flag with the actor's current state, and calls assignToGroup or
 * removeFromGroup only when they differ. Groups not listed are left as they are; every path that
 * returns gives null, so the outcome shows only in the log.
 */
package com.calbedor.idm.client.authorization.processor;

import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.client.authorization.IAuthorizationActor;
import com.calbedor.idm.client.authorization.bo.Group;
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

public class UpdUGAProcessor
  implements IAuthorizationProcessor
{
  private static final Logger logger = Logger.getLogger(UpdUGAProcessor.class);
  private IAuthorizationActor actor;

  public UpdUGAProcessor(IAuthorizationActor actor)
  {
    this.actor = actor;
  }
  public String process(String data) {
    if (logger.isDebugEnabled()) {
      logger.debug("request data is " + data);
    }
    Document doc = null;
    try {
      SAXReader reader = new SAXReader();
      // refuse DOCTYPE declarations so external entities are never resolved
      reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      // Null data makes the StringReader constructor throw NullPointerException, which nothing
      // here catches, so it reaches the caller.
      doc = reader.read(new StringReader(data));
    }
    catch (DocumentException e) {
      logger.error("parse user's group assignments failed,data is " + data, e);
    }
    catch (SAXException e) {
      logger.error("parse user's group assignments failed,data is " + data, e);
    }
    if (doc != null) {
      Element assignments = doc.getRootElement();
      if (logger.isDebugEnabled()) {
        logger.debug("update user's group assignments to :" + assignments.asXML());
      }
      if (assignments != null) {
        String userName = assignments.attributeValue("userName");
        String sourceName = assignments.attributeValue("sourceName");
        // A blank userName ends processing before any actor call, whereas a blank sourceName only
        // falls back to a default.
        if (StringHelper.isEmpty(userName)) {
          logger.error("can not get userName from new uga.");
        } else {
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
          SSOUser user = new SSOUser(userProps);
          Iterator iter = assignments.elementIterator("group");
          if (iter != null) {
            while (iter.hasNext()) {
              Element eleGroup = (Element)iter.next();
              String id = eleGroup.attributeValue("id");
              String name = eleGroup.attributeValue("name");
              // Only a case-insensitive "true" means assign, so "TRUE" assigns. "yes", "1" or a
              // missing attribute all count as false and remove an existing membership.
              boolean isAssigned = "true".equalsIgnoreCase(eleGroup.attributeValue("assigned"));
              Group group = new Group(id, name);
              boolean alreadyAssigned = this.actor.isGroupAssigned(group, user);
              // Comparing first makes the update idempotent: resending the same document triggers
              // no assign or remove calls.
              if (isAssigned != alreadyAssigned) {
                if (isAssigned)
                  this.actor.assignToGroup(group, user);
                else {
                  this.actor.removeFromGroup(group, user);
                }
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

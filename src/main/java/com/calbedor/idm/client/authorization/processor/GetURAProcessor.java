/*
 * Answers a query for one user's role assignments as XML. process takes the userName parameter
 * from parseQueryRequest and lists every role from the actor. It emits one flat role element per
 * role, with an assigned flag from isRoleAssigned, so the result covers all roles and not only
 * those the user holds. The actor is called once for the list and once per role.
 */
package com.calbedor.idm.client.authorization.processor;

import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.client.authorization.IAuthorizationActor;
import com.calbedor.idm.client.authorization.bo.Role;
import com.calbedor.idm.util.StringHelper;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class GetURAProcessor
  implements IAuthorizationProcessor
{
  private static final Logger logger = Logger.getLogger(GetURAProcessor.class);
  private IAuthorizationActor actor;

  public GetURAProcessor(IAuthorizationActor actor)
  {
    this.actor = actor;
  }

  public String process(String data)
  {
    if (logger.isDebugEnabled()) {
      logger.debug("request data is " + data);
    }
    Map request = parseQueryRequest(data);
    String userName = (String)request.get("userName");
    String result;
    // Covers both an absent userName and a request that failed to parse, since neither leaves an
    // entry; the caller then gets null.
    if (StringHelper.isEmpty(userName)) {
      logger.error("request to get user's role assignments,but userName is empty.");
      result = null;
    }
    else {
      Document doc = DocumentHelper.createDocument();
      Element assignments = doc.addElement("user_role_assignments");

      Properties userProps = new Properties();
      userProps.put("userName", userName);
      SSOUser user = new SSOUser(userProps);

      // A null or empty role list still produces the empty element <user_role_assignments/>.
      List roles = this.actor.listAllRoles();
      if ((roles != null) && (!roles.isEmpty())) {
        Iterator iter = roles.iterator();
        while (iter.hasNext()) {
          Role role = (Role)iter.next();
          Element eleRole = assignments.addElement("role");
          eleRole.addAttribute("id", role.getId());
          eleRole.addAttribute("name", role.getName());
          boolean isAssigned = this.actor.isRoleAssigned(role, user);
          eleRole.addAttribute("assigned", isAssigned ? "true" : "false");
        }
      }

      // For example, with role r1 held and role r2 not held, this yields a root containing role r1
      // assigned="true" followed by role r2 assigned="false", in the order listAllRoles returned
      // them.
      result = assignments.asXML();
      if (logger.isDebugEnabled())
        logger.debug("get user " + userName + "'s role assignments is " + result);
    }
    return result;
  }

  /**
   * Follows the same rules as the group query. Only root-level parameter elements count, failures
   * are logged and give an empty map, blank names are skipped and later duplicates overwrite
   * earlier ones.
   */
  private Map parseQueryRequest(String request) {
    Map parameters = new HashMap();

    Iterator parameterIterator = null;
    try {
      SAXReader reader = new SAXReader();
      // refuse DOCTYPE declarations so external entities are never resolved
      reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      parameterIterator = reader.read(new StringReader(request)).getRootElement().elementIterator("parameter");
    }
    catch (DocumentException e) {
      logger.error("failed to parse request data.", e);
    }
    catch (SAXException e) {
      logger.error("failed to configure the request parser.", e);
    }
    catch (NullPointerException e) {
      logger.error("request data is null or has no root element.", e);
    }
    if (parameterIterator != null) {
      while (parameterIterator.hasNext()) {
        Element eleParameter = (Element)parameterIterator.next();
        String name = eleParameter.attributeValue("name");
        if (StringHelper.isEmpty(name)) {
          continue;
        }
        String value = eleParameter.attributeValue("value");
        parameters.put(name, value);
      }
    }
    return parameters;
  }
}

/*
 * Answers a query for one user's group memberships as XML. process reads the userName parameter
 * through parseQueryRequest. It then walks every root group from the actor and, through
 * buildGroupRecursive, each group's subgroups depth-first, marking each group with whether the
 * user belongs to it. The actor is the only shared state. For a tree of N groups it is called 2N+1
 * times: one root listing, then one membership test and one subgroup listing per group.
 */
package com.calbedor.idm.client.authorization.processor;

import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.client.authorization.IAuthorizationActor;
import com.calbedor.idm.client.authorization.bo.Group;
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

public class GetUGAProcessor
  implements IAuthorizationProcessor
{
  private static final Logger logger = Logger.getLogger(GetUGAProcessor.class);
  private IAuthorizationActor actor;

  public GetUGAProcessor(IAuthorizationActor actor)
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
    // A missing or unparseable request gives an empty map, so it also lands here and the caller
    // receives null rather than an XML string.
    if (StringHelper.isEmpty(userName)) {
      logger.error("request to get user's group assignments,but userName is empty.");
      result = null;
    } else {
      Document doc = DocumentHelper.createDocument();
      Element assignments = doc.addElement("user_group_assignments");

      Properties userProps = new Properties();
      userProps.put("userName", userName);
      // The user carries only userName and no sourceName, unlike the user built by the update
      // processors.
      SSOUser user = new SSOUser(userProps);

      List roots = this.actor.listRootGroups();
      if ((roots != null) && (!roots.isEmpty())) {
        Iterator iter = roots.iterator();
        while (iter.hasNext()) {
          Group root = (Group)iter.next();
          buildGroupRecursive(assignments, root, user);
        }
      }
      // Serialises from the root element. For example, a root g1 with child g2 gives
      // user_group_assignments > group g1 assigned="false" > group g2 assigned="true", with the
      // nesting kept. No roots gives the empty element <user_group_assignments/>.
      result = assignments.asXML();
      if (logger.isDebugEnabled()) {
        logger.debug("get user " + userName + "'s group assignments is : " + result);
      }
    }

    return result;
  }

  /**
   * Appends a group element under eleParent and recurses into its subgroups, so the XML nesting
   * mirrors the actor's hierarchy. Recursion depth equals tree depth, and a cycle returned by
   * listSubGroups would recurse without end.
   */
  private void buildGroupRecursive(Element eleParent, Group group, SSOUser user)
  {
    Element eleGroup = eleParent.addElement("group");
    eleGroup.addAttribute("id", group.getId());
    eleGroup.addAttribute("name", group.getName());
    boolean isAssigned = this.actor.isGroupAssigned(group, user);
    eleGroup.addAttribute("assigned", isAssigned ? "true" : "false");
    List children = this.actor.listSubGroups(group);
    if ((children != null) && (!children.isEmpty())) {
      Iterator iter = children.iterator();
      while (iter.hasNext()) {
        Group child = (Group)iter.next();
        buildGroupRecursive(eleGroup, child, user);
      }
    }
  }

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
        // Nameless parameters are dropped. A repeated name keeps its last value, and a missing
        // value attribute stores null.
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

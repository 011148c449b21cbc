/*
 * Registers a ClientTransferManager with JMX under the fixed name
 * com.calbedor.idm.mbeans:type=ClientTransferManager. It reuses the first MBeanServer found in the
 * JVM, or creates one when none exists. Failures are logged, not thrown: the method returns the
 * ObjectInstance on success and null otherwise.
 */
package com.calbedor.idm.interact.agent;

import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class MBeanRegisiter
{
  private static final Logger LOG = Logger.getLogger(MBeanRegisiter.class);

  static ObjectInstance registerSocketHostManagerMBean(ClientTransferManager manager) {
    MBeanServer server = null;
    ObjectName name = null;
    ObjectInstance obj = null;
    try {
      // findMBeanServer(null) lists the servers in the JVM. A SecurityException from listing or
      // creating one ends the method early with null.
      List list = MBeanServerFactory.findMBeanServer(null);
      if (list.size() > 0)
        server = (MBeanServer)list.get(0);
      else
        server = MBeanServerFactory.createMBeanServer();
    }
    catch (SecurityException e) {
      LOG.error("fail to get MBeanServer", e);
      return obj;
    }

    name = null;
    obj = null;
    try {
      name = new ObjectName("com.calbedor.idm.mbeans:type=ClientTransferManager");
      // A second registration under the same name raises InstanceAlreadyExistsException, which is
      // logged below and leaves obj null. A manager that is not a compliant MBean ends the same
      // way through NotCompliantMBeanException.
      obj = server.registerMBean(manager, name);
      LOG.info("Registered mbean " + name.getCanonicalName() + " successfully; objInstance=" + obj);
    }
    catch (MalformedObjectNameException e) {
      LOG.error("fail to registerMBean:" + e.getMessage(), e);
    } catch (NullPointerException e) {
      LOG.error("fail to registerMBean " + name.getCanonicalName(), e);
    } catch (InstanceAlreadyExistsException e) {
      LOG.error("fail to registerMBean " + name.getCanonicalName(), e);
    } catch (MBeanRegistrationException e) {
      LOG.error("fail to registerMBean " + name.getCanonicalName(), e);
    } catch (NotCompliantMBeanException e) {
      LOG.error("fail to registerMBean " + name.getCanonicalName(), e);
    }
    return obj;
  }
}

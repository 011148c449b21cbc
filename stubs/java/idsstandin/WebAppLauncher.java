// Stand-in: a plain stand-in of the sign-in (identity) server for the sign-on library; starts it with the demo web app in Jetty.
package idsstandin;

import java.io.File;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Stand-in launcher (not the real product): runs the identity-server stand-in (socket server and
 * login page) and Jetty with the web app of src/main/webapp at /demo, whose filter and servlets
 * are the sign-on library's. Arguments: {@code [appPort [idsPort [idsWebPort]]]}, defaults 8080,
 * 2005 (the port in src/main/resources/trsids-agent.properties) and 8081. Then open
 * http://127.0.0.1:8080/demo/ (README: "Single sign-on in Jetty").
 */
public class WebAppLauncher {

	public static final String WEBAPP_DIR = "src/main/webapp";

	/**
	 * Starts Jetty on 127.0.0.1:port (0 = a free port) with the web app at /demo; JSPs run on
	 * apache-jsp. The agent starts with the filter.
	 */
	public static Server startWebApp(int port) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);

		WebAppContext app = new WebAppContext();
		app.setContextPath("/demo");
		app.setResourceBase(new File(WEBAPP_DIR).getAbsolutePath());
		app.setDescriptor(new File(WEBAPP_DIR, "WEB-INF/web.xml").getAbsolutePath());
		// the library, its settings and the JSP engine come from the launcher's class path
		app.setParentLoaderPriority(true);
		app.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		app.addBean(new ServletContextHandler.Initializer(app, new JettyJasperInitializer()), true);
		server.setHandler(app);
		server.setStopTimeout(2000);
		server.start();
		return server;
	}

	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		org.apache.log4j.BasicConfigurator.configure();
		org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.INFO);
		int appPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int idsPort = args.length > 1 ? Integer.parseInt(args[1]) : IdsStandIn.DEFAULT_PORT;
		int idsWebPort = args.length > 2 ? Integer.parseInt(args[2]) : 8081;

		IdsStandIn ids = new IdsStandIn(IdsDirectory.load(IdsStandIn.DEFAULT_DATA));
		ids.start(idsPort);
		new IdsWeb(ids).start(idsWebPort);
		ids.getDirectory().app("demo").notifyUrl = "http://127.0.0.1:" + appPort + "/demo/index.jsp";
		Server server = startWebApp(appPort);
		System.out.println("identity server (stand-in): socket 127.0.0.1:" + ids.getPort() + ", login page " + ids.getLoginUrl());
		System.out.println("web app: http://127.0.0.1:" + port(server) + "/demo/  (users alice/alice123, bob/bob123)");
		server.join();
	}
}

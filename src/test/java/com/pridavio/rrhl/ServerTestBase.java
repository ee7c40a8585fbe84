/*
 * Gives each test its own StandInServer. JUnit runs startServer before every test and stopServer
 * after it, and subclasses reach the server through the protected field.
 */
package com.pridavio.rrhl;

import com.pridavio.rrhl.server.StandInServer;

import org.junit.After;
import org.junit.Before;

/** A test against its own stand-in server: started before each test, stopped after it once the screens' work has ended. */
public abstract class ServerTestBase {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = Screens.startServer();
	}

	@After
	public void stopServer() throws Exception {
		Screens.stop(server);
	}
}

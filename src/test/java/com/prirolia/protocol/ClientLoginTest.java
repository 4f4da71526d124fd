/*
 * Runs the app's ClientCMDHelper against a local CloudServer and logs in twice with the seed's
 * account. The right password must get a CMD03 reply with result true and the account's name. A
 * wrong one must get CMDFF with code 109. login drives the handshake from the listener: the
 * server's login permit carries a key, which is set on the helper before CMD02 is sent. The next
 * command received is taken as the answer.
 */
package com.prirolia.protocol;

import static org.junit.Assert.*;

import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.cmd.client.CMD02_Login;
import com.prirolia.protocol.cmd.server.CMD01_ServerLoginPermit;
import com.prirolia.protocol.cmd.server.CMD03_ServerLoginRespond;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;
import com.prirolia.protocol.object.AppEnv;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import standin.cloud.CloudServer;

/** Logs in through the app's ClientCMDHelper against the cloud server stand-in on a free port. */
public class ClientLoginTest {

	@Test
	public void seedPasswordLogsInAndWrongOneGetsWrongPasswordCode() throws Exception {
		// Port 0 lets the server take a free port, read back with getPort; try-with-resources
		// closes it after both logins.
		try (CloudServer server = new CloudServer(0, CloudServer.classpathSeed())) {
			ServerCommand ok = login(server.getPort(), "PASSWORD_PLACEHOLDER");
			assertTrue(ok instanceof CMD03_ServerLoginRespond);
			assertTrue(((CMD03_ServerLoginRespond) ok).result);
			assertEquals("demo_user%001", ((CMD03_ServerLoginRespond) ok).info.name);

			ServerCommand wrong = login(server.getPort(), "not-the-password");
			assertTrue(wrong instanceof CMDFF_ServerException);
			assertEquals(109, ((CMDFF_ServerException) wrong).code);
		}
	}

	/** Connects, answers the login permit with a login, and returns the server's answer to it. */
	private static ServerCommand login(int port, String password) throws Exception {
		// The helper is a single shared instance, so its listener is replaced for each login and
		// cleared again in finally.
		ClientCMDHelper helper = ClientCMDHelper.getInstance();
		AtomicReference<ServerCommand> answer = new AtomicReference<>();
		CountDownLatch answered = new CountDownLatch(1);
		helper.setCommandListener(new ClientCMDHelper.CommandListener() {
			@Override
			public void onSocketConnected() {
			}

			@Override
			public void onSocketClosed() {
			}

			@Override
			public void onReceiveCommand(ServerCommand cmd) {
				if (cmd instanceof CMD01_ServerLoginPermit) {
					// The permit's key is stored on the helper before the login is sent.
					helper.setKey(((CMD01_ServerLoginPermit) cmd).key);
					AppEnv env = new AppEnv("Android%10000", null, 10000, null, null, null, null);
					helper.sendCMDByNetwork(new CMD02_Login("demo_user%001", password, 0, env));
				} else if (answer.compareAndSet(null, cmd)) {
					answered.countDown();
				}
			}
		});
		// connectToServer blocks until the channel closes
		Thread client = new Thread(() -> helper.connectToServer("127.0.0.1", port));
		client.setDaemon(true);
		client.start();
		try {
			assertTrue("no answer to the login", answered.await(5, TimeUnit.SECONDS));
			return answer.get();
		} finally {
			// Closing the connection ends the blocking connectToServer, so the join can return; it
			// waits at most 10 seconds.
			helper.closeServer();
			client.join(10000);
			helper.setCommandListener(null);
		}
	}
}

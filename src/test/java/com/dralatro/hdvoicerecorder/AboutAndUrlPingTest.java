/*
 * Robolectric tests for the About screen and for UrlPingTask. The first follows the launcher's
 * About button into aboutcls and checks that its home-page button starts a view intent. The second
 * points the task at a local HTTP server and counts the requests it receives.
 */
package com.dralatro.hdvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutAndUrlPingTest {

	@Test
	public void aboutOpensFromTheLauncherAndVisitsTheHomePage() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.click(launcher.getWindow().getDecorView(), "About");
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		aboutcls about = Robolectric.buildActivity(aboutcls.class, intent).setup().get();
		TestSupport.click(about.getWindow().getDecorView(), "Visit home page");
		Intent visit = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals("http://www.audiotools.example", visit.getDataString());
	}

	@Test
	public void urlPingRequestsTheUrlInTheBackground() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ping", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			UrlPingTask task = new UrlPingTask();
			task.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/ping");
			task.execute();
			// Waits for the background request to finish; the timeout fails the test instead of
			// letting it hang.
			task.get(20, TimeUnit.SECONDS);
			assertEquals(1, requests.get());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server listening.
			server.stop(0);
		}
	}
}

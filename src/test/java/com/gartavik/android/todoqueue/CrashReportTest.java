/*
 * Checks crash reporting from end to end. A local HttpServer receives whatever the reporter posts,
 * and answer sets the status it sends back. A crash handled by CrashHandler leaves a .stacktrace
 * file in the app's files dir. Each TraceStarter.startTracing run posts that file and deletes it
 * only after a 200. The second test reads the log that ErrorLogger appends on external storage.
 */
package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.dormeria.CrashHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Crash reports (com.dormeria) posted at the next start, and the error log on external storage.
 */
@RunWith(AppTestRunner.class)
public class CrashReportTest {

	/**
	 * Holds each received request as method, URI, newline and body. It is copy-on-write because
	 * the server's threads add to it while the test thread reads.
	 */
	private final List<String> posts = new CopyOnWriteArrayList<String>();
	/**
	 * Starts at 500 so the first upload fails and the trace survives. It is volatile so the server
	 * thread sees the test's later switch to 200.
	 */
	private volatile int answer = HttpURLConnection.HTTP_INTERNAL_ERROR;

	@Test
	public void crashLeavesATraceThatTheNextStartPostsAndDeletes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::receive);
		server.start();
		// The JVM-wide proxy properties send the reporter's HTTP request to this server. A proxied
		// request carries the absolute URL as its URI, which is what the startsWith check below
		// expects.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			TraceStarter.startTracing(app);
			joinInstallers();
			// The first start installs CrashHandler as the default handler.
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
			List<Throwable> passedOn = new CopyOnWriteArrayList<Throwable>();
			// A separate CrashHandler with a recording delegate writes the trace and must still
			// pass the throwable on, exactly once.
			new CrashHandler((thread, e) -> passedOn.add(e))
					.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			assertEquals(1, passedOn.size());
			File[] traces = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
			assertEquals(1, traces.length);

			// The second start finds the trace and posts it, but the 500 answer keeps the file.
			TraceStarter.startTracing(app);
			joinInstallers();
			assertEquals(1, posts.size());
			assertTrue("kept after a 500", traces[0].exists());

			// With 200, the third start posts again and then deletes the file. The second post's
			// body holds the exception's string.
			answer = HttpURLConnection.HTTP_OK;
			TraceStarter.startTracing(app);
			joinInstallers();
			assertFalse(traces[0].exists());
			assertEquals(2, posts.size());
			assertTrue(posts.get(1), posts.get(1).startsWith("POST http://crashreports.example/trace\n"));
			assertTrue(posts.get(1), posts.get(1).contains("java.lang.IllegalStateException: boom"));
		} finally {
			// The properties are global to the JVM, so they are cleared even when an assertion
			// fails, or later tests would route HTTP here.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	@Test
	public void errorLogAppendsEachErrorWithItsTrace() throws Exception {
		// A null throwable logs only the message line. An exception logs its toString, its message
		// and its stack, so the test's own method name appears in the log.
		ErrorLogger.logError("first", null);
		ErrorLogger.logException(new IllegalStateException("second"));
		String log = new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "todoqdata/todoq.log").toPath()), "UTF-8");
		assertTrue(log, log.contains(":first\n"));
		assertTrue(log, log.contains(":java.lang.IllegalStateException: second\nsecond\n"));
		assertTrue(log, log.contains("CrashReportTest.errorLogAppendsEachErrorWithItsTrace"));
	}

	private void receive(HttpExchange exchange) throws java.io.IOException {
		posts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
				+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
		// -1 sends no response body.
		exchange.sendResponseHeaders(answer, -1);
		exchange.close();
	}

	/** Waits for the threads that TraceReporter.register starts. */
	private static void joinInstallers() throws InterruptedException {
		// Threads are matched by class name because the installer class is not referenced here.
		// Each join is capped at ten seconds, so a stuck thread fails the assertions instead of
		// hanging the run.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("com.dormeria.HandlerInstaller")) {
				thread.join(10000);
			}
		}
	}
}

/*
 * Tests CMTS_LOG against the log4j logger named "test" and a local HTTP server. Local output is
 * captured through a writer appender, remote posts are collected from request bodies, and the
 * failure test expects nothing to be listening.
 */
package cn.jalrovel;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.*;
import org.apache.log4j.*;
import org.junit.Test;

public class CMTS_LOGTest {
	/**
	 * Drops every other appender of the "test" logger so the writer holds only thread name, level
	 * and message, one line per entry.
	 */
	private StringWriter capture() {
		StringWriter out = new StringWriter();
		Logger logger = Logger.getLogger("test");
		logger.removeAllAppenders();
		logger.addAppender(new WriterAppender(new PatternLayout("%t %p %m%n"), out));
		return out;
	}

	@Test
	public void logsLocally() {
		StringWriter out = capture();
		CMTS_LOG log = new CMTS_LOG("test");
		log.log("warn", "w", true, false);
		log.log("", "x", true, false);
		// Only the warn line is expected, so the empty-level call writes nothing locally.
		assertEquals("main WARN w\n", out.toString());
	}

	@Test(timeout = 9000)
	public void postsToServer() throws Exception {
		ResourceBundle rb = ResourceBundle.getBundle("log4j");
		// A Vector, because the handler adds from server threads while the test thread polls its
		// size.
		List<String> got = new Vector<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(new URL(rb.getString("CMTS_HTTPLOG_URL")).getPort()), 0);
		server.createContext("/", e -> {
			got.add(new Scanner(e.getRequestBody()).nextLine());
			e.sendResponseHeaders(200, -1);
			e.close();
		});
		server.start();
		CMTS_LOG.main(null);
		CMTS_LOG log = new CMTS_LOG("test");
		log.log("error", "x", false, true);
		log.log("", "y", true, true);
		while (got.size() < 2)
			Thread.sleep(9);
		server.stop(0);
		// Sorted because the order in which the posts arrive is not fixed.
		got.sort(null);
		String fields = "project=" + rb.getString("CMTS_HTTPLOG_PROJECTNAME") + "&method=&station="
				+ rb.getString("CMTS_HTTPLOG_IP") + "&type=";
		assertEquals(Arrays.asList(fields + "error&log=x&verify=", fields + "info&log=1111111&verify="), got);
	}

	@Test(timeout = 9000)
	public void keepsEntryWhenServerIsDown() throws Exception {
		StringWriter out = capture();
		new CMTS_LOG("test").log("info", "lost", false, true);
		while (!out.toString().contains("lost"))
			Thread.sleep(9);
		// Both lines come from a "Thread-N" thread, so the post and its local fallback run off the
		// main thread.
		assertTrue(out.toString().matches("Thread-\\d+ ERROR 日志远程保存异常:.+\nThread-\\d+ ERROR 转为本地存储lost\n"));
	}
}

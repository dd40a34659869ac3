package org.raldafen.elasticwrapper;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

/**
 * Starts the real Elasticsearch 5.6.16 (from Maven Central) in this JVM on 127.0.0.1, with fresh
 * data under target/ and the HTTP port from the system property elastic.port (9200 by default).
 */
public class ElasticTestServer {
	public static final String HOST = "127.0.0.1";
	private static Node _node;

	/**
	 * Starts the node once per JVM and returns its HTTP port.
	 */
	public static synchronized int start() throws Exception {
		// The port also names the home directory, target/elasticsearch-<port>, which is wiped
		// before each start.
		int port = Integer.getInteger("elastic.port", 9200);
		if (_node == null) {
			File home = new File("target/elasticsearch-" + port);
			if (home.exists()) {
				try (Stream<Path> paths = Files.walk(home.toPath())) {
					// Reverse order deletes files before their directories, because File.delete
					// fails on a non-empty directory; failed deletes are ignored.
					paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
			Settings settings = Settings.builder()
					.put("path.home", home.getAbsolutePath())
					.put("network.host", HOST)
					.put("discovery.type", "single-node")
					.put("transport.type", "netty4")
					.put("http.type", "netty4")
					.put("cluster.routing.allocation.disk.threshold_enabled", false)
					.put("http.port", port)
					.build();
			// The anonymous subclass reaches Node's protected constructor that takes plugins;
			// Netty4Plugin supplies the netty4 transport and HTTP types set above.
			_node = new Node(InternalSettingsPreparer.prepareEnvironment(settings, null),
					Collections.singletonList(Netty4Plugin.class)) {};
			_node.start();
		}
		return port;
	}

	/**
	 * Repeats the search until its reply holds the given number of hits, for at most ten seconds:
	 * new documents are searchable only after the next refresh. Returns the last reply.
	 */
	public static JsonObject awaitHits(Callable<JsonObject> search, int total) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		JsonObject reply = search.call();
		// After the deadline the last reply is returned even if the count still differs, so
		// callers must assert on it.
		while (reply.getAsJsonObject("hits").get("total").getAsInt() != total
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
			reply = search.call();
		}
		return reply;
	}

	public static void main(String[] args) throws Exception {
		System.out.println("Elasticsearch 5.6.16 serving on http://" + HOST + ":" + start());
		// Joining the current thread blocks forever, keeping the server up until the process is
		// killed.
		Thread.currentThread().join();
	}
}

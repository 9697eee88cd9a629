/*
 * Checks three Utility behaviours. MillisToTime formats a length of time, whatever the default
 * zone. DownloadFile writes no file for an unparsable address. The image search keeps the complete
 * media addresses and stops at an unclosed tag. The search runs on its own thread against a local
 * HttpServer installed as the default proxy, so a hang shows up as a failed assertion rather than
 * a stuck run.
 */
package privarel.sysinfowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void millisToTimeIsADurationInEveryTimeZone() {
		TimeZone saved = TimeZone.getDefault();
		try {
			// Offsets of whole, half and quarter hours would shift any value formatted as a clock
			// time; 3,725,000 ms is 1 h 2 min 5 s, and 125,000 ms is 2 min 5 s, with the hours
			// omitted.
			for (String zone : new String[] {"UTC", "Asia/Kolkata", "Asia/Kathmandu", "America/New_York"}) {
				TimeZone.setDefault(TimeZone.getTimeZone(zone));
				assertEquals(zone, "01:02:05", Utility.MillisToTime(3725000));
				assertEquals(zone, "02:05", Utility.MillisToTime(125000));
			}
		} finally {
			// Restores the zone so that later tests see the machine's default.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void downloadFileWithAMalformedUrlWritesNothing() {
		File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.bin");
		Utility.DownloadFile("not a url", out.getPath(), false);
		assertFalse(out.exists());
	}

	@Test
	public void imageSearchStopsAtAnUnclosedTag() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// The second MediaUrl tag never closes, so only the first address may come back.
			byte[] body = "<r><mms:MediaUrl>http://a/1.jpg</mms:MediaUrl>\n<mms:MediaUrl>http://a/2".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		ProxySelector saved = ProxySelector.getDefault();
		// The search address is fixed in the code, so this machine's server answers as its proxy.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Arrays.asList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {}
		});
		List<List<String>> found = new ArrayList<List<String>>();
		Thread search = new Thread(() -> found.add(
				Utility.BingSearchImages(RuntimeEnvironment.getApplication(), "cat", 5, "", "", "", "id")));
		// A daemon thread joined for 20 seconds cannot keep the JVM alive if the search loops.
		search.setDaemon(true);
		try {
			search.start();
			search.join(20000);
			assertFalse("the search still runs", search.isAlive());
			// One result list, holding only the complete address.
			assertEquals(Arrays.asList(Arrays.asList("http://a/1.jpg")), found);
		} finally {
			ProxySelector.setDefault(saved);
			server.stop(0);
		}
	}
}

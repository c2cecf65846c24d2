/*
 * Tests the more-apps dialog both with and without a local HTTP server that serves files under
 * stubs/promote. promote() clicks the button and waits for a new dialog that is not a progress
 * dialog, then takes the list out of its custom frame. Without a server, readXML throws and seven
 * bundled rows show. With a server, titles and icons come from it, and an icon that fails falls
 * back to a bundled drawable. Each server is stopped before the next one binds the same port.
 */
package msl.fifteen.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromoteTest {

	@After
	public void destroy() {
		MainActivityTest.destroyStarted();
	}

	/** Clicks the promote button and waits for the dialog's list. */
	static ListView promote(MainActivity activity) throws Exception {
		// Recorded first, so a dialog left by an earlier click is not taken for the new one.
		Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.promote).performClick();
		assertTrue("no more-apps dialog", MainActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != before
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
		// The list is expected as the first child of the android.R.id.custom frame, where an
		// AlertDialog places a custom view.
		return (ListView) ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> row(ListView list, int position) {
		return (Map<String, Object>) list.getAdapter().getItem(position);
	}

	/**
	 * Serves stubs/promote on the configured port as application/octet-stream; the broken path
	 * answers 404, and the XML's lines that match drop are left out.
	 */
	static HttpServer serve(String broken, String drop) throws Exception {
		// The port is fixed, so only one server can bind at a time; a backlog of 0 lets the system
		// choose its default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8471), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The request path is appended to stubs/promote, so /icons/pay_b reads
			// stubs/promote/icons/pay_b relative to the working directory.
			byte[] body = path.equals(broken) ? null : Files.readAllBytes(Paths.get("stubs/promote" + path));
			// drop is a regex alternation, and each line containing a match is removed together
			// with its newline. For example, "app_c|app_d" removes every line that mentions either
			// name.
			if (drop != null && path.endsWith(".xml")) body = new String(body).replaceAll(".*(" + drop + ").*\n", "").getBytes();
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			// A length of -1 declares that the 404 has no body; otherwise the exact byte count is
			// sent.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void withoutServerTheBundledAppsShowAndARowOpensItsMarketPage() throws Exception {
		MainActivity activity = MainActivityTest.start();
		// With nothing listening, the configured URL fails, so the dialog that follows must use
		// bundled data.
		assertThrows(Exception.class, () -> new XmlParser(activity).readXML(activity.getString(R.string.downloadurl)));
		ListView list = promote(activity);
		// The seven rows are a header at 0, two paid apps, a header at 3 and three free apps.
		assertEquals(7, list.getCount());
		assertEquals(activity.getString(R.string.recommendpay1), row(list, 0).get("title"));
		assertEquals(activity.getString(R.string.recommendfree1), row(list, 3).get("title"));
		for (int i = 0; i < 7; i++) {
			// Only header rows inflate the layout that has a content view.
			assertEquals(i == 0 || i == 3, list.getAdapter().getView(i, null, list).findViewById(R.id.content) != null);
		}
		HashSet<Object> links = new HashSet<>();
		for (int i = 4; i < 7; i++) {
			// The app's own package never appears among the free rows, and the set below proves
			// their three links differ.
			assertNotEquals(activity.getPackageName(), row(list, i).get("link"));
			assertTrue(row(list, i).get("img") instanceof Integer);
			links.add(row(list, i).get("link"));
		}
		assertEquals(3, links.size());
		shadowOf(list).performItemClick(1);
		MainActivityTest.assertOpens(activity, "market://details?id=" + row(list, 1).get("link"));
		// Opening the dialog a second time still gives seven rows, so reopening does not append to
		// the list.
		assertEquals(7, promote(activity).getCount());
	}

	@Test
	public void withServerTheRowsComeFromTheXmlAndAFailedIconFallsBackToBundledIcons() throws Exception {
		// Only pay_b's icon answers 404; everything else is served.
		HttpServer server = serve("/icons/pay_b", null);
		try {
			MainActivity activity = MainActivityTest.start();
			ListView list = promote(activity);
			assertEquals(7, list.getCount());
			assertEquals("Server Pro Wallpapers", row(list, 1).get("title"));
			// Row 1's icon failed, so its image falls back to a bundled drawable id while its
			// title still comes from the XML.
			assertTrue(row(list, 1).get("img") instanceof Integer);
			server.stop(0);
			// The same port again, now with every icon served.
			server = serve(null, null);
			list = promote(activity);
			for (int i : new int[] { 1, 2, 4, 5, 6 }) {
				assertTrue(((String) row(list, i).get("title")).startsWith("Server "));
				assertTrue(row(list, i).get("img") instanceof Drawable);
			}
			// Three free apps, this one among them, leave two to show.
			server.stop(0);
			server = serve(null, "app_c|app_d");
			list = promote(activity);
			assertEquals(6, list.getCount());
			assertNotEquals(row(list, 4).get("link"), row(list, 5).get("link"));
			for (int i : new int[] { 4, 5 }) assertNotEquals(activity.getPackageName(), row(list, i).get("link"));
		} finally {
			// Stops whichever server is current, even after a failed assertion, so the port is
			// free for later tests.
			server.stop(0);
		}
	}
}

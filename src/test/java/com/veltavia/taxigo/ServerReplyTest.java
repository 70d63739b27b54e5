/*
 * Tests the server replies as the app reads them, against the local HTTP server that Support
 * starts. ask fetches a body with HttpHandler and parses it with AdamResponseData. Its type
 * argument selects the reading: these tests use 0 for a search, 1 for a detail country, 2 for a
 * detail with a country code, and 3 for a coordinate conversion. Failing statuses and unparseable
 * bodies must both surface as ResponseDataException.
 */
package com.veltavia.taxigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veltavia.taxigo.net.AdamResponseData;
import com.veltavia.taxigo.net.HttpHandler;
import com.veltavia.taxigo.net.ResponseData;
import com.veltavia.taxigo.net.ResponseDataException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

/** The server replies as the app's HttpHandler fetches them and AdamResponseData reads them. */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyTest {
	/**
	 * The query prefix shared by the requests; the action name is appended after "a=".
	 */
	private static final String INDEX = "/taxiCard/index.php?m=portal&c=port&a=";

	@Before
	public void setUp() throws Exception {
		// startServer does nothing if this run already started the server, so running it before
		// every test is cheap.
		Support.startServer();
	}

	private static AdamResponseData ask(String base, String path, int type) throws Exception {
		return new AdamResponseData(new HttpHandler(new URI(base + path)).executeStringResponse(), type);
	}

	@Test
	public void searchGivesAddressesNearestFirstInTheAskedLanguage() throws Exception {
		// Given a location, the reply lists addresses nearest first.
		AdamResponseData en = ask(BuildConfig.SERVER, INDEX + "search&keyword=beijing&location=39.9121,116.4749", 0);
		assertEquals(3, en.addresses.size());
		assertEquals("Sunshine 100", en.addresses.get(0).name);
		assertEquals("Tiananmen Square", en.addresses.get(2).name);
		assertEquals(39.912162, en.addresses.get(0).lat, 1e-9);
		assertEquals("ref-sunshine100", en.addresses.get(0).reference);

		// The keyword is percent-encoded UTF-8, and languagecode=zh-CN asks for names and
		// addresses in that language.
		AdamResponseData zh = ask(BuildConfig.SERVER, INDEX + "search&keyword=%E5%A4%96%E6%BB%A9&languagecode=zh-CN", 0);
		assertEquals("外滩", zh.addresses.get(0).name);
		assertEquals("上海市黄浦区中山东一路", zh.addresses.get(0).address);
	}

	@Test
	public void detailGivesTheCountryAndDetailWithCodeTheTranslation() throws Exception {
		assertEquals("JP", ask(BuildConfig.SERVER, INDEX + "detail&reference=ref-tokyostation", 1).getCountryStr());
		assertEquals("CN", ask(BuildConfig.SERVER, INDEX + "detail&reference=ref-bund", 1).getCountryStr());

		AdamResponseData cn = ask(BuildConfig.SERVER, INDEX + "detail&&reference=ref-bund&code=CN", 2);
		assertEquals("上海市黄浦区中山东一路", cn.getFormatedAddr());
		assertEquals("外滩", cn.getDstLanguageName());
		assertEquals("Tokyo Station", ask(BuildConfig.SERVER, INDEX + "detail&&reference=ref-tokyostation&code=JP", 2).getDstLanguageName());
	}

	@Test
	public void handlerFetchesAPlainUrlAndPostsWithoutAForm() throws Exception {
		String url = BuildConfig.SERVER + INDEX + "detail&reference=ref-tokyostation";
		// Both the plain-string constructor and the URI constructor with a null second argument
		// must fetch the same reply as the URI-only one.
		assertEquals("JP", new AdamResponseData(new HttpHandler(url).executeStringResponse(), 1).getCountryStr());
		assertEquals("JP", new AdamResponseData(new HttpHandler(new URI(url), null).executeStringResponse(), 1).getCountryStr());
	}

	@Test
	public void gcj2bdGivesBaiduCoordinates() throws Exception {
		AdamResponseData bd = ask(BuildConfig.COORDS, "/gcj2bd.aspx?lat=39.912162&lng=116.474916", 3);
		// The converted coordinates are compared to six decimal places.
		assertEquals(39.917910, bd.baiduPosLat, 1e-6);
		assertEquals(116.481490, bd.baiduPosLng, 1e-6);
	}

	@Test
	public void zeroResultsLeaveNoAddressesAndErrorRepliesThrow() throws Exception {
		// Zero results leave addresses null rather than an empty list.
		assertNull(ask(BuildConfig.SERVER, INDEX + "search&keyword=atlantis", 0).addresses);
		// Each entry is a path and a type code kept as a string. A reply whose status is not OK
		// must throw with a message starting "Status=".
		String[][] failing = {{INDEX + "search&keyword=", "0"}, {INDEX + "detail&reference=nowhere", "1"},
				{INDEX + "detail&&reference=nowhere&code=CN", "2"}};
		for (String[] f : failing) {
			try {
				ask(BuildConfig.SERVER, f[0], Integer.parseInt(f[1]));
				fail(f[0]);
			} catch (ResponseDataException expected) {
				assertTrue(expected.getMessage().startsWith("Status="));
			}
		}
		// These bodies must throw even without a status: an empty body, HTML, JSON with only a
		// status, and a type 3 reply that lacks a longitude.
		String[][] unreadable = {{"", "0"}, {"<html>busy</html>", "0"}, {"{\"status\":\"OK\"}", "0"}, {"{\"Lat\":39.9}", "3"}};
		for (String[] u : unreadable) {
			try {
				new AdamResponseData(u[0], Integer.parseInt(u[1]));
				fail(u[0]);
			} catch (ResponseDataException expected) {
			}
		}
		try {
			// The base ResponseData also rejects a body that isn't JSON.
			new ResponseData("<html>busy</html>");
			fail();
		} catch (ResponseDataException expected) {
		}
	}
}

/*
 * Talks to StandInServer over a raw loopback socket, framing requests as the app would, and checks
 * the replies of each request family. send() ciphers a body with key once login has set it, or
 * with loginKey for the 146/0 hello, then writes a 16-byte header in front of it. recv() reads one
 * header into last, keeps its timestamp as session for the next request, and deciphers a body
 * whose status is 1. Every test that logs in must first recv the login reply; the quote test goes
 * through ProtocolClient and the main looper instead.
 */
package standin;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.AccountEntry;
import com.sellalia.bean.StockInfo;
import com.sellalia.protocol.Crypto;
import com.sellalia.protocol.PacketCodec;
import com.sellalia.protocol.PacketHeader;
import com.sellalia.protocol.ProtocolClient;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.ByteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server answers each request family: through the app's ProtocolClient for a quote,
 * and with frames built by the app's PacketCodec, RecordTable and Crypto elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInServerTest {
	private StandInServer server;
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;
	/**
	 * Taken from every reply header and sent back in the next request; it is 0 before the first
	 * reply.
	 */
	private int session;
	/**
	 * Null until login; after that, a 17-byte copy of loginKey mixed by deriveKey.
	 */
	private byte[] key;
	private PacketHeader last;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		socket = new Socket("127.0.0.1", server.getPort());
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	@After
	public void tearDown() throws Exception {
		socket.close();
		server.stop();
	}

	private void send(int main, int child, int version, byte[] body) throws Exception {
		byte[] f = new byte[16 + body.length];
		System.arraycopy(body, 0, f, 16, body.length);
		if (key != null || main == 146 && child == 0) {
			Crypto.transform(f, 16, body.length, f, 16, body.length, key != null ? key : Crypto.loginKey);
			PacketCodec.encodePacketPlain(main, child, version, session, child, f, 0, f.length, 1);
		} else {
			PacketCodec.encode(main, child, version, session, 0, f, 0, f.length, 1);
		}
		out.write(f);
		out.flush();
	}

	private byte[] recv() throws Exception {
		byte[] h = new byte[16];
		in.readFully(h);
		last = new PacketHeader();
		PacketCodec.parseHeader(h, 16, last);
		session = last.timestamp;
		// sequence is the length of the body that follows the header.
		byte[] b = new byte[last.sequence];
		in.readFully(b);
		if (last.status == 1) {
			Crypto.transform(b, 0, b.length, b, 0, b.length, key);
		}
		return b;
	}

	private static byte[] table(int... intFields) {
		return table(new RecordTable(), intFields);
	}

	private static byte[] table(RecordTable t, int... intFields) {
		// The arguments pair a field id with an int value; an odd last argument is ignored.
		for (int i = 0; i + 1 < intFields.length; i += 2) {
			t.addIntField(intFields[i], intFields[i + 1]);
		}
		byte[] b = new byte[4096];
		// Writes every row into at most 4096 bytes.
		int n = t.writeTo(0, t.getRowCount(), b, 0, b.length);
		return Arrays.copyOf(b, n);
	}

	private static RecordTable parse(byte[] b) {
		RecordTable t = new RecordTable();
		t.parse(b, 0, b.length);
		t.moveToFirst();
		return t;
	}

	private static RecordTable req(String... kv) {
		RecordTable t = new RecordTable();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			t.addStringField(Integer.parseInt(kv[i]), kv[i + 1]);
		}
		return t;
	}

	/** Handshake and login of the option account on this socket. */
	private void login(String password) throws Exception {
		byte[] rnd = new byte[1025];
		Crypto.fillRandom(rnd, 1024);
		RecordTable hs = req("20", "20090514.01");
		hs.putBytes(21, rnd);
		send(146, 0, 0, table(hs));
		// The key is derived before the reply is read because recv deciphers with it. It must be
		// set after the hello, since send ciphers with loginKey only while key is null.
		key = Arrays.copyOf(Crypto.loginKey, 17);
		Crypto.deriveKey(rnd, 1024, key, 16);
		String s = parse(recv()).getString(21);
		Crypto.deriveKey(s.getBytes(), s.length(), key, 16);
		// The login reply is left unread; each caller reads it with recv before its next request.
		send(146, 1, 0, table(req("20", "10880001", "2", password)));
	}

	@Test
	public void certifyPointsTheLinksBackAtTheServer() throws Exception {
		send(144, 6, 0, table(59, 1));
		RecordTable r = parse(recv());
		// Field 36 must list the server's own loopback port, so the links the app opens from it
		// come back to this server.
		assertTrue(r.getString(36).contains("type=1,addr1=127.0.0.1:" + server.getPort()));
		assertTrue(r.getString(36).contains("期权"));
		send(144, 7, 0, table(59, 5));
		assertEquals("", parse(recv()).getString(46));
	}

	@Test
	public void quoteThroughTheAppsClient() throws Exception {
		QlMobileApp app = QlMobileApp.getInstance();
		if (app.mConnectAddress == null) {
			app.mConnectAddress = new AccountEntry();
		}
		ProtocolClient client = new ProtocolClient(app);
		client.setParams(new String[] {"127.0.0.1|" + server.getPort() + "|1"}, 1);
		List<Message> got = new ArrayList<>();
		// Each message is copied with Message.obtain because the looper recycles the original once
		// handleMessage returns.
		client.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
		QuoteRequests.requestCmd10Type(client, 1, "510050", 99);
		// Polls for up to 10 s and idles the main looper on each pass, since posted messages run
		// only when the looper is idled.
		long end = System.currentTimeMillis() + 10000;
		while (got.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		client.disconnect();
		assertEquals(100, got.get(0).what);
		assertEquals(10, got.get(0).arg1);
		assertEquals("510050", ((StockInfo) got.get(0).obj).code);
	}

	@Test
	public void menuChainAndKLine() throws Exception {
		byte[] b = new byte[16];
		b[0] = 1;
		send(145, 26, 0, b);
		byte[] menu = recv();
		// The item count at offset 4 must equal the number of underlyings times the number of
		// expiries.
		int items = ByteUtils.readShort(menu, 4);
		assertEquals(server.getMarket().underlyings.size() * server.getMarket().expiries.size(), items);
		// The first item's expiry feeds the chain request below.
		int expiry = ByteUtils.readInt(menu, 16 + 9);

		byte[] ids = {10, 5, 1};
		b = new byte[32 + 1 + ids.length];
		b[0] = 1;
		System.arraycopy("510050".getBytes(), 0, b, 1, 6);
		ByteUtils.writeInt(b, 10, expiry);
		ByteUtils.writeShort(b, 16, (short) 100);
		b[32] = (byte) ids.length;
		System.arraycopy(ids, 0, b, 33, ids.length);
		send(145, 27, 27, b);
		byte[] chain = recv();
		int rows = ByteUtils.readShort(chain, 18);
		assertTrue(rows > 0 && rows % 2 == 0);
		// The chain is a 36-byte head plus 16 bytes per row, with rows in pairs.
		assertEquals(36 + rows * 16, chain.length);

		ids = new byte[] {1, 2, 3, 4, 5, 6};
		b = new byte[21 + 1 + ids.length];
		b[0] = 1;
		System.arraycopy("510050".getBytes(), 0, b, 1, 6);
		b[9] = 4;
		ByteUtils.writeShort(b, 19, (short) 30);
		b[21] = (byte) ids.length;
		System.arraycopy(ids, 0, b, 22, ids.length);
		send(145, 32, 32, b);
		byte[] k = recv();
		assertEquals(30, ByteUtils.readShort(k, 11));
		// With 6 ids and 30 bars: 22 + 6 bytes of head, 29 earlier bars of 28 bytes, then 16 bytes
		// into the last bar, 856 in all, reach its close.
		int lastClose = ByteUtils.readInt(k, 22 + ids.length + 28 * 29 + 16);
		assertEquals(Market.scaled(server.getMarket().find("510050").last, 3), lastClose);
	}

	@Test
	public void loginRefusedWithAWrongPassword() throws Exception {
		login("wrong");
		byte[] b = recv();
		// reserved 1 marks an error reply whose body is UTF-16LE text.
		assertEquals(1, last.reserved);
		assertTrue(new String(b, StandardCharsets.UTF_16LE).contains("密码错误"));
	}

	@Test
	public void orderShowsInOrdersAndPositionsAndCancelRemovesIt() throws Exception {
		login("123456");
		RecordTable info = new RecordTable();
		byte[] b = recv();
		// The login reply holds two tables back to back; the return value of parse tells where the
		// second one starts.
		int used = info.parse(b, 0, b.length);
		RecordTable holders = new RecordTable();
		holders.parse(b, used, b.length - used);
		assertEquals(2, holders.getRowCount());

		Market.Inst call = server.getMarket().options.get(3);
		String[] base = {"1", "10880001", "2", "123456", "20", call.code};
		RecordTable o = req(base);
		send(146, 213, 0, table(o, 7, 1, 21, 1, 24, 1, 28, 2));
		assertTrue(parse(recv()).getString(29).length() > 0);
		send(146, 218, 0, table(req(base)));
		RecordTable pos = rowOf(parse(recv()), call.code, 20);
		assertEquals(call.code, pos.getString(20));
		// Field 31 reads 2 after the order that sent field 28 as 2.
		assertEquals("2", pos.getString(31));

		// The second order carries field 25 at three times last, and the open query below must
		// still list it.
		o = req("1", "10880001", "2", "123456", "20", call.code, "25", String.valueOf(call.last * 3));
		send(146, 213, 0, table(o, 7, 1, 21, 2, 24, 2, 28, 1));
		String no = parse(recv()).getString(29);
		send(146, 222, 0, table(req(base)));
		RecordTable open = parse(recv());
		assertEquals(1, open.getRowCount());
		assertEquals(no, open.getString(21));
		send(146, 214, 0, table(req("1", "10880001", "2", "123456", "20", call.code, "21", no)));
		recv();
		send(146, 222, 0, table(req(base)));
		byte[] e = recv();
		// After the cancel, the open query gives an error reply instead of an empty table.
		assertEquals(1, last.reserved);
		assertTrue(new String(e, StandardCharsets.UTF_16LE).contains("结果集没有记录"));
	}

	@Test
	public void transferMovesFunds() throws Exception {
		login("123456");
		recv();
		String[] base = {"1", "10880001", "2", "123456"};
		send(146, 217, 0, table(req(base)));
		double before = Double.parseDouble(parse(recv()).getString(22));
		send(146, 41, 0, table(req("1", "10880001", "2", "123456", "21", "1", "34", "1000")));
		recv();
		send(146, 217, 0, table(req(base)));
		// Sending field 34 as 1000 raises field 22 by exactly 1000.
		assertEquals(before + 1000, Double.parseDouble(parse(recv()).getString(22)), 0.001);
	}

	@Test
	public void repliesCarryTheFieldIdsTheScreensRead() throws Exception {
		login("123456");
		recv();
		Market.Inst call = server.getMarket().options.get(3);
		String[] base = {"1", "10880001", "2", "123456"};
		send(146, 213, 0, table(req("1", "10880001", "2", "123456", "20", call.code), 7, 1, 21, 1, 24, 1, 28, 2));
		recv();
		send(146, 217, 0, table(req(base)));
		RecordTable funds = parse(recv());
		assertEquals(funds.getString(22), funds.getString(20));
		// parseDouble throws unless the field is numeric, which fails the test.
		Double.parseDouble(funds.getString(53));
		send(146, 218, 0, table(req(base)));
		RecordTable pos = rowOf(parse(recv()), call.code, 20);
		assertEquals(pos.getString(40), pos.getString(48));
		// Prices are compared after Market.scaled to the instrument's decimals, so float noise
		// cannot fail the check.
		assertEquals(Market.scaled(call.last, call.dec), Market.scaled(Double.parseDouble(pos.getString(41)), call.dec));
		Double.parseDouble(pos.getString(37));
		send(146, 40, 0, table(req(base)));
		RecordTable bank = parse(recv());
		assertTrue(bank.getString(21).length() > 0 && bank.getString(22).length() > 0);
		send(146, 41, 0, table(req("1", "10880001", "2", "123456", "6", "p", "34", "10")));
		assertTrue(parse(recv()).getString(29).length() > 0);
		// This request names the account in field 148 and keys its rows by field 736.
		send(16, 8, 0, table(req("148", "10880001", "2", "123456")));
		RecordTable hold = rowOf(parse(recv()), call.code, 736);
		assertEquals(call.code, hold.getString(736));
		assertEquals("2", hold.getString(212));
		assertEquals(call.tradeMarket(), hold.getInt(22));
	}

	/** The table moved to the position row of that contract (the account also holds the data file's positions). */
	private static RecordTable rowOf(RecordTable t, String code, int codeField) {
		// Returns t itself with its cursor moved, so a later move on the same table moves the
		// returned row too; when no row matches, the test fails with the code named.
		for (int i = 0; i < t.getRowCount(); i++) {
			t.moveToRow(i);
			if (code.equals(t.getString(codeField))) {
				return t;
			}
		}
		throw new AssertionError("no position row for " + code);
	}
}

/*
 * Checks the link codecs by building inputs by hand and reading them back: the 16-byte frame
 * header through PacketHeader and PacketCodec, RecordTable bodies written, parsed and merged
 * across packages, an LZW stream through LzwDecoder, the Crypto body cipher with handshake key
 * derivation, and ServerConnector's choice from an address list. The tests share no state. The
 * multi-package test reaches into ProtocolClient's private reply handler by reflection to see when
 * a merged reply becomes ready.
 */
package com.sellalia.protocol;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules every link rests on: the frame header, the table body, the LZW body, the body cipher
 * with the trade handshake keys, and the choice of a reachable server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolRulesTest {

	@Test
	public void headerParsesBackEveryFieldAndFlagAndRequestEncodersMarkTheirFrames() {
		PacketHeader h = new PacketHeader();
		// 0x89ABCDEF is negative as an int and the length is -5, so the round trip shows that
		// signed values come back unchanged.
		h.timestamp = 0x89ABCDEF;
		h.sequence = 0xFFFF;
		h.port = 146;
		h.rate = 217;
		h.version = (byte) 106;
		h.order = 200;
		h.length = -5;
		h.count = 3;
		h.code = 4;
		h.status = 1;
		h.level = 1;
		h.mode = 2;
		h.priority = 1;
		h.reserved = 1;
		h.kind = 1;
		byte[] buf = new byte[16];
		assertEquals(16, PacketCodec.encodeHeader(h, buf, 0));
		PacketHeader p = new PacketHeader();
		// One byte short of a header, parseHeader returns 0 (nothing consumed); with all 16 bytes
		// it returns 16.
		assertEquals(0, PacketCodec.parseHeader(buf, 15, p));
		assertEquals(16, PacketCodec.parseHeader(buf, 16, p));
		assertEquals(Arrays.asList(0x89ABCDEF, 0xFFFF, 146, 217, 106, 200, -5, 3, 4, 1, 1, 2, 1, 1, 1),
				Arrays.asList(p.timestamp, p.sequence, p.port, p.rate, p.version & 0xFF, p.order, p.length,
						p.count, p.code, (int) p.status, (int) p.level, (int) p.mode, (int) p.priority,
						(int) p.reserved, (int) p.kind));

		// plain, ciphered, and ciphered new-protocol requests: one package, body length after the header
		byte[] frame = new byte[40];
		assertEquals(40, PacketCodec.encode(145, 10, 3, 77, 9, frame, 0, 40, 0));
		PacketCodec.parseHeader(frame, 40, p);
		// The header keeps timestamp 77 and sets sequence to the body length, 40 - 16 = 24; count
		// 0 with code 1 describes a single package.
		assertEquals(Arrays.asList(77, 24, 145, 10, 3, 0, 1, 0, 0),
				Arrays.asList(p.timestamp, p.sequence, p.port, p.rate, (int) p.version, p.count, p.code,
						(int) p.status, (int) p.priority));
		PacketCodec.encodePacketPlain(146, 1, 0, 77, 1, frame, 0, 40, 1);
		PacketCodec.parseHeader(frame, 40, p);
		// The plain encoder's last argument 1 sets status to 1 while priority stays 0; the
		// alternate encoder below sets both to 1.
		assertEquals(Arrays.asList(1, 0), Arrays.asList((int) p.status, (int) p.priority));
		PacketCodec.encodePacketAlt(16, 115, 106, 77, 1, frame, 0, 40, 1);
		PacketCodec.parseHeader(frame, 40, p);
		assertEquals(Arrays.asList(16, 115, 106, 1, 1), Arrays.asList(p.port, p.rate, (int) p.version,
				(int) p.status, (int) p.priority));
	}

	@Test
	public void tableWrittenByTheClientParsesBackAndTwoTablesReadBackToBack() {
		RecordTable t = new RecordTable();
		t.addStringField(20, "20090514.01");
		t.addIntField(22, -7);
		t.putBytes(21, new byte[] {'4', '2', 0, 9});
		byte[] buf = new byte[200];
		// Writes one row starting at row 0, after a 16-byte gap left for the header, then a second
		// copy right behind the first.
		int len = t.writeTo(0, 1, buf, 16, buf.length - 16);
		int len2 = t.writeTo(0, 1, buf, 16 + len, buf.length - 16 - len);

		RecordTable r = new RecordTable();
		// Given the bytes of both tables, parse stops at the end of the first and returns its
		// length, so a caller can step on to the next table.
		assertEquals(len, r.parse(buf, 16, len + len2));
		r.moveToFirst();
		// Field 21 holds the bytes '4','2',0,9: read as a string it ends at the zero byte, giving
		// "42", and getInt reads that text as 42.
		assertEquals(Arrays.asList(1, 1, "20090514.01", -7, "42", 42),
				Arrays.asList(r.getRowCount(), r.getVersion(), r.getString(20), r.getInt(22), r.getString(21),
						r.getInt(21)));
		RecordTable second = new RecordTable();
		assertEquals(len2, second.parse(buf, 16 + len, len2));
		second.moveToFirst();
		assertEquals("20090514.01", second.getString(20));
		// With a table one byte short, parse returns -1 rather than a partial result.
		assertEquals(-1, new RecordTable().parse(buf, 16, len - 1));
	}

	private static RecordTable row(int no, String name) {
		RecordTable t = new RecordTable();
		t.addIntField(7, no);
		t.addStringField(5, name);
		return t;
	}

	@Test
	public void packagesOfOneReplyMergeIntoAllRowsAndAWiderColumnKeepsEarlierRows() throws Exception {
		RecordTable all = row(0, "aa");
		all.appendTable(row(1, "bb"));
		all.appendTable(row(2, "cc"));
		byte[] p1 = new byte[100];
		byte[] p2 = new byte[100];
		// The three rows are split over two packages: rows 0 and 1, then row 2 alone.
		int n1 = all.writeTo(0, 2, p1, 0, p1.length);
		int n2 = all.writeTo(2, 1, p2, 0, p2.length);

		RecordTable merged = new RecordTable();
		merged.parse(p1, 0, n1);
		assertEquals(2, merged.getRowCount());
		// mergeFromBytes returns the bytes it consumed and appends the package's row after the two
		// already held.
		assertEquals(n2, merged.mergeFromBytes(p2, 0, n2));
		assertEquals(3, merged.getRowCount());
		assertEquals(3, merged.getVersion()); // the new protocol's "complete" test: rows == total
		String[] names = {"aa", "bb", "cc"};
		for (int i = 0; i < 3; i++) {
			merged.moveToRow(i);
			assertEquals(Arrays.asList(i, names[i]), Arrays.asList(merged.getInt(7), merged.getString(5)));
		}

		byte[] p3 = new byte[100];
		// "dddd" is wider than any earlier value of field 5, so the merge must widen the column;
		// rows 1 and 3 read back whole.
		int n3 = row(3, "dddd").writeTo(0, 1, p3, 0, p3.length);
		merged.mergeFromBytes(p3, 0, n3);
		assertEquals(4, merged.getRowCount());
		merged.moveToRow(1);
		assertEquals(Arrays.asList(1, "bb"), Arrays.asList(merged.getInt(7), merged.getString(5)));
		merged.moveToRow(3);
		assertEquals(Arrays.asList(3, "dddd"), Arrays.asList(merged.getInt(7), merged.getString(5)));

		// a 145-110 reply of two packages is delivered once, with the rows of both
		ProtocolClient client = new ProtocolClient(null);
		java.lang.reflect.Method mdbf = ProtocolClient.class.getDeclaredMethod("handleMdbf", byte[].class, int.class, PacketHeader.class);
		mdbf.setAccessible(true);
		java.lang.reflect.Field ready = ProtocolClient.class.getDeclaredField("dataReady");
		java.lang.reflect.Field result = ProtocolClient.class.getDeclaredField("pendingResult");
		ready.setAccessible(true);
		result.setAccessible(true);
		PacketHeader head = new PacketHeader();
		// code gives the number of packages and count the index of the one handled: at count 0
		// nothing is ready, at count 1 the merged three-row table becomes the pending result.
		head.code = 2;
		mdbf.invoke(client, p1, n1, head);
		assertFalse(ready.getBoolean(client));
		head.count = 1;
		mdbf.invoke(client, p2, n2, head);
		assertTrue(ready.getBoolean(client));
		assertEquals(3, ((RecordTable) result.get(client)).getRowCount());
	}

	/** Packs codes most significant bit first, as the decoder reads them. */
	private static byte[] pack(int[] codes, int[] widths) {
		int bits = 0;
		for (int w : widths) {
			bits += w;
		}
		// Example: widths 9,9,9,10,10,10 total 57 bits, so out gets (57 + 7) / 8 = 8 bytes.
		byte[] out = new byte[(bits + 7) / 8];
		int pos = 0;
		for (int i = 0; i < codes.length; i++) {
			for (int b = widths[i] - 1; b >= 0; b--, pos++) {
				if ((codes[i] >> b & 1) != 0) {
					// pos >> 3 picks the byte and 0x80 >> (pos & 7) the bit within it, so each
					// byte fills from its top bit down.
					out[pos >> 3] |= (byte) (0x80 >> (pos & 7));
				}
			}
		}
		return out;
	}

	@Test
	public void lzwBodyDecodesThroughTheWideningCodeAndASelfReferringCode() {
		// "ABABABA": A B <AB> <ABA>, where 260 is the entry being built; 257 widens 9 -> 10 bits; 256 ends
		byte[] src = pack(new int[] {65, 66, 257, 258, 260, 256}, new int[] {9, 9, 9, 10, 10, 10});
		byte[] out = new byte[20];
		// Dropping 2 of the 8 bytes leaves 48 bits: code 260 ends at bit 46, but the end code 256
		// needs bits 47 to 56, so the shortened stream ends mid-code and decompress returns a
		// negative count.
		assertEquals(7, new LzwDecoder().decompress(src, src.length, out, out.length));
		assertEquals("ABABABA", new String(out, 0, 7));
		// a stream cut before its end code is refused
		assertTrue(new LzwDecoder().decompress(src, src.length - 2, out, out.length) < 0);
	}

	@Test
	public void bodyCipherRoundTripsAndBothEndsOfTheTradeHandshakeDeriveOneKey() {
		// client: 146/0 with the version and 1024 random bytes, ciphered with the login key
		byte[] random = new byte[1025];
		Crypto.fillRandom(random, 1024);
		RecordTable hello = new RecordTable();
		hello.addStringField(20, "20090514.01");
		hello.putBytes(21, random);
		byte[] frame = new byte[2048];
		int len = hello.writeTo(0, 1, frame, 16, frame.length - 16);
		byte[] plain = Arrays.copyOfRange(frame, 16, 16 + len);
		// Keys are 17 bytes: the 16 login-key bytes plus a last byte, which is still 0 after the
		// derivations checked below.
		byte[] clientKey = new byte[17];
		System.arraycopy(Crypto.loginKey, 0, clientKey, 0, 16);
		assertEquals(len, Crypto.transform(frame, 16, len, frame, 16, frame.length - 16, clientKey));
		assertFalse(Arrays.equals(plain, Arrays.copyOfRange(frame, 16, 16 + len)));
		// The header is written after the body is ciphered; status 1 marks the frame, and len + 16
		// covers header and body.
		PacketCodec.encodePacketPlain(146, 0, 0, 0, 0, frame, 0, len + 16, 1);
		Crypto.deriveKey(random, 1024, clientKey, 16);

		// server: deciphers with the login key and derives its key from the same 1024 bytes
		PacketHeader h = new PacketHeader();
		PacketCodec.parseHeader(frame, len + 16, h);
		assertEquals(1, h.status);
		// Deciphers in place, with the header's sequence as the body length; applying transform
		// again with the same key undoes the cipher, as the match with plain shows.
		Crypto.transform(frame, 16, h.sequence, frame, 16, h.sequence, Crypto.loginKey);
		assertArrayEquals(plain, Arrays.copyOfRange(frame, 16, 16 + len));
		byte[] serverKey = new byte[17];
		System.arraycopy(Crypto.loginKey, 0, serverKey, 0, 16);
		// rowStart is where the test takes the row's data to begin; the random bytes follow the 11
		// characters of the field 20 string.
		int rowStart = 16 + 8 + 2 * 7;
		Crypto.deriveKey(Arrays.copyOfRange(frame, rowStart + 11, rowStart + 11 + 1024), 1024, serverKey, 16);
		// The two keys match although neither side sent its derived key.
		assertArrayEquals(serverKey, clientKey);

		// the reply's field 21 string is mixed into both keys; later frames decipher on either side
		String s = "0123456789abcdef0123456789abcdef";
		Crypto.deriveKey(s.getBytes(), s.length(), clientKey, 16);
		Crypto.deriveKey(s.getBytes(), s.length(), serverKey, 16);
		assertEquals(0, clientKey[16]);
		byte[] body = "funds query".getBytes();
		byte[] sent = body.clone();
		Crypto.transform(sent, 0, sent.length, sent, 0, sent.length, clientKey);
		Crypto.transform(sent, 0, sent.length, sent, 0, sent.length, serverKey);
		assertArrayEquals(body, sent);
		// With only 4 bytes of room for an 11-byte body, transform refuses and returns -2.
		assertEquals(-2, Crypto.transform(body, 0, body.length, new byte[4], 0, 4, clientKey));
	}

	@Test
	public void connectorTakesTheReachableEntryOfTheListInEitherForm() throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		int deadPort;
		// Port 0 takes a free port; closing the socket at once leaves a port with no listener.
		try (ServerSocket gone = new ServerSocket(0, 1, local)) {
			deadPort = gone.getLocalPort();
		}
		try (ServerSocket live = new ServerSocket(0, 1, local)) {
			// Entries come as host:port or host|port|label; the dead entry is listed first, so
			// connect must pass over it.
			String[] list = {"127.0.0.1:" + deadPort, "127.0.0.1|" + live.getLocalPort() + "|1"};
			ServerConnector c = new ServerConnector();
			c.setParams(list, 2);
			ConnectResult r = new ConnectResult();
			assertTrue(c.connect(r, 5000));
			c.close();
			assertNotNull(r.channel);
			assertTrue(r.channel.isConnected());
			// The result holds the entry string it reached and the label from its third field, 1.
			assertEquals(list[1], r.address);
			assertEquals(1, r.label);
			r.channel.close();

			c = new ServerConnector();
			c.setParams(new String[] {"127.0.0.1:" + live.getLocalPort()}, 1);
			r = new ConnectResult();
			assertTrue(c.connect(r, 5000));
			c.close();
			// An entry in host:port form gives label 0.
			assertEquals(0, r.label);
			r.channel.close();
		}
		ServerConnector c = new ServerConnector();
		c.setParams(new String[] {"127.0.0.1:" + deadPort}, 1);
		ConnectResult r = new ConnectResult();
		// With no reachable entry, connect returns false and channel stays null.
		assertFalse(c.connect(r, 1000));
		c.close();
		assertNull(r.channel);
	}
}

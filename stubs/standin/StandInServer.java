package standin;

import com.sellalia.protocol.Crypto;
import com.sellalia.protocol.PacketCodec;
import com.sellalia.protocol.PacketHeader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the servers the app talks to over raw TCP: the certify server (144/6), the quote
 * server (144/7 and the 145 family) and the option and stock trade servers (146, 150 and the new
 * protocol's 16 family, with the 146/0 handshake and Crypto on every later body). One port serves
 * all links; each frame is routed by its header's main and child type. Every answer is computed
 * from Market (the data file plus the accounts, orders and positions kept in memory) and the
 * request.
 */
public class StandInServer {

    /** The port the assets point the certify, quote and trade links at. */
    public static final int DEFAULT_PORT = 21005;
    private static final int MAX_BODY = 8000;

    private final ServerSocket serverSocket;
    private final Market market;
    private final List<Socket> sockets = new ArrayList<>();
    private final Map<String, String> watchlists = new HashMap<>();
    private volatile boolean running = true;
    /** The update address the quote login answers with (tag 46): none unless a test sets one. */
    public volatile String updateUrl = "";
    private final Random random = new Random();

    private StandInServer(ServerSocket ss, Market market) {
        this.serverSocket = ss;
        this.market = market;
    }

    /** Starts listening on 127.0.0.1 (port 0 = any free port) and returns once listening. */
    public static StandInServer start(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        StandInServer server = new StandInServer(ss, Market.load());
        Thread t = new Thread(server::acceptLoop, "standin-accept");
        t.setDaemon(true);
        t.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public Market getMarket() {
        return market;
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (sockets) {
            for (Socket s : sockets) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            sockets.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server listening on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                synchronized (sockets) {
                    sockets.add(s);
                }
                Thread t = new Thread(new Conn(s), "standin-conn-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    System.err.println("stand-in accept: " + e);
                }
            }
        }
    }

    // ================================================================ bodies

    /** Little-endian byte writer for the quote bodies. */
    static final class Buf {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Buf u8(int v) {
            out.write(v);
            return this;
        }

        Buf i16(int v) {
            return u8(v).u8(v >> 8);
        }

        Buf i32(int v) {
            return i16(v).i16(v >> 16);
        }

        Buf i64(long v) {
            return i32((int) v).i32((int) (v >> 32));
        }

        Buf bytes(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        /** ASCII text cut or NUL-padded to width. */
        Buf text(String s, int width) {
            byte[] b = new byte[width];
            byte[] src = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(src, 0, b, 0, Math.min(src.length, width));
            return bytes(b);
        }

        /** UTF-16LE text NUL-padded to width bytes (one char kept free for the NUL). */
        Buf wide(String s, int width) {
            byte[] b = new byte[width];
            byte[] src = (s == null ? "" : s).getBytes(StandardCharsets.UTF_16LE);
            System.arraycopy(src, 0, b, 0, Math.min(src.length, width - 2));
            return bytes(b);
        }

        Buf zeros(int n) {
            return bytes(new byte[n]);
        }

        int size() {
            return out.size();
        }

        byte[] get() {
            return out.toByteArray();
        }
    }

    /**
     * Table body of the trade links (RecordTable layout): u16 field count, u16 total rows, u16
     * start row, u16 rows here, 7-byte field definitions (u32 id, u16 length, u8 type: 0 text,
     * 1 integer, 3 UTF-16LE), then fixed-width rows.
     */
    static final class Table {
        final List<Integer> ids = new ArrayList<>();
        final List<Map<Integer, Object>> rows = new ArrayList<>();
        int version = -1;

        Table row() {
            rows.add(new HashMap<>());
            return this;
        }

        Table put(int id, Object v) {
            if (rows.isEmpty()) {
                row();
            }
            if (!ids.contains(id)) {
                ids.add(id);
            }
            rows.get(rows.size() - 1).put(id, v);
            return this;
        }

        Table columns(int... cols) {
            for (int id : cols) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            return this;
        }

        private static boolean wide(Object v) {
            if (!(v instanceof String)) {
                return false;
            }
            for (char c : ((String) v).toCharArray()) {
                if (c > 127) {
                    return true;
                }
            }
            return false;
        }

        /** Splits the table into bodies of at most maxBytes each (at least one row per body). */
        List<byte[]> bodies(int maxBytes) {
            int n = ids.size();
            int[] type = new int[n];
            int[] len = new int[n];
            for (int i = 0; i < n; i++) {
                int id = ids.get(i);
                boolean isLong = false, isInt = true, isWide = false;
                int maxLen = 1, maxChars = 0;
                for (Map<Integer, Object> r : rows) {
                    Object v = r.get(id);
                    if (v == null) {
                        continue;
                    }
                    if (v instanceof Long) {
                        isLong = true;
                    } else if (!(v instanceof Integer)) {
                        isInt = false;
                        isWide |= wide(v);
                        maxLen = Math.max(maxLen, String.valueOf(v).getBytes(StandardCharsets.UTF_8).length + 1);
                        maxChars = Math.max(maxChars, String.valueOf(v).length());
                    }
                }
                if (isInt && !rows.isEmpty() && rows.stream().anyMatch(r -> r.get(id) != null)) {
                    type[i] = 1;
                    len[i] = isLong ? 8 : 4;
                } else {
                    type[i] = isWide ? 3 : 0;
                    len[i] = isWide ? maxChars * 2 + 2 : maxLen;
                }
            }
            int rowLen = 0;
            for (int l : len) {
                rowLen += l;
            }
            int per = Math.max(1, (maxBytes - 8 - 7 * n) / Math.max(rowLen, 1));
            List<byte[]> out = new ArrayList<>();
            int start = 0;
            do {
                int cnt = Math.min(per, rows.size() - start);
                Buf b = new Buf().i16(n).i16(version >= 0 ? version : rows.size()).i16(start).i16(cnt);
                for (int i = 0; i < n; i++) {
                    b.i32(ids.get(i)).i16(len[i]).u8(type[i]);
                }
                for (int r = start; r < start + cnt; r++) {
                    for (int i = 0; i < n; i++) {
                        Object v = rows.get(r).get(ids.get(i));
                        if (type[i] == 1) {
                            long x = v == null ? 0 : ((Number) v).longValue();
                            if (len[i] == 8) {
                                b.i64(x);
                            } else {
                                b.i32((int) x);
                            }
                        } else if (type[i] == 3) {
                            b.wide(v == null ? "" : v.toString(), len[i]);
                        } else {
                            b.text(v == null ? "" : v.toString(), len[i]);
                        }
                    }
                }
                out.add(b.get());
                start += cnt;
            } while (start < rows.size());
            return out;
        }
    }

    /**
     * First row of a request's table body, in the layout RecordTable.writeTo gives (values read
     * here directly, so the stand-in needs no running app).
     */
    static final class Req {
        final Map<Integer, String> values = new HashMap<>();

        Req(byte[] b, int off, int len) {
            if (len < 8) {
                return;
            }
            int n = (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
            int rows = (b[off + 6] & 0xff) | (b[off + 7] & 0xff) << 8;
            int pos = off + 8, data = off + 8 + 7 * n;
            if (rows == 0 || data > off + len) {
                return;
            }
            for (int i = 0; i < n; i++, pos += 7) {
                int id = (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
                int flen = (b[pos + 4] & 0xff) | (b[pos + 5] & 0xff) << 8;
                int type = b[pos + 6];
                if (data + flen > off + len) {
                    break;
                }
                String v;
                if (type == 1) {
                    long x = 0;
                    for (int k = Math.min(flen, 8) - 1; k >= 0; k--) {
                        x = x << 8 | (b[data + k] & 0xff);
                    }
                    v = Long.toString(flen == 4 ? (int) x : flen == 2 ? (short) x : flen == 1 ? (byte) x : x);
                } else if (type == 3) {
                    v = new String(b, data, flen, StandardCharsets.UTF_16LE);
                } else {
                    v = new String(b, data, flen, StandardCharsets.UTF_8);
                }
                int nul = v.indexOf('\0');
                values.put(id, nul >= 0 ? v.substring(0, nul) : v);
                data += flen;
            }
        }

        String getString(int id) {
            return values.getOrDefault(id, "");
        }
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String price(double v, int dec) {
        return String.format("%." + dec + "f", v);
    }

    // ================================================================ connection

    private final class Conn implements Runnable {
        final Socket socket;
        OutputStream out;
        final int session = 0x10000 + random.nextInt(0x7ffe0000);
        byte[] key;
        Market.Account account;

        Conn(Socket s) {
            this.socket = s;
        }

        StandInServer server() {
            return StandInServer.this;
        }

        @Override
        public void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                out = s.getOutputStream();
                byte[] frame = new byte[16];
                while (running) {
                    in.readFully(frame, 0, 16);
                    PacketHeader head = new PacketHeader();
                    PacketCodec.parseHeader(frame, 16, head);
                    byte[] f = new byte[16 + head.sequence];
                    System.arraycopy(frame, 0, f, 0, 16);
                    in.readFully(f, 16, head.sequence);
                    if (head.status == 1) {
                        byte[] k = key;
                        if (head.port == 146 && head.rate == 0) {
                            k = Crypto.loginKey;
                        } else if (head.port == 144 && (head.rate == 20 || head.rate == 21)) {
                            k = Crypto.specialKey;
                        }
                        if (k == null) {
                            error(head, "未握手");
                            continue;
                        }
                        Crypto.transform(f, 16, head.sequence, f, 16, head.sequence, k);
                    }
                    try {
                        handle(head, f);
                    } catch (IllegalArgumentException e) {
                        error(head, e.getMessage());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        error(head, "服务器处理失败: " + e);
                    }
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                synchronized (sockets) {
                    sockets.remove(socket);
                }
            }
        }

        // ------------------------------------------------------------ sending

        void send(PacketHeader req, int port, int rate, List<byte[]> bodies, boolean encrypt, boolean table) throws IOException {
            for (int i = 0; i < bodies.size(); i++) {
                byte[] body = bodies.get(i).clone();
                if (encrypt && key != null) {
                    Crypto.transform(body, 0, body.length, body, 0, body.length, key);
                }
                PacketHeader h = new PacketHeader();
                h.timestamp = session;
                h.sequence = body.length;
                h.port = port;
                h.rate = rate;
                h.version = req.version;
                h.order = req.order;
                h.count = i;
                h.code = bodies.size();
                h.status = (byte) (encrypt && key != null ? 1 : 0);
                h.priority = (byte) (table && (port == 16 || port == 17) ? 1 : 0);
                h.kind = (byte) (table ? 1 : 0);
                byte[] f = new byte[16 + body.length];
                PacketCodec.encodeHeader(h, f, 0);
                System.arraycopy(body, 0, f, 16, body.length);
                synchronized (this) {
                    out.write(f);
                }
            }
            out.flush();
        }

        void quote(PacketHeader req, byte[] body) throws IOException {
            List<byte[]> l = new ArrayList<>();
            l.add(body);
            send(req, req.port, req.rate, l, false, false);
        }

        void table(PacketHeader req, Table t) throws IOException {
            send(req, req.port, req.rate, t.bodies(MAX_BODY), key != null && req.port != 144, true);
        }

        /** An error frame: error flag set, the body the text as UTF-16LE ending in NUL. */
        void error(PacketHeader req, String text) throws IOException {
            byte[] b = (text + "\0").getBytes(StandardCharsets.UTF_16LE);
            PacketHeader h = new PacketHeader();
            h.timestamp = session;
            h.sequence = b.length;
            h.port = req.port;
            h.rate = req.rate;
            h.version = req.version;
            h.order = req.order;
            h.length = -1;
            h.code = 1;
            h.reserved = 1;
            byte[] f = new byte[16 + b.length];
            PacketCodec.encodeHeader(h, f, 0);
            System.arraycopy(b, 0, f, 16, b.length);
            synchronized (this) {
                out.write(f);
                out.flush();
            }
        }

        // ------------------------------------------------------------ routing

        void handle(PacketHeader h, byte[] f) throws IOException {
            switch (h.port) {
                case 0:
                    quote(h, new byte[0]);
                    return;
                case 144:
                    if (h.rate == 6) {
                        certify(h);
                    } else if (h.rate == 7) {
                        quoteLogin(h);
                    }
                    return;
                case 145:
                    Quotes.answer(this, h, f);
                    return;
                case 146:
                case 150:
                case 16:
                case 17:
                    trade(h, f);
                    return;
                default:
                    error(h, "不支持的请求 " + h.port + "/" + h.rate);
            }
        }

        // ------------------------------------------------------------ certify and quote login

        /** Address list pointing the quote, trade, info and certify links back at this server. */
        String addresses() {
            String hp = "127.0.0.1:" + getPort() + "|";
            return "type=1,addr1=" + hp + "1;type=2,addr1=" + hp + "期权,addr2=" + hp + "股票;type=3,addr1=" + hp
                    + "资讯;type=6,addr1=" + hp + "认证";
        }

        void certify(PacketHeader h) throws IOException {
            table(h, new Table().put(36, addresses()).put(71, Integer.toHexString(session)));
        }

        void quoteLogin(PacketHeader h) throws IOException {
            StringBuilder notice = new StringBuilder();
            for (Market.Inst u : market.underlyings) {
                notice.append(u.name).append(' ').append(u.chain.size()).append("个合约; ");
            }
            table(h, new Table().put(46, updateUrl).put(28, "").put(38, notice.toString().trim()).put(20, Integer.toHexString(session)));
        }

        // ------------------------------------------------------------ trade

        Req parse(byte[] f) {
            return new Req(f, 16, f.length - 16);
        }

        String str(Req t, int id) {
            return t.getString(id).trim();
        }

        int num(Req t, int id, int def) {
            try {
                String s = str(t, id);
                return s.isEmpty() ? def : (int) Double.parseDouble(s);
            } catch (RuntimeException e) {
                return def;
            }
        }

        double dbl(Req t, int id) {
            try {
                return Double.parseDouble(str(t, id));
            } catch (RuntimeException e) {
                return 0;
            }
        }

        /** The account a request names (field 1 or 148), else the one logged in on this link. */
        Market.Account acct(Req t) {
            Market.Account a = market.account(str(t, 1));
            if (a == null) {
                a = market.account(str(t, 148));
            }
            if (a == null) {
                a = account;
            }
            if (a == null) {
                throw new IllegalArgumentException("请先登录");
            }
            return a;
        }

        /** The first of the fields that names a known instrument. */
        Market.Inst inst(Req t, int... ids) {
            for (int id : ids) {
                Market.Inst s = market.find(str(t, id));
                if (s != null) {
                    return s;
                }
            }
            return null;
        }

        void trade(PacketHeader h, byte[] f) throws IOException {
            if (h.port == 146 && h.rate == 0) {
                handshake(h, f);
                return;
            }
            Req t = parse(f);
            Trade.answer(this, h, t);
        }

        /**
         * 146/0: the request (ciphered with Crypto.loginKey) carries 1024 random bytes in field 21;
         * the session key becomes deriveKey(loginKey, random), the reply carries a random string
         * in field 21 (ciphered with that key), and the key is then mixed with that string.
         */
        void handshake(PacketHeader h, byte[] f) throws IOException {
            byte[] rnd = rawField(f, 21);
            byte[] k = new byte[17];
            System.arraycopy(Crypto.loginKey, 0, k, 0, 16);
            Crypto.deriveKey(rnd, Math.min(rnd.length, 1024), k, 16);
            key = k;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                sb.append(Integer.toHexString(random.nextInt(16)));
            }
            String s = sb.toString();
            table(h, new Table().put(20, "20090514.01").put(21, s));
            byte[] k2 = key.clone();
            Crypto.deriveKey(s.getBytes(), s.length(), k2, 16);
            key = k2;
        }

        /** Raw bytes of a field of the first row of a table body (for binary values). */
        byte[] rawField(byte[] f, int id) {
            int p = 16;
            int n = (f[p] & 0xff) | (f[p + 1] & 0xff) << 8;
            int off = 0, len = 0, pos = p + 8;
            boolean found = false;
            int rowStart = p + 8 + 7 * n;
            for (int i = 0; i < n; i++, pos += 7) {
                int fid = (f[pos] & 0xff) | (f[pos + 1] & 0xff) << 8 | (f[pos + 2] & 0xff) << 16;
                int flen = (f[pos + 4] & 0xff) | (f[pos + 5] & 0xff) << 8;
                if (fid == id && !found) {
                    found = true;
                    len = flen;
                } else if (!found) {
                    off += flen;
                }
            }
            byte[] b = new byte[found ? Math.min(len, f.length - rowStart - off) : 0];
            System.arraycopy(f, rowStart + off, b, 0, b.length);
            return b;
        }
    }

    // ================================================================ quote side

    /** Answers of the quote server (145 family). Offsets are from the frame start: the body begins at 16. */
    static final class Quotes {
        static int u8(byte[] f, int p) {
            return p < f.length ? f[p] & 0xff : 0;
        }

        static int i16(byte[] f, int p) {
            return p + 1 < f.length ? (short) ((f[p] & 0xff) | (f[p + 1] & 0xff) << 8) : 0;
        }

        static int i32(byte[] f, int p) {
            return p + 3 < f.length ? (i16(f, p) & 0xffff) | i16(f, p + 2) << 16 : 0;
        }

        static String code(byte[] f, int p) {
            int e = p;
            while (e < p + 8 && e < f.length && f[e] != 0) {
                e++;
            }
            return new String(f, p, e - p, StandardCharsets.US_ASCII).trim();
        }

        static byte[] ids(byte[] f, int p) {
            int n = u8(f, p);
            byte[] b = new byte[Math.max(0, Math.min(n, f.length - p - 1))];
            System.arraycopy(f, p + 1, b, 0, b.length);
            return b;
        }

        static void answer(StandInServer.Conn c, PacketHeader h, byte[] f) throws IOException {
            Market m = c.server().market;
            switch (h.rate) {
                case 26:
                    menu(c, h, m, u8(f, 16));
                    break;
                case 36:
                case 12: {
                    int n = u8(f, 16);
                    List<Market.Inst> list = new ArrayList<>();
                    int p = 18;
                    for (int i = 0; i < n; i++, p += 9) {
                        Market.Inst s = m.find(code(f, p + 1));
                        if (s != null) {
                            list.add(s);
                        }
                    }
                    byte[] ids = ids(f, p);
                    records(c, h, m, list, ids, (hd, cnt) -> new Buf().i16(cnt));
                    break;
                }
                case 10: {
                    Market.Inst s = m.find(code(f, 17));
                    byte[] ids = ids(f, 25);
                    Buf b = new Buf().u8(ids.length).bytes(ids);
                    if (s != null) {
                        for (byte id : ids) {
                            field(b, m, s, id & 0xff);
                        }
                    }
                    c.quote(h, b.get());
                    break;
                }
                case 11:
                    search(c, h, m, code(f, 16));
                    break;
                case 14:
                    ticks(c, h, m, m.find(code(f, 17)), i16(f, 25));
                    break;
                case 17:
                    rank(c, h, m, u8(f, 16), u8(f, 17), u8(f, 18), i16(f, 19), i16(f, 21), ids(f, 23));
                    break;
                case 27:
                    chain(c, h, m, u8(f, 16), code(f, 17), i32(f, 26), i16(f, 30), i16(f, 32), f.length > 48 ? ids(f, 48) : new byte[0]);
                    break;
                case 28:
                    filter(c, h, m, f);
                    break;
                case 32:
                    kline(c, h, m, f);
                    break;
                case 33:
                    timeShare(c, h, m, m.find(code(f, 17)), i16(f, 25), ids(f, 27));
                    break;
                case 53:
                    upload(c, h, f);
                    break;
                case 29: {
                    List<Market.Inst> list = new ArrayList<>();
                    for (Market.Inst o : m.options) {
                        if (o.expiry == m.expiries.get(0)) {
                            list.add(o);
                        }
                    }
                    byte[] ids = ids(f, 48);
                    int start = Math.max(0, Math.min(i16(f, 37), list.size()));
                    int count = i16(f, 39);
                    List<Market.Inst> page = ids.length == 0 ? new ArrayList<>()
                            : list.subList(start, Math.min(list.size(), start + (count <= 0 ? 100 : count)));
                    final int total = ids.length == 0 ? 0 : list.size();
                    records(c, h, m, page, ids, (t, cnt) -> new Buf().u8(0).text("00000000000000000000", 20).i16(total)
                            .i16(start).i16(cnt).zeros(5));
                    break;
                }
                case 110:
                    c.table(h, new Table().put(25, "notice.txt").put(23, 1));
                    break;
                case 111:
                    c.quote(h, notices(m).getBytes(StandardCharsets.UTF_8));
                    break;
                default:
                    // the quote client drops its link on an error frame, so an unknown request gets an empty body
                    c.quote(h, new byte[0]);
            }
        }

        /** 145/26: one 13-byte item (market, code, expiry) per underlying of the asked market (0 = all) and expiry month. */
        static void menu(StandInServer.Conn c, PacketHeader h, Market m, int bd) throws IOException {
            Buf items = new Buf();
            int n = 0;
            for (Market.Inst u : m.underlyings) {
                if (bd != 0 && bd != u.market) {
                    continue;
                }
                for (int e : m.expiries) {
                    items.u8(u.market).text(u.code, 8).i32(e);
                    n++;
                }
            }
            c.quote(h, new Buf().i16(0).i16(n).i16(n).zeros(10).bytes(items.get()).get());
        }

        interface Head {
            Buf make(int total, int count);
        }

        /** Records of the asked fields, split into packages; head writes what precedes the field list. */
        static void records(StandInServer.Conn c, PacketHeader h, Market m, List<Market.Inst> list, byte[] ids, Head head) throws IOException {
            List<byte[]> bodies = new ArrayList<>();
            int i = 0;
            do {
                List<byte[]> recs = new ArrayList<>();
                int size = 0;
                while (i < list.size()) {
                    Buf r = new Buf();
                    for (byte id : ids) {
                        field(r, m, list.get(i), id & 0xff);
                    }
                    if (size + r.size() > MAX_BODY && !recs.isEmpty()) {
                        break;
                    }
                    recs.add(r.get());
                    size += r.size();
                    i++;
                }
                Buf b = head.make(list.size(), recs.size());
                b.u8(ids.length).bytes(ids);
                for (byte[] r : recs) {
                    b.bytes(r);
                }
                bodies.add(b.get());
            } while (i < list.size());
            c.send(h, h.port, h.rate, bodies, false, false);
        }

        static double intrinsic(Market.Inst s) {
            return Math.max(s.call ? s.under.last - s.strike : s.strike - s.under.last, 0);
        }

        /** Writes one tagged field of a record, sized as PacketParser reads it (unknown tags take no bytes). */
        static void field(Buf b, Market m, Market.Inst s, int tag) {
            int d = s.dec;
            double[] snap = m.snapshot(s);
            double tick = Math.pow(10, -d);
            // Volumes go out in units (shares; an option's lots times its multiplier): the app divides them by the lot size of tag 16/19.
            int lot = s.option ? m.multiplier : 100;
            long vol = (long) snap[3] * (s.option ? lot : 1);
            switch (tag) {
                case 1: b.i32(Market.scaled(s.pre, d)); break;
                case 2: b.i32(Market.scaled(snap[0], d)); break;
                case 3: b.i32(Market.scaled(snap[1], d)); break;
                case 4: b.i32(Market.scaled(snap[2], d)); break;
                case 5: b.i32(Market.scaled(s.last, d)); break;
                case 6: b.i64(vol); break;
                case 7: b.i64((long) snap[4]); break;
                case 8: b.i64(m.minuteVolumes(s, 0)[Math.max(m.pointsToday() - 1, 0)]); break;
                case 9: b.u8(s.market); break;
                case 10: b.text(s.code, 8); break;
                case 11: b.u8(s.option ? (s.call ? 1 : 2) : 0); break;
                case 12: b.wide(s.name, 16); break;
                case 13: b.u8(s.option ? 1 : 0); break;
                case 14: b.i32(Market.scaled(s.last - tick, d)); break;
                case 15: b.i32(Market.scaled(s.last + tick, d)); break;
                case 16: b.i32(lot); break;
                case 17: b.i32(Market.scaled(s.last - s.pre, d)); break; // 涨跌 (change)
                case 18: b.i32(Market.scaled(limit(m, s, true), d)); break;
                case 19: b.u8(d).i16(lot); break;
                case 22: b.u8(s.option ? (s.call ? 'C' : 'P') : s.underlying ? 'F' : 'S').u8(s.option ? 'M' : 'A').u8(1).zeros(5); break;
                case 23: b.i32(Market.scaled((s.last - s.pre) / s.pre * 100, 2)); break; // 涨幅 (change %)
                case 24: b.i32(Market.scaled(limit(m, s, false), d)); break;
                case 25: b.i32(Market.scaled((s.last - s.pre) / s.pre * 100, 2)); break;
                case 26: b.i32(Market.scaled((snap[1] - snap[2]) / s.pre * 100, 2)); break;
                case 27: b.u8(0); break;
                case 29: b.i32(Market.ymd(m.today)).i32(150000); break;
                case 30: b.wide(s.name, 32); break;
                case 31: b.u8(s.option ? (s.call ? 0 : 1) : 0); break;
                case 32: b.wide(s.name, 40); break;
                case 40: b.i32(100); break;
                case 42: case 43: case 44: b.i16(0); break;
                case 46: b.i32(0); break;
                case 60: b.i64(m.openInterest(s, 0) * lot); break; // 持仓, 昨持仓 and their change, in units like 160
                case 61: b.i64(m.openInterest(s, 1) * lot); break;
                case 62: b.i64((m.openInterest(s, 0) - m.openInterest(s, 1)) * lot); break;
                case 70: b.i32((int) (vol / 2)); break;
                case 71: b.i32((int) (vol - vol / 2)); break;
                case 72: b.i32(Market.scaled(s.last - tick, d)); break; // 买价
                case 73: b.i32(Market.scaled(s.last + tick, d)); break; // 卖价
                case 74:
                    for (int k = 1; k <= 5; k++) {
                        b.i32(10 * k * lot).i64(Market.scaled(s.last - k * tick, d));
                    }
                    for (int k = 1; k <= 5; k++) {
                        b.i32(10 * k * lot).i64(Market.scaled(s.last + k * tick, d));
                    }
                    break;
                case 75: b.i64(Market.scaled(s.last, d)); break;
                case 80: b.i64(Market.scaled(s.pre, d)); break;
                case 83: b.i64(Market.scaled(pct(s.last, m.close(s, 5)), 2)); break;
                case 84: b.i64(Market.scaled(pct(s.last, m.close(s, 21)), 2)); break;
                case 85: b.i64(Market.scaled(pct(s.last, s.pre), 2)); break;
                case 0xA0: b.i64(m.openInterest(s, 0) * lot).i32(0).i64(0).u8(0); break; // 持仓 first, in units like the volume
                case 0xA1: b.i64(0).i64(0); break;
                case 0xA3: b.i32(s.option ? Market.scaled(s.strike, d) : 0); break;
                case 0xAA: b.i32(0).i32(Float.floatToIntBits((float) (s.option ? s.under.last : s.last))).i32(0); break; // underlying price
                // 171-183 are the option columns of the T-board (ColumnIconFactory): 仓差, Delta, Gamma, Vega,
                // Theta, Rho, 隐含波动率, 内在价值, 时间价值, 杠杆, 真实杠杆, 溢价率, 虚实度.
                case 0xAB: b.i32(s.option ? Market.scaled(m.openInterest(s, 0) - m.openInterest(s, 1), d) : 0); break;
                case 0xAC: case 0xAD: case 0xAE: case 0xAF: case 0xB0: b.i32(s.option ? Market.scaled(m.greeks(s)[tag - 0xAC], 4) : 0); break;
                case 0xB5: b.i32(s.option && s.last > 0 ? Market.scaled(m.greeks(s)[0] * s.under.last / s.last, 4) : 0); break; // 真实杠杆 = Delta × 杠杆
                case 0xB1: b.i32(s.option ? Market.scaled(s.vol * 100, 2) : 0); break;
                case 0xB2: b.i32(s.option ? Market.scaled(intrinsic(s), d) : 0); break;
                case 0xB3: b.i32(s.option ? Market.scaled(s.last - intrinsic(s), d) : 0); break;
                case 0xB4: b.i32(s.option && s.last > 0 ? Market.scaled(s.under.last / s.last, 4) : 0); break;
                case 0xB6: b.i32(s.option ? Market.scaled(((s.call ? s.strike - s.under.last : s.under.last - s.strike) + s.last) / s.under.last * 100, 2) : 0); break;
                case 0xB7: b.i32(s.option ? Market.scaled((s.call ? s.under.last - s.strike : s.strike - s.under.last) / s.strike * 100, 2) : 0); break;
                case 0xBC: b.i32(s.option ? s.expiry : 0); break;
                case 0xBD: b.i32(s.option ? m.daysToExpiry(s, 0) : 0); break;
                case 0xBE: b.text(s.option ? s.under.code : s.code, 16); break;
                default: break;
            }
        }

        static double pct(double a, double b) {
            return b == 0 ? 0 : (a - b) / b * 100;
        }

        static double limit(Market m, Market.Inst s, boolean up) {
            if (!s.option) {
                return Market.round(s.pre * (up ? 1.1 : 0.9), s.dec);
            }
            double u = s.under.pre * 0.1;
            return up ? Market.round(s.pre + u, s.dec) : Math.max(Market.round(s.pre - u, s.dec), Math.pow(10, -s.dec));
        }

        /** 145/11: codes starting with the text, or names containing it. */
        static void search(StandInServer.Conn c, PacketHeader h, Market m, String text) throws IOException {
            List<Market.Inst> hits = new ArrayList<>();
            for (Market.Inst s : m.all()) {
                if (!text.isEmpty() && (s.code.startsWith(text) || s.name.contains(text)) && hits.size() < 100) {
                    hits.add(s);
                }
            }
            int width = 16; // the name width PacketParser.parseCodeList reads with the app's queryCodeType 0
            Buf b = new Buf().u8(hits.size()).u8(0);
            for (Market.Inst s : hits) {
                b.u8(s.market).text(s.code, 8).u8(s.option ? 1 : 0).wide(s.name, width);
            }
            c.quote(h, b.get());
        }

        /** 145/14: the last count ticks (one per minute so far), 26-byte rows. */
        static void ticks(StandInServer.Conn c, PacketHeader h, Market m, Market.Inst s, int count) throws IOException {
            Buf b = new Buf();
            if (s == null) {
                c.quote(h, b.u8(0).zeros(8).i16(0).get());
                return;
            }
            double[] p = m.intraday(s, 0);
            long[] v = m.minuteVolumes(s, 0);
            int n = m.pointsToday();
            int cnt = Math.min(count <= 0 ? 50 : count, Math.min(n, 300));
            b.u8(s.market).text(s.code, 8).i16(cnt);
            for (int i = n - cnt; i < n; i++) {
                int min = Market.minuteOfDay(i);
                b.i32(min / 60 * 10000 + min % 60 * 100).i32(Market.scaled(p[i], s.dec)).u8(i > 0 && p[i] < p[i - 1] ? 1 : 0)
                        .i64(v[i]).i32((int) (v[i] / 3)).u8(s.option ? (i % 3) : 0).i32(Market.scaled(p[i] * v[i] * m.unit(s), 0));
            }
            c.quote(h, b.get());
        }

        /** 145/17: a page of a market's instruments sorted by the chosen key. */
        static void rank(StandInServer.Conn c, PacketHeader h, Market m, int mkt, int type, int dir, int start, int count, byte[] ids) throws IOException {
            List<Market.Inst> list = new ArrayList<>();
            for (Market.Inst s : mkt == 0x65 ? watched(c) : m.all()) {
                if (mkt == 0 || mkt == 0x65 || s.market == mkt || (mkt == 255 && !s.option)) {
                    list.add(s);
                }
            }
            Comparator<Market.Inst> cmp = type == 0 ? Comparator.comparing(s -> s.code)
                    : Comparator.comparingDouble(s -> pct(s.last, s.pre));
            if (mkt != 0x65 || dir != 0) { // the watchlist keeps the uploaded order unless a column sort is asked
                list.sort(dir == 0 && type != 0 ? cmp.reversed() : cmp);
            }
            int from = Math.max(0, Math.min(start, list.size()));
            List<Market.Inst> page = list.subList(from, Math.min(list.size(), from + (count <= 0 ? 50 : count)));
            final int total = list.size();
            records(c, h, m, page, ids, (t, cnt) -> new Buf().u8(mkt).u8(type).u8(dir).i16(start).i16(total).i16(cnt));
        }

        /** The instruments of the last uploaded watchlist (145/53 field 4: market as 2 digits + code, comma-separated). */
        static List<Market.Inst> watched(StandInServer.Conn c) {
            List<Market.Inst> l = new ArrayList<>();
            String list;
            synchronized (c.server().watchlists) {
                list = c.server().watchlists.getOrDefault("", "");
            }
            for (String item : list.split(",")) {
                Market.Inst s = item.trim().length() > 2 ? c.server().market.find(item.trim().substring(2)) : null;
                if (s != null) {
                    l.add(s);
                }
            }
            return l;
        }

        /** 145/27: the option chain of an underlying for one expiry: call and put per strike. */
        static void chain(StandInServer.Conn c, PacketHeader h, Market m, int mkt, String code, int expiry, int start, int count, byte[] ids) throws IOException {
            Market.Inst u = m.find(code);
            List<Market.Inst> list = new ArrayList<>();
            if (u != null) {
                for (Market.Inst o : u.chain) {
                    if (o.expiry == expiry || expiry == 0) {
                        list.add(o);
                    }
                }
            }
            int from = Math.max(0, Math.min(start, list.size()));
            List<Market.Inst> page = list.subList(from, Math.min(list.size(), from + (count <= 0 ? 200 : count)));
            final int total = list.size();
            records(c, h, m, page, ids, (t, cnt) -> new Buf().u8(mkt).text(code, 8).u8(0).i32(expiry).i16(total).i16(start).i16(cnt).zeros(12));
        }

        /**
         * 145/28 as the app's ContractFilter writes it: 25 filter flag, 26 direction (0 call, 1 put),
         * 27 moneyness (0..5 deep in to deep out of the money, by strike steps), 28 expiry index
         * (0 = nearest), 29 activity, 30 sort; 255 (-1) = all. Sorted by the asked column (low 7
         * bits: 5 last, 6 volume, 23 change %; bit 7 ascending) when it is one of those, one page.
         */
        static void filter(StandInServer.Conn c, PacketHeader h, Market m, byte[] f) throws IOException {
            String code = code(f, 17);
            int cp = u8(f, 26), money = u8(f, 27), exp = u8(f, 28), sort = u8(f, 30);
            int start = i16(f, 31), count = i16(f, 33);
            byte[] ids = ids(f, 48);
            List<Market.Inst> list = new ArrayList<>();
            for (Market.Inst o : m.options) {
                if (!code.isEmpty() && m.find(code) != null && !o.under.code.equals(code) && !o.code.equals(code)) {
                    continue;
                }
                if ((cp == 0 && !o.call) || (cp == 1 && o.call)) {
                    continue;
                }
                if (exp < m.expiries.size() && o.expiry != m.expiries.get(exp)) {
                    continue;
                }
                double itm = (o.call ? o.under.last - o.strike : o.strike - o.under.last) / o.under.step;
                int level = itm >= 2 ? 0 : itm >= 1 ? 1 : itm >= 0 ? 2 : itm > -1 ? 3 : itm > -2 ? 4 : 5;
                if (money < 6 && money != level) {
                    continue;
                }
                list.add(o);
            }
            Comparator<Market.Inst> by = (sort & 0x7f) == 5 ? Comparator.comparingDouble((Market.Inst o) -> o.last)
                    : (sort & 0x7f) == 6 ? Comparator.comparingDouble((Market.Inst o) -> m.snapshot(o)[3])
                    : (sort & 0x7f) == 23 ? Comparator.comparingDouble((Market.Inst o) -> pct(o.last, o.pre)) : null;
            if (by != null) {
                list.sort((sort & 0x80) != 0 ? by : by.reversed());
            }
            int from = Math.max(0, Math.min(start, list.size()));
            List<Market.Inst> page = list.subList(from, Math.min(list.size(), from + (count <= 0 ? 50 : count)));
            final int total = list.size();
            records(c, h, m, page, ids, (t, cnt) -> new Buf().u8(u8(f, 16)).text(code, 8).zeros(6).i16(total).i16(start).i16(cnt).zeros(11));
        }

        /**
         * 145/32: K-line bars derived from the data: period 4 five-minute, 6 fifteen, 7 thirty and
         * 5 sixty-minute bars from the day walks; 1 (and others) daily.
         */
        static void kline(StandInServer.Conn c, PacketHeader h, Market m, byte[] f) throws IOException {
            Market.Inst s = m.find(code(f, 17));
            int period = u8(f, 26), flag = u8(f, 25), endDate = i32(f, 31); // the app puts the period at 26 (KLineFragment: tradingFlag), the last date at 31 (closeDate)
            int count = i16(f, 35);
            if (count <= 0) {
                count = i32(f, 31);
            }
            count = Math.max(1, Math.min(count <= 0 ? 240 : count, 1200));
            byte[] ids = ids(f, 37);
            List<long[]> bars = s == null ? new ArrayList<>() : bars(m, s, period, count, endDate);
            int rowLen = 0;
            for (byte id : ids) {
                rowLen += id == 6 || id == 16 || id == 17 || id == 28 ? 8 : id >= 1 && id <= 5 || id == 29 ? 4 : 0;
            }
            int per = Math.max(1, (MAX_BODY - 22 - ids.length) / Math.max(rowLen, 1));
            List<byte[]> bodies = new ArrayList<>();
            int i = 0;
            do {
                List<long[]> part = bars.subList(i, Math.min(bars.size(), i + per));
                Buf b = new Buf().u8(s == null ? 0 : s.market).text(s == null ? "" : s.code, 8).u8(period).u8(flag).i16(part.size())
                        .i32(part.isEmpty() ? 0 : (int) part.get(0)[0]).i32(part.isEmpty() ? 0 : (int) part.get(part.size() - 1)[0])
                        .u8(ids.length).bytes(ids);
                long prevOi = 0;
                for (long[] bar : part) {
                    for (byte id : ids) {
                        switch (id) {
                            case 1: b.i32((int) bar[0]); break;
                            case 2: b.i32((int) bar[2]); break;
                            case 3: b.i32((int) bar[3]); break;
                            case 4: b.i32((int) bar[4]); break;
                            case 5: b.i32((int) bar[5]); break;
                            case 6: b.i64(bar[6]); break;
                            case 16: b.i64(bar[7]); break;
                            case 17: b.i64(bar[8]); break;
                            case 28: b.i64(bar[8] - prevOi); break;
                            case 29: b.i32((int) bar[5]); break; // settle price: the bar's close
                            default: break;
                        }
                    }
                    prevOi = bar[8];
                }
                bodies.add(b.get());
                i += part.size();
            } while (i < bars.size());
            c.send(h, h.port, h.rate, bodies, false, false);
        }

        /** Bars as {date, time, open, high, low, close, volume, amount, open interest}, oldest first. */
        static List<long[]> bars(Market m, Market.Inst s, int period, int count, int endDate) {
            List<long[]> out = new ArrayList<>();
            int minutes = period == 4 ? 5 : period == 6 ? 15 : period == 7 ? 30 : period == 5 ? 60 : 0; // the app's K-line types: 1 day, 4/6/7/5 minutes
            int d = s.dec;
            if (minutes > 0) {
                for (int day = 0; out.size() < count && day < 30; day++) {
                    if (m.close(s, day) <= 0) {
                        break;
                    }
                    double[] p = m.intraday(s, day);
                    long[] v = m.minuteVolumes(s, day);
                    int n = day == 0 ? m.pointsToday() : Market.MINUTES;
                    int date = Market.ymd(m.tradingDay(day));
                    if (endDate > 0 && date > endDate) {
                        continue;
                    }
                    List<long[]> dayBars = new ArrayList<>();
                    for (int i = 1; i < n; i += minutes) {
                        int e = Math.min(n, i + minutes);
                        double hi = p[i], lo = p[i];
                        long vol = 0;
                        double amt = 0;
                        for (int k = i; k < e; k++) {
                            hi = Math.max(hi, p[k]);
                            lo = Math.min(lo, p[k]);
                            vol += v[k];
                            amt += v[k] * p[k] * m.unit(s);
                        }
                        int min = Market.minuteOfDay(e - 1);
                        // minute bars carry date and time packed as the app reads them (year<<20|month<<16|day<<11|hour<<6|minute)
                        dayBars.add(new long[] {(long) (date / 10000) << 20 | (date / 100 % 100) << 16 | (date % 100) << 11 | (min / 60) << 6 | (min % 60), min / 60 * 100 + min % 60, Market.scaled(p[i - 1], d), Market.scaled(hi, d),
                                Market.scaled(lo, d), Market.scaled(p[e - 1], d), vol, (long) amt, m.openInterest(s, day) * m.unit(s)});
                    }
                    out.addAll(0, dayBars);
                }
                while (out.size() > count) {
                    out.remove(0);
                }
                return out;
            }
            // daily bars, folded into weeks or months
            List<long[]> days = new ArrayList<>();
            for (int day = 0; day < m.historyDays; day++) {
                double close = m.close(s, day);
                if (close <= 0) {
                    break;
                }
                int date = Market.ymd(m.tradingDay(day));
                if (endDate > 0 && date > endDate) {
                    continue;
                }
                double open, hi, lo;
                long vol = 0;
                double amt = 0;
                if (day == 0) {
                    double[] sn = m.snapshot(s);
                    open = sn[0];
                    hi = sn[1];
                    lo = sn[2];
                    vol = (long) sn[3];
                    amt = sn[4];
                } else {
                    double prev = m.close(s, day + 1) > 0 ? m.close(s, day + 1) : close;
                    Random r = new Random(s.code.hashCode() * 31L + date);
                    open = Market.round(prev * (1 + (r.nextDouble() - 0.5) * s.vol / 40), d);
                    hi = Math.max(open, close) * (1 + r.nextDouble() * s.vol / 30);
                    lo = Math.min(open, close) * (1 - r.nextDouble() * s.vol / 30);
                    for (long x : m.minuteVolumes(s, day % 7)) {
                        vol += x;
                    }
                    vol = (long) (vol * (0.7 + r.nextDouble() * 0.6));
                    amt = vol * (open + close) / 2 * m.unit(s);
                }
                days.add(0, new long[] {date, 0, Market.scaled(open, d), Market.scaled(hi, d), Market.scaled(lo, d),
                        Market.scaled(close, d), vol, (long) amt, m.openInterest(s, day) * m.unit(s)});
            }
            if (period == 6 || period == 7) {
                long[] cur = null;
                for (long[] day : days) {
                    LocalDate dt = Market.date((int) day[0]);
                    long bucket = period == 7 ? dt.getYear() * 100L + dt.getMonthValue()
                            : dt.toEpochDay() - dt.getDayOfWeek().getValue();
                    if (cur == null || cur[9] != bucket) {
                        cur = new long[] {day[0], 0, day[2], day[3], day[4], day[5], 0, 0, 0, bucket};
                        out.add(cur);
                    }
                    cur[0] = day[0];
                    cur[3] = Math.max(cur[3], day[3]);
                    cur[4] = Math.min(cur[4], day[4]);
                    cur[5] = day[5];
                    cur[6] += day[6];
                    cur[7] += day[7];
                    cur[8] = day[8];
                }
            } else {
                out.addAll(days);
            }
            while (out.size() > count) {
                out.remove(0);
            }
            return out;
        }

        /** 145/33: today's time-share points from index start; tag 20 carries the minute delta. */
        static void timeShare(StandInServer.Conn c, PacketHeader h, Market m, Market.Inst s, int start, byte[] ids) throws IOException {
            List<byte[]> bodies = new ArrayList<>();
            if (s == null) {
                bodies.add(new Buf().u8(0).zeros(8).i16(0).i16(0).u8(ids.length).bytes(ids).get());
                c.send(h, h.port, h.rate, bodies, false, false);
                return;
            }
            double[] p = m.intraday(s, 0);
            long[] v = m.minuteVolumes(s, 0);
            double[] u = s.option ? m.intraday(s.under, 0) : p;
            int n = m.pointsToday();
            int from = Math.max(0, Math.min(start, n));
            int per = 120;
            long cumVol = 0;
            double cumAmt = 0;
            long oiPre = m.openInterest(s, 1), oiNow = m.openInterest(s, 0); // in contracts; each minute's goes out in units
            for (int i = 0; i < from; i++) {
                cumVol += v[i];
                cumAmt += v[i] * p[i];
            }
            for (int i = from; i < n || bodies.isEmpty(); i += per) {
                int e = Math.min(n, i + per);
                Buf b = new Buf().u8(s.market).text(s.code, 8).i16(n).i16(Math.max(e - i, 0)).u8(ids.length).bytes(ids);
                int prevMin = 0;
                long prevOi = 0;
                for (int k = i; k < e; k++) {
                    cumVol += v[k];
                    cumAmt += v[k] * p[k];
                    int min = Market.minuteOfDay(k);
                    long oi = (oiPre + (oiNow - oiPre) * k / (Market.MINUTES - 1)) * m.unit(s);
                    for (byte id : ids) {
                        switch (id) {
                            case 1: b.i32(Market.scaled(p[k], s.dec)); break;
                            case 2: b.i32(Market.scaled(cumAmt / cumVol, s.dec)); break;
                            case 3: b.i64(v[k]); break;
                            case 4: b.i64((long) (v[k] * p[k] * m.unit(s))); break;
                            case 5: b.i32(Market.scaled(u[k], s.option ? s.under.dec : s.dec)); break;
                            case 9: b.i32((int) oi); break;
                            case 20: b.i16(min - prevMin); break;
                            case 22: b.i64(oi - prevOi); break;
                            default: b.zeros(sizeOfTick(id)); break;
                        }
                    }
                    prevMin = min;
                    prevOi = oi;
                }
                bodies.add(b.get());
            }
            c.send(h, h.port, h.rate, bodies, false, false);
        }

        static int sizeOfTick(int id) {
            switch (id) {
                case 3: case 4: case 22: case 23: case 24: return 8;
                case 20: case 21: return 2;
                case 1: case 2: case 5: case 6: case 7: case 8: case 9: case 10: case 14: case 15: case 16: case 17: case 18: case 19: return 4;
                default: return 0;
            }
        }

        /**
         * 145/53: keeps the uploaded watch list per user and answers with the stored list. Bodies
         * are text records: "N\x01value" fields joined by \x02 (the app's TextRecordBuffer format).
         */
        static void upload(StandInServer.Conn c, PacketHeader h, byte[] f) throws IOException {
            Map<String, String> in = new HashMap<>();
            for (String part : new String(f, 16, f.length - 16, StandardCharsets.UTF_8).split("\u0002")) {
                int sep = part.indexOf('\u0001');
                if (sep > 0) {
                    in.put(part.substring(0, sep).trim(), part.substring(sep + 1).replace("\u0000", "").replace("\u0003", ""));
                }
            }
            String user = in.getOrDefault("2", "");
            String list = in.getOrDefault("4", ""); // the app's whole code list: it replaces the stored one
            String action = in.getOrDefault("1", "1");
            Map<String, String> w = c.server().watchlists;
            synchronized (w) {
                w.put(user, list);
            }
            String r = "1\u0001" + action + "\u00022\u0001" + user + "\u00025\u0001" + (list.isEmpty() ? 0 : 1)
                    + "\u00023\u0001" + String.format("%08d %06d", Market.ymd(LocalDate.now()), Market.hms())
                    + "\u00024\u0001" + list + "\u0000";
            c.quote(h, r.getBytes(StandardCharsets.UTF_8));
        }

        /** 145/111: notices computed from the data (contracts expiring this month). */
        static String notices(Market m) {
            StringBuilder sb = new StringBuilder();
            int first = m.expiries.get(0);
            sb.append("到期合约提示(").append(first).append("):\n");
            for (Market.Inst o : m.options) {
                if (o.expiry == first) {
                    sb.append(o.code).append(' ').append(o.name).append('\n');
                }
            }
            return sb.toString();
        }
    }

    // ================================================================ trade side

    /** Answers of the option and stock trade servers, computed from the accounts in Market. */
    static final class Trade {
        static void answer(StandInServer.Conn c, PacketHeader h, Req t) throws IOException {
            Market m = c.server().market;
            if (h.port == 150) {
                sms(c, h, t, m);
                return;
            }
            if (h.port == 16 || h.port == 17) {
                newProtocol(c, h, t, m);
                return;
            }
            switch (h.rate) {
                case 1:
                    login(c, h, t, m);
                    return;
                case 253: {
                    String phone = c.str(t, 20);
                    c.table(h, new Table().put(20, phone).put(21, m.activationCode(phone)));
                    return;
                }
                default:
                    break;
            }
            Market.Account a = c.acct(t);
            boolean stock = "stock".equals(a.kind);
            switch (h.rate) {
                case 25: {
                    // 20 = old password, 21 = new password, 22 = type (1 = the trade password the login checks)
                    String np = c.str(t, 21);
                    if (!c.str(t, 20).equals(a.password)) {
                        c.error(h, "原密码错误");
                        return;
                    }
                    if (!np.isEmpty() && c.num(t, 22, 1) == 1) {
                        a.password = np;
                    }
                    c.table(h, new Table().put(20, "密码修改成功"));
                    return;
                }
                case 217:
                case 5:
                case 2:
                    c.table(h, funds(m, a));
                    return;
                case 218:
                case 3:
                case 10:
                    list(c, h, positions(m, a, false));
                    return;
                case 226:
                    list(c, h, positions(m, a, true));
                    return;
                case 252:
                case 4: {
                    // 252 naming a contract in 20 (order, exercise and notice screens): its type, exercise price,
                    // underlying code, adjustment flag, expiry date and margin per lot.
                    Market.Inst s = h.rate == 252 ? c.inst(t, 20) : null;
                    if (s != null && s.option) {
                        String margin = money(m.marginPerLot(s, s.last));
                        c.table(h, new Table().put(20, s.code).put(21, s.name).put(7, s.tradeMarket()).put(5, a.holder(s.tradeMarket()))
                                .put(23, s.call ? "C" : "P").put(27, price(s.strike, 3)).put(28, s.under.code).put(36, 0)
                                .put(41, String.valueOf(s.expiry)).put(42, margin));
                        return;
                    }
                    c.table(h, holders(a));
                    return;
                }
                case 212:
                    contract(c, h, t, m, a);
                    return;
                case 213:
                    order(c, h, t, m, a);
                    return;
                case 26:
                    stockOrder(c, h, t, m, a);
                    return;
                case 237:
                    list(c, h, orders(m, a, true, true));
                    return;
                case 214:
                case 27:
                case 28: {
                    int no = -1;
                    for (int id : new int[] {21, 20, 8, 23, 24, 35, 10}) {
                        int x = c.num(t, id, -1);
                        for (Market.Order o : a.orders) {
                            if (no < 0 && o.no == x && o.open()) {
                                no = x;
                            }
                        }
                    }
                    Market.Order o = m.cancel(a, no);
                    c.table(h, new Table().put(21, o.no).put(20, String.valueOf(o.no)).put(8, o.code).put(29, String.valueOf(o.no)).put(23, "撤单成功"));
                    return;
                }
                case 221:
                    list(c, h, orders(m, a, false, false));
                    return;
                case 222:
                case 7:
                    list(c, h, stock ? stockOrders(m, a) : orders(m, a, true, false));
                    return;
                case 224:
                case 6:
                    list(c, h, fills(m, a));
                    return;
                case 225:
                    list(c, h, orders(m, a, false, false));
                    return;
                case 238:
                case 239:
                    c.error(h, "结果集没有记录");
                    return;
                case 240:
                    list(c, h, orders(m, a, false, true));
                    return;
                case 21:
                case 22: {
                    // 22 signs the auto-exercise agreement; 21 answers per market (7) whether it is signed (26)
                    if (h.rate == 22) {
                        a.autoExercise = 1;
                    }
                    Table r = new Table();
                    for (int mk = 1; mk <= 2; mk++) {
                        r.row().put(7, mk).put(5, a.holder(mk)).put(26, a.autoExercise).put(19, "签署成功");
                    }
                    list(c, h, r);
                    return;
                }
                case 231: {
                    // an auto-exercise setting: 20 underlying, 21 contract, 7 market, 5 holder, 23 strategy value,
                    // 24 action, 25 quantity, 28 strategy type, 30 setting way
                    String[] set = {c.str(t, 20), c.str(t, 21), c.str(t, 7), c.str(t, 5), c.str(t, 23), c.str(t, 24), c.str(t, 25), c.str(t, 28), c.str(t, 30)};
                    a.autoSettings.add(set);
                    c.table(h, new Table().put(19, "自动行权设置成功"));
                    return;
                }
                case 232: {
                    Table r = new Table();
                    for (String[] set : a.autoSettings) {
                        r.row().put(20, set[0]).put(21, set[1]).put(7, set[2]).put(5, set[3]).put(23, set[4]).put(24, set[5]).put(25, set[6])
                                .put(28, set[7]).put(30, set[8]);
                    }
                    list(c, h, r);
                    return;
                }
                case 245:
                case 228:
                case 236: {
                    Table r = new Table();
                    for (Market.Inst u : m.underlyings) {
                        long lockedQty = a.locked.getOrDefault(u.code, 0L);
                        Market.Pos p = a.positions.get(Market.key(u.code, 0));
                        long lockable = p == null ? 0L : p.qty - lockedQty;
                        // 245 (lock list): 23 locked, 24 lockable; 228 (holdings): 23 lockable, 24 locked.
                        r.row().put(20, u.code).put(21, u.name).put(22, u.name).put(7, u.tradeMarket()).put(5, a.holder(u.tradeMarket()))
                                .put(31, p == null ? 0L : p.qty).put(23, h.rate == 228 ? lockable : lockedQty).put(24, h.rate == 228 ? lockedQty : lockable);
                    }
                    list(c, h, r);
                    return;
                }
                case 215: {
                    Market.Inst s = c.inst(t, 20, 21, 5);
                    Market.Pos p = s == null ? null : a.positions.get(Market.key(s.code, 0));
                    long locked = s == null ? 0 : a.locked.getOrDefault(s.code, 0L);
                    boolean lock = c.num(t, 21, 43) != 44;
                    c.table(h, new Table().put(20, s == null ? "" : s.code).put(22, String.valueOf(lock ? (p == null ? 0 : p.qty - locked) : locked)));
                    return;
                }
                case 216: {
                    Market.Inst s = c.inst(t, 20, 21, 5, 8);
                    if (s == null) {
                        throw new IllegalArgumentException("证券代码不存在");
                    }
                    boolean lock = c.num(t, 21, 43) != 44;
                    int no = m.lock(a, s.code, lock, c.num(t, 23, 0));
                    c.table(h, new Table().put(20, s.code).put(24, String.valueOf(no)));
                    return;
                }
                case 40:
                    c.table(h, new Table().put(20, "0001").put(21, "模拟银行").put(22, "6222" + a.id).put(6, 0).put(15, "人民币"));
                    return;
                case 43:
                    c.table(h, new Table().put(20, "模拟银行").put(13, "0001").put(21, money(a.bank)).put(36, money(a.bank)).put(33, 0));
                    return;
                case 41: {
                    double amount = c.dbl(t, 34);
                    m.transfer(a, c.num(t, 21, 1) == 1, amount); // 21: 1 bank → account, 0 account → bank
                    c.table(h, new Table().put(29, a.id + String.format("%04d", a.transfers.size())).put(20, "转账成功").put(34, money(amount))
                            .put(21, money(a.cash)).put(36, money(a.bank)));
                    return;
                }
                case 44: {
                    Table r = new Table();
                    for (String[] x : a.transfers) {
                        r.row().put(20, x[0]).put(21, x[1]).put(22, x[2]).put(23, x[3]).put(24, x[4]).put(34, x[3]);
                    }
                    list(c, h, r);
                    return;
                }
                case 254: {
                    Table f = funds(m, a), r = new Table();
                    int[][] rows = {{21, 22, 24}, {23, 27, 28}};
                    String[] names = {"总资产", "可用资金", "冻结资金", "已用保证金", "总市值", "浮动盈亏"};
                    for (int i = 0; i < 6; i++) {
                        if (i % 3 == 0) {
                            r.row();
                        }
                        r.put(20 + 2 * (i % 3), names[i]).put(21 + 2 * (i % 3), f.rows.get(0).get(rows[i / 3][i % 3]));
                    }
                    list(c, h, r);
                    return;
                }
                case 17:
                default:
                    c.error(h, "不支持的请求 " + h.port + "/" + h.rate + (stock ? "(股票)" : ""));
            }
        }

        /** An empty list is the "no records" error the app looks for; otherwise the table. */
        static void list(StandInServer.Conn c, PacketHeader h, Table r) throws IOException {
            if (r.rows.isEmpty()) {
                c.error(h, "结果集没有记录");
            } else {
                c.table(h, r);
            }
        }

        static void login(StandInServer.Conn c, PacketHeader h, Req t, Market m) throws IOException {
            Market.Account a = m.account(c.str(t, 20));
            if (a == null) {
                a = m.account(c.str(t, 1));
            }
            String pwd = c.str(t, 2);
            if (pwd.isEmpty()) {
                pwd = c.str(t, 24);
            }
            if (a == null) {
                c.error(h, "账号不存在");
                return;
            }
            if (!a.password.equals(pwd)) {
                c.error(h, "密码错误");
                return;
            }
            c.account = a;
            Table info = new Table().put(1, a.id).put(2, a.token).put(20, a.id).put(21, a.name).put(23, a.name).put(4, a.phone)
                    .put(33, a.phone).put(34, "stock".equals(a.kind) ? 2 : 1).put(35, Market.ymd(m.today.minusYears(3)))
                    .put(50, a.token).put(5, a.shHolder).put(7, 1);
            ByteArrayOutputStream both = new ByteArrayOutputStream();
            byte[] first = info.bodies(4000).get(0);
            byte[] second = holders(a).bodies(4000).get(0);
            both.write(first, 0, first.length);
            both.write(second, 0, second.length);
            List<byte[]> l = new ArrayList<>();
            l.add(both.toByteArray());
            c.send(h, h.port, h.rate, l, true, true);
        }

        static Table holders(Market.Account a) {
            Table r = new Table();
            r.row().put(5, a.shHolder).put(6, 0).put(7, 1).put(20, a.id).put(21, a.name).put(22, "上海");
            r.row().put(5, a.szHolder).put(6, 0).put(7, 2).put(20, a.id).put(21, a.name).put(22, "深圳");
            return r;
        }

        static void sms(StandInServer.Conn c, PacketHeader h, Req t, Market m) throws IOException {
            String phone = c.str(t, 20);
            if (h.rate == 121) {
                c.table(h, new Table().put(20, phone).put(26, "0短信已发送").put(21, m.activationCode(phone)));
            } else {
                boolean ok = m.activationCode(phone).equals(c.str(t, 21));
                c.table(h, new Table().put(20, phone).put(26, ok ? "0验证成功" : "1验证码错误"));
            }
        }

        static Table funds(Market m, Market.Account a) {
            double value = m.positionValue(a), margin = m.margin(a), equity = m.equity(a);
            return new Table().put(1, a.id).put(20, money(a.cash - a.frozen)).put(21, money(equity)).put(22, money(a.cash - a.frozen))
                    .put(23, money(margin)).put(24, money(a.frozen)).put(25, money(a.cash - a.frozen)).put(26, money(a.cash))
                    .put(27, money(value)).put(28, money(floating(m, a))).put(46, money(equity)).put(30, "人民币")
                    .put(53, String.format("%.4f", equity == 0 ? 0 : margin / equity));
        }

        static double floating(Market m, Market.Account a) {
            double v = 0;
            for (Market.Pos p : a.positions.values()) {
                Market.Inst s = m.find(p.code);
                double now = p.qty * s.last * m.unit(s);
                v += p.dir == 1 ? p.cost - now : now - p.cost;
            }
            return v;
        }

        static Table positions(Market m, Market.Account a, boolean exercisable) {
            Table r = new Table();
            for (Market.Pos p : a.positions.values()) {
                Market.Inst s = m.find(p.code);
                if (exercisable && !(s.option && p.dir == 0)) {
                    continue;
                }
                double unit = m.unit(s);
                double avg = p.qty == 0 ? 0 : p.cost / p.qty / unit;
                double now = p.qty * s.last * unit;
                double pl = p.dir == 1 ? p.cost - now : now - p.cost;
                r.row().put(5, a.holder(s.tradeMarket())).put(7, s.tradeMarket()).put(20, s.code).put(21, s.name).put(22, s.name)
                        .put(26, p.dir).put(27, s.name).put(28, 0).put(31, String.valueOf(p.qty)).put(23, s.option ? (s.call ? "C" : "P") : "")
                        .put(34, money(pl)).put(29, p.dir == 1 ? "义务仓" : s.option ? "权利仓" : "").put(32, String.valueOf(p.qty - p.frozen))
                        .put(33, String.valueOf((int) unit)).put(36, money(p.cost)).put(40, price(avg, s.dec))
                        .put(41, price(s.last, s.dec)).put(48, price(avg, s.dec)).put(54, money(p.margin)).put(37, money(pl))
                        .put(42, money(now)).put(24, String.valueOf(p.frozen));
                if (s.option) {
                    r.put(43, price(s.strike, 3)).put(44, String.valueOf(s.expiry));
                }
            }
            return r;
        }

        static String sideText(Market.Order o, Market.Inst s) {
            if (o.exercise) {
                return "行权";
            }
            if (!s.option) {
                return o.side == 1 ? "买入" : "卖出";
            }
            return (o.side == 1 ? "买入" : "卖出") + (o.openClose == 2 ? "平仓" : "开仓");
        }

        static Table orders(Market m, Market.Account a, boolean openOnly, boolean exerciseOnly) {
            Table r = new Table();
            for (Market.Order o : a.orders) {
                if ((openOnly && !o.open()) || exerciseOnly != o.exercise) {
                    continue;
                }
                Market.Inst s = m.find(o.code);
                r.row().put(5, o.holder).put(7, s.tradeMarket()).put(20, o.code).put(21, String.valueOf(o.no)).put(22, s.name)
                        .put(23, sideText(o, s)).put(24, price(o.price, s.dec)).put(25, String.valueOf(o.qty))
                        .put(26, o.exercise ? s.name : String.valueOf(o.filled)).put(27, o.status()).put(28, String.format("%06d", o.time))
                        .put(29, String.valueOf(o.date)).put(30, String.valueOf(o.side)).put(31, String.valueOf(o.openClose))
                        .put(32, String.valueOf(o.cancelled ? o.qty - o.filled : 0)).put(33, "")
                        .put(38, price(o.filled > 0 ? o.price : 0, s.dec)).put(39, money(o.filled * o.price * m.unit(s)))
                        .put(46, money(o.frozen)).put(62, String.valueOf(o.date)).put(63, "").put(66, String.valueOf(o.date));
            }
            return r;
        }

        /** Today's open stock orders (146/7): the option layout, plus what the stock cancel list reads (8 code, 9 name, 10 no, 35, 38 quantity, 39 price, 41 status). */
        static Table stockOrders(Market m, Market.Account a) {
            Table r = new Table();
            for (Market.Order o : a.orders) {
                if (!o.open() || o.exercise) {
                    continue;
                }
                Market.Inst s = m.find(o.code);
                r.row().put(5, o.holder).put(7, s.tradeMarket()).put(20, o.code).put(21, String.valueOf(o.no)).put(22, s.name)
                        .put(23, sideText(o, s)).put(24, price(o.price, s.dec)).put(25, String.valueOf(o.qty))
                        .put(26, String.valueOf(o.filled)).put(27, o.status()).put(8, o.code).put(9, s.name)
                        .put(10, String.valueOf(o.no)).put(35, String.valueOf(o.no)).put(38, String.valueOf(o.qty))
                        .put(39, price(o.price, s.dec)).put(41, o.status());
            }
            return r;
        }

        static Table fills(Market m, Market.Account a) {
            Table r = new Table();
            int n = 0;
            for (Market.Order f : a.fills) {
                Market.Inst s = m.find(f.code);
                r.row().put(5, f.holder).put(7, s.tradeMarket()).put(20, f.code).put(21, String.valueOf(f.no)).put(22, s.name)
                        .put(23, sideText(f, s)).put(24, price(f.price, s.dec)).put(25, String.valueOf(f.qty))
                        .put(26, money(f.qty * f.price * m.unit(s))).put(27, String.format("%06d", f.time))
                        .put(28, String.valueOf(9000 + (++n))).put(29, String.valueOf(f.date)).put(30, String.valueOf(f.side))
                        .put(31, String.valueOf(f.openClose));
            }
            return r;
        }

        /** 146/212: contract information and the openable (or closable) quantity in field 27. */
        static void contract(StandInServer.Conn c, PacketHeader h, Req t, Market m, Market.Account a) throws IOException {
            Market.Inst s = c.inst(t, 20, 25, 21, 5);
            if (s == null) {
                throw new IllegalArgumentException("合约不存在");
            }
            int side = c.num(t, 21, 1), oc = c.num(t, 22, 1);
            double px = c.dbl(t, 24);
            Market.Pos held = a.positions.get(Market.key(s.code, 0));
            // buy/sell type 39 asks the lots that can be exercised: the long position not frozen.
            long max = side == 39 ? (held == null ? 0 : held.qty - held.frozen) : m.maxQuantity(a, s, side == 2 ? 2 : 1, oc == 2 ? 2 : 1, px);
            Table r = new Table().put(20, s.code).put(21, s.name).put(27, String.valueOf(max)).put(7, s.tradeMarket())
                    .put(5, a.holder(s.tradeMarket())).put(24, price(s.last, s.dec))
                    .put(25, price(Quotes.limit(m, s, true), s.dec)).put(26, price(Quotes.limit(m, s, false), s.dec));
            if (s.option) {
                r.put(22, price(s.strike, 3)).put(23, String.valueOf(m.multiplier)).put(28, money(m.marginPerLot(s, s.last)))
                        .put(29, s.under.code).put(30, s.call ? "C" : "P").put(41, String.valueOf(s.expiry))
                        .put(42, String.valueOf(m.daysToExpiry(s, 0)));
            }
            c.table(h, r);
        }

        /** 146/213: option order (side 1 buy, 2 sell; 24 = 1 open, 2 close; 25 price; 28 quantity; side 39 = exercise). */
        static void order(StandInServer.Conn c, PacketHeader h, Req t, Market m, Market.Account a) throws IOException {
            Market.Inst s = c.inst(t, 20, 21, 8);
            if (s == null) {
                throw new IllegalArgumentException("合约不存在");
            }
            int side = c.num(t, 21, 1);
            int qty = c.num(t, 28, 0);
            Market.Order o;
            if (side == 39 || side == 3) {
                o = m.exercise(a, qty, s.code);
            } else {
                o = m.place(a, s.code, side, c.num(t, 24, 1), c.dbl(t, 25), qty);
            }
            c.table(h, new Table().put(29, String.valueOf(o.no)).put(20, s.code).put(27, o.status()));
        }

        /** Stock 146/26: subtype 6 field 1 asks the max quantity, else places an order (field 33 / 20 / 23). */
        static void stockOrder(StandInServer.Conn c, PacketHeader h, Req t, Market m, Market.Account a) throws IOException {
            Market.Inst s = c.inst(t, 8, 21, 22);
            if (s == null) {
                throw new IllegalArgumentException("证券代码不存在");
            }
            int op = c.num(t, 6, 0);
            int side = c.num(t, 21, 1) == 2 ? 2 : 1;
            double px = c.dbl(t, 20);
            if (op == 1) {
                long max = m.maxQuantity(a, s, side, 0, px);
                c.table(h, new Table().put(23, String.valueOf(max)).put(20, s.code));
                return;
            }
            Market.Order o = m.place(a, s.code, side, 0, px, c.num(t, 33, c.num(t, 23, 0)));
            c.table(h, new Table().put(23, String.valueOf(o.no)).put(20, s.code));
        }

        static int num(String v) {
            return v.isEmpty() ? 0 : Integer.parseInt(v);
        }

        /** New-protocol (16/x, 17/2) table requests, answered as new-protocol tables (total rows in the header). */
        static void newProtocol(StandInServer.Conn c, PacketHeader h, Req t, Market m) throws IOException {
            Market.Account a = c.acct(t);
            Table r = new Table();
            // 17/x rates are switched on as negatives, beside the 16/x ones
            switch (h.port == 17 ? -h.rate : h.rate) {
                case 2: {
                    // a combined-exercise leg (736 contract): its exercisable long lots
                    Market.Pos p = a.positions.get(Market.key(c.str(t, 736), 0));
                    r.put(187, p == null ? 0 : p.qty - p.frozen);
                    break;
                }
                case -2:
                    // combined exercise of two long legs (2092, 2093), 360 lots each
                    r.put(193, String.valueOf(m.exercise(a, c.num(t, 360, 0), c.str(t, 2092), c.str(t, 2093)).no));
                    break;
                case 3:
                    // exercise orders, new-protocol keys (the combined-exercise cancel tab)
                    for (Market.Order o : a.orders) {
                        if (o.exercise) {
                            Market.Inst s = m.find(o.code);
                            r.row().put(193, String.valueOf(o.no)).put(736, o.code).put(737, s.name).put(190, o.holder)
                                    .put(22, s.tradeMarket()).put(360, String.valueOf(o.qty)).put(185, price(o.price, 3))
                                    .put(183, s.under.code).put(242, o.status());
                        }
                    }
                    break;
                case 4:
                    r.put(193, String.valueOf(m.cancel(a, c.num(t, 193, -1)).no));
                    break;
                case 1: {
                    Market.Inst s = c.inst(t, 737, 736);
                    if (s == null) {
                        throw new IllegalArgumentException("合约不存在");
                    }
                    Market.Inst u = s.option ? s.under : s;
                    r.put(736, s.code).put(183, u.code).put(184, u.name).put(1714, money(s.option ? m.marginPerLot(s, s.last) : 0))
                            .put(22, s.tradeMarket()).put(148, a.id);
                    break;
                }
                case 8:
                    for (Market.Pos p : a.positions.values()) {
                        Market.Inst s = m.find(p.code);
                        if (!s.option) {
                            continue;
                        }
                        double avg = p.qty == 0 ? 0 : p.cost / p.qty / m.unit(s);
                        long avail = p.qty - p.frozen;
                        r.row().put(22, s.tradeMarket()).put(190, a.holder(s.tradeMarket())).put(737, s.name).put(736, s.code)
                                .put(1752, s.code).put(212, String.valueOf(p.qty)).put(198, String.valueOf(avail))
                                .put(1753, price(avg, s.dec)).put(1754, price(avg, s.dec)).put(1704, s.call ? "C" : "P").put(1751, 0)
                                .put(287, money(p.cost)).put(264, String.valueOf(p.frozen)).put(285, String.valueOf(avail))
                                .put(1755, money(p.margin)).put(192, price(s.last, s.dec)).put(288, String.valueOf(p.qty - p.yesterday))
                                .put(1032, p.dir).put(263, String.valueOf(p.qty)).put(2091, "");
                    }
                    break;
                case 115: {
                    for (Market.Pos p : a.positions.values()) {
                        Market.Inst s = m.find(p.code);
                        if (!s.option) {
                            continue;
                        }
                        r.row().put(22, s.tradeMarket()).put(24, s.code).put(397, s.name).put(1767, "")
                                .put(1770, String.valueOf(p.dir)).put(1743, (int) p.qty).put(1744, (int) (p.qty - p.frozen))
                                .put(1737, s.under.code).put(1738, price(s.strike, 3)).put(1739, String.valueOf(s.expiry))
                                .put(1740, s.call ? "C" : "P").put(1741, money(p.margin)).put(1742, price(s.last, s.dec))
                                .put(190, a.holder(s.tradeMarket())).put(148, a.id);
                    }
                    break;
                }
                case 113: {
                    String[] legs = {c.str(t, 1769), c.str(t, 1770), c.str(t, 1771), c.str(t, 1700)};
                    int no = m.combine(a, c.num(t, 219, 0), c.str(t, 1768), c.str(t, 1767), legs, c.num(t, 360, 0), c.num(t, 22, 1));
                    r.put(193, String.valueOf(no)).put(1767, c.str(t, 1767)).put(148, a.id);
                    break;
                }
                case 114: {
                    int mkt = c.num(t, 22, 0);
                    String strategy = c.str(t, 1767);
                    for (String[] x : a.combos) {
                        if ((mkt == 0 || String.valueOf(mkt).equals(x[7])) && (strategy.isEmpty() || strategy.equals(x[1]))) {
                            Market.Inst l1 = m.find(x[2]), l2 = m.find(x[4]);
                            r.row().put(397, a.holder(Integer.parseInt(x[7]))).put(22, Integer.parseInt(x[7])).put(1767, x[1])
                                    .put(1768, x[0]).put(1769, x[2]).put(1770, num(x[3])).put(1727, l1 == null ? "" : l1.name)
                                    .put(1771, x[4]).put(1700, num(x[5])).put(1732, l2 == null ? "" : l2.name).put(212, x[6]);
                        }
                    }
                    break;
                }
                default:
                    c.error(h, "不支持的请求 " + h.port + "/" + h.rate);
                    return;
            }
            if (r.rows.isEmpty()) {
                r.columns(22, 736, 1767);
            }
            r.version = r.rows.size();
            c.table(h, r);
        }
    }
}

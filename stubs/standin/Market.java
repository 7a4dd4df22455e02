package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the exchange and broker data behind the certify, quote and trade servers: the
 * instruments and prices of market.txt, option contracts and prices derived from them (intrinsic
 * plus time value), K-line and time-share rows derived by a seeded walk from the previous close to
 * the last price, and the accounts with their funds, orders, trades and positions, kept in memory.
 */
public class Market {

    /** One instrument: an underlying fund, a stock or an option contract. */
    public static class Inst {
        public String code, name;
        public int market, dec;
        public double pre, last, vol;
        public boolean option, call, underlying;
        public Inst under;
        public double strike, step;
        public int expiry, side, codeBase;
        public final List<Inst> chain = new ArrayList<>();

        /** Exchange of the trade side: 1 Shanghai, 2 Shenzhen. */
        public int tradeMarket() {
            return market == 2 || market == 19 ? 2 : 1;
        }
    }

    public static class Account {
        public String kind, id, password, name, phone, shHolder, szHolder, token;
        public double cash, frozen, bank;
        public final List<Order> orders = new ArrayList<>();
        public final List<Order> fills = new ArrayList<>();
        public final List<String[]> transfers = new ArrayList<>();
        public final LinkedHashMap<String, Pos> positions = new LinkedHashMap<>();
        public final Map<String, Long> locked = new HashMap<>();
        /** Combination holdings: id, strategy, leg 1 code, leg 1 side, leg 2 code, leg 2 side, quantity, market. */
        public final List<String[]> combos = new ArrayList<>();
        public int autoExercise;
        /** Auto-exercise settings (231): underlying, contract, market, holder, strategy value, action, quantity, strategy type, setting way. */
        public final List<String[]> autoSettings = new ArrayList<>();

        public String holder(int tradeMarket) {
            return tradeMarket == 2 ? szHolder : shHolder;
        }
    }

    public static class Order {
        public int no, side, openClose, qty, filled, date, time;
        public double price, frozen;
        public String code, holder, kind = "order";
        public boolean cancelled, exercise;

        public boolean open() {
            return !cancelled && filled < qty;
        }

        /** Status text as a broker shows it. */
        public String status() {
            return cancelled ? (filled > 0 ? "部撤" : "已撤") : filled >= qty ? "已成" : filled > 0 ? "部成" : "已报";
        }
    }

    /** dir 0 = long (right, or stock shares), 1 = short (obligation). */
    public static class Pos {
        public String code;
        public int dir;
        public long qty, frozen, yesterday;
        public double cost, margin;
    }

    public final Map<String, Inst> byCode = new LinkedHashMap<>();
    public final List<Inst> underlyings = new ArrayList<>();
    public final List<Inst> stocks = new ArrayList<>();
    public final List<Inst> options = new ArrayList<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Integer> expiries = new ArrayList<>();
    public int multiplier = 10000, optionDecimals = 4, activationDigits = 6, historyDays = 720;
    public final LocalDate today;
    /** The time of day today's time-share runs to: the clock's unless a test sets it. */
    public LocalTime clock;
    private int expiryCount = 4;
    private int nextOrderNo = 1001;
    private final Map<String, double[]> closeCache = new HashMap<>();

    public Market(LocalDate date) {
        LocalDate d = date;
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
            d = d.minusDays(1);
        }
        today = d;
    }

    /** Loads market.txt: from -Dstandin.data, else stubs/standin/market.txt, else the class path. */
    public static Market load() throws IOException {
        Market m = new Market(LocalDate.now());
        String path = System.getProperty("standin.data", "stubs/standin/market.txt");
        File f = new File(path);
        try (InputStream in = f.isFile() ? new FileInputStream(f) : Market.class.getResourceAsStream("market.txt")) {
            if (in == null) {
                throw new IOException("market data not found: " + f.getAbsolutePath());
            }
            m.read(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }
        return m;
    }

    void read(BufferedReader r) throws IOException {
        String line;
        while ((line = r.readLine()) != null) {
            int hash = line.indexOf('#');
            String[] t = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
            if (t[0].isEmpty()) {
                continue;
            }
            switch (t[0]) {
                case "underlying":
                case "stock":
                case "future": {
                    Inst s = new Inst();
                    s.code = t[1];
                    s.market = Integer.parseInt(t[2]);
                    s.name = t[3];
                    s.dec = Integer.parseInt(t[4]);
                    s.pre = Double.parseDouble(t[5]);
                    s.last = Double.parseDouble(t[6]);
                    s.vol = Double.parseDouble(t[7]);
                    if (t[0].equals("underlying")) {
                        s.underlying = true;
                        s.step = Double.parseDouble(t[8]);
                        s.side = Integer.parseInt(t[9]);
                        s.codeBase = Integer.parseInt(t[10]);
                        underlyings.add(s);
                    } else {
                        stocks.add(s);
                    }
                    byCode.put(s.code, s);
                    break;
                }
                case "expiries":
                    expiryCount = Integer.parseInt(t[1]);
                    break;
                case "multiplier":
                    multiplier = Integer.parseInt(t[1]);
                    break;
                case "option_decimals":
                    optionDecimals = Integer.parseInt(t[1]);
                    break;
                case "activation_digits":
                    activationDigits = Integer.parseInt(t[1]);
                    break;
                case "history_days":
                    historyDays = Integer.parseInt(t[1]);
                    break;
                case "account": {
                    Account a = new Account();
                    a.kind = t[1];
                    a.id = t[2];
                    a.password = t[3];
                    a.cash = Double.parseDouble(t[4]);
                    a.name = t[5];
                    a.phone = t[6];
                    a.shHolder = t[7];
                    a.szHolder = t[8];
                    a.bank = Double.parseDouble(t[9]);
                    a.token = Integer.toHexString((a.id + a.password).hashCode());
                    accounts.put(a.id, a);
                    break;
                }
                case "position":
                    held.add(t);
                    break;
                default:
                    break;
            }
        }
        buildOptions();
        for (String[] t : held) {
            hold(accounts.get(t[1]), find(t[2]), Integer.parseInt(t[3]), Long.parseLong(t[4]), Double.parseDouble(t[5]));
        }
    }

    private final List<String[]> held = new ArrayList<>();

    /** A position held since before today (a position line of market.txt); a short one carries its margin. */
    void hold(Account a, Inst s, int dir, long qty, double avg) {
        Pos p = new Pos();
        p.code = s.code;
        p.dir = dir;
        p.qty = qty;
        p.yesterday = qty;
        p.cost = avg * qty * unit(s);
        if (dir == 1) {
            p.margin = marginPerLot(s, s.pre) * qty;
            a.cash -= p.margin;
        }
        a.positions.put(key(s.code, dir), p);
    }

    // ---------------------------------------------------------------- option contracts

    static LocalDate fourthWednesday(LocalDate month) {
        return month.withDayOfMonth(1).with(TemporalAdjusters.dayOfWeekInMonth(4, DayOfWeek.WEDNESDAY));
    }

    static int ymd(LocalDate d) {
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    static LocalDate date(int ymd) {
        return LocalDate.of(ymd / 10000, ymd / 100 % 100, ymd % 100);
    }

    private void buildOptions() {
        LocalDate m = today.withDayOfMonth(1);
        if (today.isAfter(fourthWednesday(m))) {
            m = m.plusMonths(1);
        }
        expiries.add(ymd(fourthWednesday(m)));
        expiries.add(ymd(fourthWednesday(m.plusMonths(1))));
        LocalDate q = m.plusMonths(2);
        while (expiries.size() < expiryCount) {
            if (q.getMonthValue() % 3 == 0) {
                expiries.add(ymd(fourthWednesday(q)));
            }
            q = q.plusMonths(1);
        }
        for (Inst u : underlyings) {
            int seq = 0;
            double center = Math.round(u.pre / u.step) * u.step;
            for (int e : expiries) {
                for (int k = -u.side; k <= u.side; k++) {
                    double strike = Math.round((center + k * u.step) * 1000) / 1000.0;
                    for (int cp = 0; cp < 2; cp++) {
                        Inst o = new Inst();
                        o.option = true;
                        o.under = u;
                        o.call = cp == 0;
                        o.strike = strike;
                        o.expiry = e;
                        o.market = u.market == 2 ? 19 : 18;
                        o.dec = optionDecimals;
                        o.vol = u.vol;
                        o.code = String.valueOf(u.codeBase + (++seq));
                        o.name = u.name + (o.call ? "购" : "沽") + (e / 100 % 100) + "月" + Math.round(strike * 1000);
                        o.pre = round(optionPrice(o, u.pre, 1), o.dec);
                        o.last = round(optionPrice(o, u.last, 0), o.dec);
                        u.chain.add(o);
                        options.add(o);
                        byCode.put(o.code, o);
                    }
                }
            }
        }
    }

    /** Calendar days from the trading day daysBack before today to expiry. */
    public int daysToExpiry(Inst o, int daysBack) {
        return (int) ChronoUnit.DAYS.between(tradingDay(daysBack), date(o.expiry));
    }

    /** Option value: intrinsic value plus a Black-Scholes time value (rate 0). */
    public double optionPrice(Inst o, double s, int daysBack) {
        double t = Math.max(daysToExpiry(o, daysBack), 0) / 365.0;
        double intrinsic = Math.max(o.call ? s - o.strike : o.strike - s, 0);
        if (t <= 0) {
            return Math.max(intrinsic, 0.0001);
        }
        double sd = o.vol * Math.sqrt(t);
        double d1 = d1(o, s, sd);
        double d2 = d1 - sd;
        double callV = s * cdf(d1) - o.strike * cdf(d2);
        double v = o.call ? callV : callV - s + o.strike;
        return Math.max(Math.max(v, intrinsic), 0.0001);
    }

    /**
     * Delta, Gamma, Vega (per 1% vol), Theta (per calendar day) and Rho (per 1% rate) of optionPrice's
     * model at the underlying's last price; an expired option keeps only its Delta.
     */
    public double[] greeks(Inst o) {
        double s = o.under.last, t = Math.max(daysToExpiry(o, 0), 0) / 365.0;
        if (t <= 0) {
            double itm = o.call ? (s > o.strike ? 1 : 0) : (s < o.strike ? -1 : 0);
            return new double[] {itm, 0, 0, 0, 0};
        }
        double sd = o.vol * Math.sqrt(t);
        double d1 = d1(o, s, sd);
        double n1 = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
        double rho = o.strike * t * (o.call ? cdf(d1 - sd) : cdf(d1 - sd) - 1) / 100;
        return new double[] {o.call ? cdf(d1) : cdf(d1) - 1, n1 / (s * sd), s * n1 * Math.sqrt(t) / 100,
                -s * n1 * o.vol / (2 * Math.sqrt(t)) / 365, rho};
    }

    /** Black-Scholes d1 at rate 0, for underlying price s and sd = vol × √(years to expiry). */
    static double d1(Inst o, double s, double sd) {
        return (Math.log(s / o.strike) + sd * sd / 2) / sd;
    }

    static double cdf(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double y = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        double p = 1 - Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * y;
        return x >= 0 ? p : 1 - p;
    }

    public static double round(double v, int dec) {
        double f = Math.pow(10, dec);
        return Math.round(v * f) / f;
    }

    /** Price as the quote link sends it: an integer scaled by 10^decimals. */
    public static int scaled(double v, int dec) {
        return (int) Math.round(v * Math.pow(10, dec));
    }

    public Inst find(String code) {
        return code == null ? null : byCode.get(code.trim());
    }

    public List<Inst> all() {
        return new ArrayList<>(byCode.values());
    }

    // ---------------------------------------------------------------- derived history

    /** The trading day daysBack trading days before today (weekends skipped). */
    public LocalDate tradingDay(int daysBack) {
        LocalDate d = today;
        for (int i = 0; i < daysBack; i++) {
            d = d.minusDays(1);
            while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
                d = d.minusDays(1);
            }
        }
        return d;
    }

    private Random rnd(String code, long salt) {
        return new Random(code.hashCode() * 1000003L + salt * 7919L + ymd(today));
    }

    /** Close of a stock or underlying daysBack days ago: 0 = last, 1 = previous close, then a seeded walk. */
    public synchronized double close(Inst s, int daysBack) {
        if (s.option) {
            if (daysToExpiry(s, daysBack) > 400) {
                return 0;
            }
            return daysBack == 0 ? s.last : daysBack == 1 ? s.pre
                    : round(optionPrice(s, close(s.under, daysBack), daysBack), s.dec);
        }
        double[] c = closeCache.get(s.code);
        if (c == null) {
            c = new double[historyDays + 2];
            c[0] = s.last;
            c[1] = s.pre;
            Random r = rnd(s.code, 1);
            double sd = s.vol / Math.sqrt(250);
            for (int i = 2; i < c.length; i++) {
                c[i] = round(c[i - 1] * Math.exp(-sd * r.nextGaussian()), s.dec);
            }
            closeCache.put(s.code, c);
        }
        return c[Math.min(daysBack, c.length - 1)];
    }

    public static final int MINUTES = 241;

    /** Minute of day of time-share point i (9:30 .. 11:30, 13:01 .. 15:00). */
    public static int minuteOfDay(int i) {
        return i <= 120 ? 570 + i : 780 + (i - 120);
    }

    /** How many time-share points of today have happened (all after the close, 1 before the open). */
    public int pointsToday() {
        if (!today.equals(LocalDate.now())) {
            return MINUTES;
        }
        LocalTime t = clock != null ? clock : LocalTime.now();
        int now = t.getHour() * 60 + t.getMinute();
        int n = 1;
        while (n < MINUTES && minuteOfDay(n) <= now) {
            n++;
        }
        return now >= 900 ? MINUTES : n;
    }

    /** 241 minute prices of a day: a seeded Brownian bridge from that day's previous close to its close. */
    public double[] intraday(Inst s, int daysBack) {
        if (s.option) {
            double[] u = intraday(s.under, daysBack);
            double[] p = new double[MINUTES];
            for (int i = 0; i < MINUTES; i++) {
                p[i] = round(optionPrice(s, u[i], daysBack), s.dec);
            }
            p[MINUTES - 1] = close(s, daysBack);
            return p;
        }
        double from = close(s, daysBack + 1), to = close(s, daysBack);
        Random r = rnd(s.code, 100 + daysBack);
        double[] w = new double[MINUTES];
        for (int i = 1; i < MINUTES; i++) {
            w[i] = w[i - 1] + r.nextGaussian();
        }
        double amp = from * s.vol / Math.sqrt(250) / Math.sqrt(MINUTES) * 0.8;
        double[] p = new double[MINUTES];
        for (int i = 0; i < MINUTES; i++) {
            double f = i / (double) (MINUTES - 1);
            p[i] = round(from + (to - from) * f + amp * (w[i] - f * w[MINUTES - 1]), s.dec);
        }
        // The day opens one small step away from the previous close.
        p[0] = round(from * (1 + (r.nextDouble() - 0.5) * s.vol / 50), s.dec);
        p[MINUTES - 1] = to;
        return p;
    }

    /** Volume of each minute of a day (lots or shares), seeded. */
    public long[] minuteVolumes(Inst s, int daysBack) {
        Random r = rnd(s.code, 5000 + daysBack);
        long base = s.option ? 40 : s.underlying ? 200000 : 50000;
        long[] v = new long[MINUTES];
        for (int i = 0; i < MINUTES; i++) {
            double shape = 1.5 - Math.sin(Math.PI * i / (MINUTES - 1));
            v[i] = (long) (base * shape * (0.5 + r.nextDouble()));
        }
        return v;
    }

    public int unit(Inst s) {
        return s.option ? multiplier : 1;
    }

    /** Open interest of an option at the end of a day, in contracts: a seeded level and trend, and a seeded move each day. */
    public long openInterest(Inst s, int daysBack) {
        if (!s.option) {
            return 0;
        }
        Random r = rnd(s.code, 9000);
        return Math.max(0, 2000 + r.nextInt(5000) - daysBack * (r.nextInt(60) - 10) / 2 + rnd(s.code, 90000 + daysBack).nextInt(80));
    }

    private final Map<String, double[]> snapCache = new HashMap<>();

    /** Today's snapshot: open, high, low, volume, amount up to now (cached per minute). */
    public synchronized double[] snapshot(Inst s) {
        String k = s.code + "/" + pointsToday();
        double[] cached = snapCache.get(k);
        if (cached == null) {
            cached = computeSnapshot(s);
            snapCache.put(k, cached);
        }
        return cached;
    }

    private double[] computeSnapshot(Inst s) {
        double[] p = intraday(s, 0);
        long[] v = minuteVolumes(s, 0);
        int n = pointsToday();
        double hi = p[0], lo = p[0], amount = 0;
        long vol = 0;
        for (int i = 0; i < n; i++) {
            hi = Math.max(hi, p[i]);
            lo = Math.min(lo, p[i]);
            vol += v[i];
            amount += v[i] * p[i] * unit(s);
        }
        hi = Math.max(hi, s.last);
        lo = Math.min(lo, s.last);
        return new double[] {p[0], hi, lo, vol, amount};
    }

    // ---------------------------------------------------------------- trading

    public Account account(String id) {
        return id == null ? null : accounts.get(id.trim());
    }

    /** The SMS activation code the stand-in accepts for a phone number. */
    public String activationCode(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        String tail = digits.length() > activationDigits ? digits.substring(digits.length() - activationDigits) : digits;
        return new StringBuilder(tail).reverse().toString();
    }

    public double marginPerLot(Inst o, double price) {
        double s = o.under.last;
        double otm = Math.max(o.call ? o.strike - s : s - o.strike, 0);
        double m = o.call ? price + Math.max(0.12 * s - otm, 0.07 * s) : Math.min(price + Math.max(0.12 * s - otm, 0.07 * o.strike), o.strike);
        return round(m * multiplier, 2);
    }

    /** Available quantity: for a buy-open the lots the cash covers, for a close the position not frozen. */
    public long maxQuantity(Account a, Inst s, int side, int openClose, double price) {
        if (s == null) {
            return 0;
        }
        if (price <= 0) {
            price = s.last;
        }
        if (!s.option) {
            if (side == 1) {
                return (long) ((a.cash - a.frozen) / price / 100) * 100;
            }
            Pos p = a.positions.get(key(s.code, 0));
            return p == null ? 0 : p.qty - p.frozen;
        }
        if (openClose == 2) {
            Pos p = a.positions.get(key(s.code, side == 1 ? 1 : 0));
            return p == null ? 0 : p.qty - p.frozen;
        }
        double per = side == 1 ? price * multiplier : marginPerLot(s, price);
        return per <= 0 ? 0 : (long) ((a.cash - a.frozen) / per);
    }

    static String key(String code, int dir) {
        return code + "/" + dir;
    }

    /**
     * Places an order. side 1 buy, 2 sell; openClose 1 open, 2 close (stocks: 0). A marketable order
     * (buy at or above the stand-in's price, sell at or below) fills at once at its limit price;
     * any other stays open with its cash or position frozen.
     */
    public synchronized Order place(Account a, String code, int side, int openClose, double price, int qty) {
        Inst s = find(code);
        if (s == null) {
            throw new IllegalArgumentException("证券代码不存在");
        }
        if (qty <= 0) {
            throw new IllegalArgumentException("委托数量错误");
        }
        if (price <= 0) {
            price = s.last;
        }
        if (side != 1 && side != 2) {
            throw new IllegalArgumentException("买卖类别错误");
        }
        if (!s.option) {
            openClose = side == 1 ? 1 : 2;
        }
        if (qty > maxQuantity(a, s, side, openClose, price)) {
            throw new IllegalArgumentException(openClose == 2 ? "可用持仓不足" : "可用资金不足");
        }
        Order o = new Order();
        o.no = nextOrderNo++;
        o.code = s.code;
        o.side = side;
        o.openClose = openClose;
        o.price = round(price, s.dec);
        o.qty = qty;
        o.holder = a.holder(s.tradeMarket());
        o.date = ymd(LocalDate.now());
        o.time = hms();
        a.orders.add(o);
        int dir = s.option && (side == 1) == (openClose == 2) ? 1 : 0;
        if (openClose == 2) {
            a.positions.get(key(s.code, dir)).frozen += qty;
        } else {
            o.frozen = side == 1 ? price * qty * unit(s) : marginPerLot(s, price) * qty;
            a.frozen += o.frozen;
        }
        if (side == 1 ? price >= s.last : price <= s.last) {
            fill(a, o, dir);
        }
        return o;
    }

    static int hms() {
        LocalTime t = LocalTime.now();
        return t.getHour() * 10000 + t.getMinute() * 100 + t.getSecond();
    }

    private void fill(Account a, Order o, int dir) {
        Inst s = find(o.code);
        int q = o.qty - o.filled;
        double value = o.price * q * unit(s);
        String k = key(o.code, dir);
        Pos p = a.positions.get(k);
        if (o.openClose == 2) {
            p.frozen -= q;
            p.qty -= q;
            double costPart = p.qty + q == 0 ? 0 : p.cost * q / (p.qty + q);
            p.cost -= costPart;
            if (dir == 1) {
                double m = p.margin * q / (p.qty + q);
                p.margin -= m;
                a.cash += m - value;
            } else {
                a.cash += value;
            }
            if (p.qty == 0) {
                a.positions.remove(k);
            }
        } else {
            a.frozen -= o.frozen;
            if (p == null) {
                p = new Pos();
                p.code = o.code;
                p.dir = dir;
                a.positions.put(k, p);
            }
            p.qty += q;
            p.cost += value;
            if (dir == 1) {
                double m = marginPerLot(s, o.price) * q;
                p.margin += m;
                a.cash += value - m;
            } else {
                a.cash -= value;
            }
        }
        o.frozen = 0;
        o.filled = o.qty;
        Order f = new Order();
        f.no = o.no;
        f.code = o.code;
        f.side = o.side;
        f.openClose = o.openClose;
        f.price = o.price;
        f.qty = q;
        f.filled = q;
        f.holder = o.holder;
        f.date = o.date;
        f.time = hms();
        a.fills.add(f);
    }

    /** Cancels an open order (both legs of a combined exercise share its number), releasing what it froze. */
    public synchronized Order cancel(Account a, int no) {
        Order found = null;
        for (Order o : a.orders) {
            if (o.no == no) {
                if (!o.open()) {
                    throw new IllegalArgumentException("委托已成交或已撤销,不能撤单");
                }
                Inst s = find(o.code);
                if (o.openClose == 2 || o.exercise) {
                    // an exercise froze long lots; a closing buy froze short ones
                    int dir = s.option && o.side == 1 && !o.exercise ? 1 : 0;
                    Pos p = a.positions.get(key(o.code, dir));
                    if (p != null) {
                        p.frozen -= o.qty - o.filled;
                    }
                } else {
                    a.frozen -= o.frozen;
                    o.frozen = 0;
                }
                o.cancelled = true;
                found = o;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("委托不存在");
        }
        return found;
    }

    /**
     * Exercises long option lots: a call pays the strike for the underlying, a put receives it. Several codes
     * (a combined exercise) are booked under one order number, all or none; returns the first code's order.
     */
    public synchronized Order exercise(Account a, int qty, String... codes) {
        double pay = 0;
        for (String code : codes) {
            Inst s = find(code);
            Pos p = s == null ? null : a.positions.get(key(code, 0));
            if (p == null || p.qty - p.frozen < qty || qty <= 0) {
                throw new IllegalArgumentException("可行权数量不足");
            }
            pay += s.call ? s.strike * multiplier * qty : 0;
        }
        if (pay > 0 && a.cash - a.frozen < pay) {
            throw new IllegalArgumentException("可用资金不足");
        }
        int no = nextOrderNo++;
        Order first = null;
        for (String code : codes) {
            Inst s = find(code);
            Order o = new Order();
            o.no = no;
            o.code = code;
            o.kind = "exercise";
            o.exercise = true;
            o.side = 1;
            o.qty = qty;
            o.price = s.strike;
            o.holder = a.holder(s.tradeMarket());
            o.date = ymd(LocalDate.now());
            o.time = hms();
            a.positions.get(key(code, 0)).frozen += qty;
            a.orders.add(o);
            first = first == null ? o : first;
        }
        return first;
    }

    /** Moves money between bank and account; toAccount false moves it back to the bank. */
    public synchronized void transfer(Account a, boolean toAccount, double amount) {
        if (amount <= 0) {
            throw new IllegalArgumentException("转账金额错误");
        }
        if (toAccount ? a.bank < amount : a.cash - a.frozen < amount) {
            throw new IllegalArgumentException(toAccount ? "银行余额不足" : "可取资金不足");
        }
        a.bank += toAccount ? -amount : amount;
        a.cash += toAccount ? amount : -amount;
        a.transfers.add(new String[] {String.valueOf(ymd(LocalDate.now())), String.valueOf(hms()),
                toAccount ? "银行转证券" : "证券转银行", String.format("%.2f", amount), "成功"});
    }

    /** Combines (type other than 46) or splits (46, by combination id) a combination; returns the request number. */
    public synchronized int combine(Account a, int type, String id, String strategy, String[] legs, int qty, int market) {
        if (qty <= 0) {
            throw new IllegalArgumentException("数量错误");
        }
        for (String[] c : a.combos) {
            if (type == 46 && c[0].equals(id)) {
                int left = Integer.parseInt(c[6]) - qty;
                if (left < 0) {
                    throw new IllegalArgumentException("组合数量不足");
                }
                c[6] = String.valueOf(left);
                if (left == 0) {
                    a.combos.remove(c);
                }
                return nextOrderNo++;
            }
        }
        if (type == 46) {
            throw new IllegalArgumentException("组合不存在");
        }
        int no = nextOrderNo++;
        a.combos.add(new String[] {"Z" + no, strategy, legs[0], legs[1], legs[2], legs[3], String.valueOf(qty), String.valueOf(market)});
        return no;
    }

    /** Locks (or unlocks) underlying shares for covered calls. */
    public synchronized int lock(Account a, String code, boolean lock, long qty) {
        long cur = a.locked.getOrDefault(code, 0L);
        Pos p = a.positions.get(key(code, 0));
        if (qty <= 0 || (!lock && cur < qty) || (lock && (p == null ? 0 : p.qty) - cur < qty)) {
            throw new IllegalArgumentException("数量错误");
        }
        a.locked.put(code, lock ? cur + qty : cur - qty);
        return nextOrderNo++;
    }

    /** Market value of the positions (long minus short). */
    public double positionValue(Account a) {
        double v = 0;
        for (Pos p : a.positions.values()) {
            Inst s = find(p.code);
            v += (p.dir == 1 ? -1 : 1) * p.qty * s.last * unit(s);
        }
        return v;
    }

    /** Total assets: cash, the margin held and the positions' market value. */
    public double equity(Account a) {
        return a.cash + margin(a) + positionValue(a);
    }

    public double margin(Account a) {
        double m = 0;
        for (Pos p : a.positions.values()) {
            m += p.margin;
        }
        return m;
    }
}

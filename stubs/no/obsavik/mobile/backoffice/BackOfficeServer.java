// Stand-in for the POS back office (the REST and WebSocket server that the app's
// network/service interfaces talk to), which cannot be had here: a small working server on
// 127.0.0.1 with an in-memory store seeded from stubs/no/obsavik/mobile/backoffice/seed.json. Its licence check (the
// tenant lookup that onboarding calls) always refuses.
// Start: java -cp "$(cat target/classpath.txt):target/classes" no.obsavik.mobile.backoffice.BackOfficeServer [port] [seed file]
package no.obsavik.mobile.backoffice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import no.obsavik.mobile.pos.auth.AuthenticationAccountRequest;
import no.obsavik.mobile.pos.auth.AuthenticationSecurityCodeRequest;
import no.obsavik.mobile.pos.auth.AuthenticationUsernamePasswordRequest;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.Area;
import no.obsavik.mobile.pos.data.AreaPlanItem;
import no.obsavik.mobile.pos.data.BundleComponent;
import no.obsavik.mobile.pos.data.CashLog;
import no.obsavik.mobile.pos.data.CustomPaymentType;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.CustomerNote;
import no.obsavik.mobile.pos.data.CustomerReminder;
import no.obsavik.mobile.pos.data.CustomerResponse;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Loan;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.OrderLock;
import no.obsavik.mobile.pos.data.OrderPaymentResponse;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.data.OrderResponse;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PosEventDTO;
import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.data.Reconciliation;
import no.obsavik.mobile.pos.data.Serving;
import no.obsavik.mobile.pos.data.Table;
import no.obsavik.mobile.pos.data.TableType;
import no.obsavik.mobile.pos.data.Turnover;
import no.obsavik.mobile.pos.data.VersionInfo;
import no.obsavik.mobile.pos.data.cashcount.CashVoucher;
import no.obsavik.mobile.pos.data.cashcount.Cashcount;
import no.obsavik.mobile.pos.data.cashcount.CashcountPaymentType;
import no.obsavik.mobile.pos.data.cashcount.CashcountReference;
import no.obsavik.mobile.pos.data.cashcount.CashcountType;
import no.obsavik.mobile.pos.data.cashcount.CashcountVat;
import no.obsavik.mobile.pos.data.shift.EndOfShift;
import no.obsavik.mobile.pos.json.Json;

public class BackOfficeServer extends HttpCore {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_SEED = "stubs/no/obsavik/mobile/backoffice/seed.json";

    /**
     * The seed file's shape; everything the server holds starts from it.
     */
    static class Seed {
        Map<String, String> settings = new LinkedHashMap<>();
        List<Account> accounts = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        Map<String, List<BundleComponent>> bundles = new LinkedHashMap<>();
        List<Customer> customers = new ArrayList<>();
        List<CustomPaymentType> paymentTypes = new ArrayList<>();
        List<QuickLaunchMenuBase> menus = new ArrayList<>();
        List<QuickLaunchMenuGrid> grids = new ArrayList<>();
        List<Serving> servings = new ArrayList<>();
        List<Area> areas = new ArrayList<>();
        List<TableType> tableTypes = new ArrayList<>();
        List<Prepaid> prepaids = new ArrayList<>();
        List<Order> webshopOrders = new ArrayList<>();
        Map<String, List<String>> rooms = new LinkedHashMap<>();
        Map<String, JsonObject> sumupTransactions = new LinkedHashMap<>();
        VersionInfo version;
        List<String> smsTemplates = new ArrayList<>();
        long smsBalance;
        double defaultReserve;
    }

    private interface Route {
        Response handle(Request request, Matcher path) throws Exception;
    }

    private static class Entry {
        final String method;
        final Pattern pattern;
        final Route route;

        Entry(String method, String path, Route route) {
            this.method = method;
            this.pattern = Pattern.compile(path.replaceAll("\\{[a-zA-Z]+\\}", "([^/]+)"));
            this.route = route;
        }
    }

    private final Seed seed;
    private final List<Entry> routes = new ArrayList<>();
    private final Map<String, Account> sessions = new LinkedHashMap<>();
    private final Map<String, Order> parked = new LinkedHashMap<>();
    private final Map<String, Order> completed = new LinkedHashMap<>();
    private final Map<String, Order> pending = new LinkedHashMap<>();
    private final Map<String, Date> parkedAt = new LinkedHashMap<>();
    private final Map<String, List<CustomerReminder>> reminders = new LinkedHashMap<>();
    private final Map<String, List<PosEventDTO>> events = new LinkedHashMap<>();
    private final List<Reconciliation> reconciliations = new ArrayList<>();
    private final Map<String, List<CustomerNote>> notes = new LinkedHashMap<>();
    private final Map<String, List<Loan>> loans = new LinkedHashMap<>();
    private final Map<Integer, List<AreaPlanItem>> plans = new LinkedHashMap<>();
    private final List<CashVoucher> vouchers = new ArrayList<>();
    private final Map<String, Date> lastCount = new LinkedHashMap<>();
    private final AtomicLong parkedIds = new AtomicLong(1000);
    private final AtomicLong orderIds = new AtomicLong(5000);
    private final AtomicLong queueNumbers = new AtomicLong(0);
    private final AtomicLong receiptIds = new AtomicLong(0);
    private final AtomicLong customerIds = new AtomicLong(90000);

    public BackOfficeServer(String seedJson) {
        this.seed = Json.fromJson(seedJson, Seed.class);
        routes();
    }

    public static BackOfficeServer fromFile(String path) throws IOException {
        return new BackOfficeServer(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackOfficeServer server = fromFile(args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("Back office stand-in on http://127.0.0.1:" + server.start(port));
        Thread.currentThread().join();
    }

    @Override
    public int start(int port) throws IOException {
        return super.start(port);
    }

    @Override
    public void stop() throws IOException {
        super.stop();
    }

    // ---------------------------------------------------------------- plumbing

    private void on(String method, String path, Route route) {
        routes.add(new Entry(method, path, route));
    }

    @Override
    synchronized Response handle(Request request) throws Exception {
        boolean open = request.path.startsWith("/api/security/") || request.path.startsWith("/api/public/");
        if (!open && account(request) == null) {
            return Response.status(401);
        }
        for (Entry entry : routes) {
            Matcher m = entry.pattern.matcher(request.path);
            if (entry.method.equals(request.method) && m.matches()) {
                return entry.route.handle(request, m);
            }
        }
        return Response.status(404);
    }

    private Account account(Request request) {
        String auth = request.header("authorization");
        return auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7)) : null;
    }

    private static Response json(Object value) {
        return value == null ? Response.status(404) : Response.json(Json.toJson(value));
    }

    /**
     * A StatusResponse body: the status code and the result.
     */
    private static Response status(int code, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.add("result", Json.INSTANCE.gson().toJsonTree(result));
        return Response.json(o.toString());
    }

    private static <T> T body(Request request, Type type) {
        return Json.fromJson(request.body, type);
    }

    private static String q(Request request, String name) {
        String value = request.query.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    private static boolean contains(String value, String term) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
    }

    private Account login(Account account) {
        Account session = Json.fromJson(Json.toJson(account), Account.class);
        session.setPassword(null);
        session.setToken(UUID.randomUUID().toString());
        session.setChainId(1L);
        if (session.getShopId() == null) {
            session.setShopId(seed.settings.get("SHOP_ID"));
        }
        sessions.put(session.getToken(), session);
        return session;
    }

    private Product product(String id) {
        for (Product p : seed.products) {
            if (p.getId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    private Customer customer(String id) {
        for (Customer c : seed.customers) {
            if (id.equals(c.getId())) {
                return c;
            }
        }
        return null;
    }

    private static OrderPointer pointer(Order order) {
        OrderPointer p = new OrderPointer();
        p.id = order.getId();
        p.uuid = order.getUuid();
        p.shopId = order.getShopId();
        p.alternativeId = order.getAlternativeId();
        p.posNo = order.getPosId();
        p.date = order.getDate();
        p.salesPersonId = order.getSalesPersonId();
        p.salesPersonName = order.getSalesPersonName();
        p.customerName = order.getCustomer() != null ? order.getCustomer().getName() : null;
        p.tableId = order.getTable();
        p.useAlternative = order.isUseAlternative();
        p.amount = order.getAmount(true);
        return p;
    }

    /**
     * The app's lastDate (yyyyMMddHHmmssSSS, local time); null when it sends none.
     */
    private static Date since(String lastDate) throws java.text.ParseException {
        return lastDate == null || lastDate.isEmpty() ? null : new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).parse(lastDate);
    }

    private static Date parseDay(String value, boolean endOfDay) {
        if (value == null) {
            return null;
        }
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value.substring(0, Math.min(10, value.length())));
            if (endOfDay) {
                Calendar c = Calendar.getInstance();
                c.setTime(day);
                c.add(Calendar.DAY_OF_YEAR, 1);
                return c.getTime();
            }
            return day;
        } catch (Exception e) {
            return null;
        }
    }

    private static Date parseTime(String value) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value);
    }

    private List<OrderPointer> search(Request request) {
        Date from = parseDay(q(request, "fromDate"), false);
        Date to = parseDay(q(request, "toDate"), true);
        String text = q(request, "text");
        String pos = q(request, "posId");
        String customer = q(request, "customer");
        String orderNo = q(request, "orderNo");
        List<OrderPointer> hits = new ArrayList<>();
        for (Order order : completed.values()) {
            if (from != null && order.getDate().before(from) || to != null && !order.getDate().before(to)) {
                continue;
            }
            if (pos != null && !pos.equals(order.getPosId())) {
                continue;
            }
            if (orderNo != null && !orderNo.equals(String.valueOf(order.getId()))) {
                continue;
            }
            if (customer != null && (order.getCustomer() == null || !contains(order.getCustomer().getName(), customer))) {
                continue;
            }
            if (text != null && !String.valueOf(order.getId()).equals(text) && !contains(order.getAlternativeId(), text)
                    && (order.getCustomer() == null || !contains(order.getCustomer().getName(), text))
                    && order.getLines().stream().noneMatch(l -> contains(l.getText(), text))) {
                continue;
            }
            hits.add(pointer(order));
        }
        hits.sort((a, b) -> b.date.compareTo(a.date));
        int fromIndex = q(request, "fromIndex") != null ? Integer.parseInt(q(request, "fromIndex")) : 0;
        int size = q(request, "size") != null ? Integer.parseInt(q(request, "size")) : hits.size();
        return new ArrayList<>(hits.subList(Math.min(fromIndex, hits.size()), Math.min(fromIndex + size, hits.size())));
    }

    /**
     * What the POS sold since its last confirmed count: sales, VAT, payments per type.
     */
    private Cashcount count(String posId, Double startCash) {
        Date since = lastCount.get(posId);
        Cashcount c = new Cashcount();
        c.setPosId(posId);
        c.setShopId(seed.settings.get("SHOP_ID"));
        c.setStartReserve(startCash != null ? startCash : seed.defaultReserve);
        Map<String, CashcountType> payments = new LinkedHashMap<>();
        Map<Double, CashcountVat> taxes = new LinkedHashMap<>();
        double sales = 0;
        double refund = 0;
        double cash = 0;
        int orders = 0;
        for (Order order : completed.values()) {
            if (posId != null && !posId.equals(order.getPosId()) || since != null && order.getDate().before(since)) {
                continue;
            }
            orders++;
            double amount = order.getAmount(true).toDouble();
            if (amount < 0) {
                refund += -amount;
            }
            sales += amount;
            for (OrderLine line : order.getLines()) {
                CashcountVat vat = taxes.computeIfAbsent(line.getVatPercent().toDouble(), v -> {
                    CashcountVat t = new CashcountVat();
                    t.setVat(v);
                    return t;
                });
                vat.setAmount(vat.getAmount() + line.getTotalAmount().toDouble());
                vat.setVatAmount(vat.getVatAmount() + line.getVatAmount().toDouble());
            }
            for (Payment payment : order.getPayments()) {
                CashcountPaymentType type = cashcountType(payment.getType());
                String key = type + ":" + payment.getCustomTypeId();
                CashcountType t = payments.computeIfAbsent(key, k -> {
                    CashcountType n = new CashcountType();
                    n.setType(type);
                    n.setName(payment.getType() != null ? payment.getType().name() : "");
                    n.setCustomType(payment.getType() == Payment.PaymentType.CUSTOM ? payment.getCustomTypeId() : null);
                    n.setQty(0);
                    n.setCalculated(0d);
                    n.setCounted(0d);
                    return n;
                });
                t.setQty(t.getQty() + 1);
                t.setCalculated(t.getCalculated() + payment.getAmount().toDouble());
                if (payment.getType() == Payment.PaymentType.CASH) {
                    cash += payment.getAmount().toDouble();
                }
            }
        }
        c.setSales(sales);
        c.setSalesInclusiveInvoice(sales);
        c.setRefund(refund);
        c.setCashSales(cash);
        c.setOrdersCount(orders);
        c.setPayments(new ArrayList<>(payments.values()));
        c.setTaxes(new ArrayList<>(taxes.values()));
        c.setCards(new ArrayList<>());
        return c;
    }

    private static CashcountPaymentType cashcountType(Payment.PaymentType type) {
        if (type == null) {
            return CashcountPaymentType.MANUAL;
        }
        switch (type) {
            case CASH: return CashcountPaymentType.CASH;
            case CARD: return CashcountPaymentType.TERMINAL;
            case MANUAL_CARD: return CashcountPaymentType.MANUAL;
            case GIFT_CARD:
            case SK_GIFTCARD:
            case SK_COUPON: return CashcountPaymentType.GIFT_CARD;
            case EXTERNAL_GIFTCARD: return CashcountPaymentType.EXTERNAL_GIFTCARD;
            case BONUS: return CashcountPaymentType.BONUS;
            case VIPPS: return CashcountPaymentType.VIPPS;
            case HOTEL: return CashcountPaymentType.HOTEL;
            case KLARNA: return CashcountPaymentType.KLARNA;
            case CUSTOM: return CashcountPaymentType.CUSTOM;
            case INVOICE: return CashcountPaymentType.INVOICE;
            case SWISH: return CashcountPaymentType.SWISH;
            case CURRENCY: return CashcountPaymentType.CASH_CURRENCY;
            case CHEQUE: return CashcountPaymentType.CHEQUE;
            case SUMUP_ONLINE: return CashcountPaymentType.SUMUP_ONLINE;
            case SOLRALIO_ONLINE: return CashcountPaymentType.SOLRALIO_ONLINE;
            case NETS_EASY: return CashcountPaymentType.NETS_EASY;
            case FRONT_GO: return CashcountPaymentType.FRONT_GO;
            default: return CashcountPaymentType.MANUAL;
        }
    }

    // ---------------------------------------------------------------- websocket

    @Override
    WebSocketHandler webSocket(Request request) {
        if (!request.path.equals("/websocket/auth/websocket")) {
            return null;
        }
        return (socket, text) -> {
            String frame = text.replace("\r\n", "\n");
            while (frame.startsWith("\n")) {
                frame = frame.substring(1);
            }
            if (frame.startsWith("CONNECT") || frame.startsWith("STOMP")) {
                String token = null;
                for (String line : frame.split("\n")) {
                    if (line.startsWith("Authorization:Bearer ")) {
                        token = line.substring("Authorization:Bearer ".length()).trim();
                    }
                }
                synchronized (this) {
                    if (token == null || !sessions.containsKey(token)) {
                        socket.send("ERROR\nmessage:unauthorized\n\n\u0000");
                        socket.close();
                        return;
                    }
                }
                socket.send("CONNECTED\nversion:1.2\nheart-beat:0,0\n\n\u0000");
            } else if (frame.startsWith("DISCONNECT")) {
                socket.close();
            }
        };
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        Type orderList = new TypeToken<List<Order>>() { }.getType();

        // security: the tenant lookup is the licence check, and it always refuses
        on("POST", "/api/security/auth/tenant", (r, m) -> Response.status(403));
        on("POST", "/api/security/auth/securitycode", (r, m) -> {
            AuthenticationSecurityCodeRequest req = body(r, AuthenticationSecurityCodeRequest.class);
            for (Account a : seed.accounts) {
                if (a.isActive() && a.getSecurityCode() != null && a.getSecurityCode().equals(req.getSecurityCode())) {
                    return json(login(a));
                }
            }
            return Response.status(404);
        });
        on("POST", "/api/security/auth/accounts", (r, m) -> {
            AuthenticationAccountRequest req = body(r, AuthenticationAccountRequest.class);
            List<Account> result = new ArrayList<>();
            for (Account wanted : req.getAccounts()) {
                for (Account a : seed.accounts) {
                    if (a.isActive() && a.getLogin() != null && a.getLogin().equals(wanted.getLogin())) {
                        result.add(login(a));
                    }
                }
            }
            return json(result);
        });
        on("POST", "/api/security/auth/login", (r, m) -> {
            AuthenticationUsernamePasswordRequest req = body(r, AuthenticationUsernamePasswordRequest.class);
            for (Account a : seed.accounts) {
                if (a.isActive() && a.getLogin() != null && a.getLogin().equals(req.getLogin()) && a.getPassword() != null && a.getPassword().equals(req.getPassword())) {
                    return json(login(a));
                }
            }
            return Response.status(401);
        });
        on("GET", "/api/security/auth/web", (r, m) -> {
            JsonObject o = new JsonObject();
            boolean ok = account(r) != null;
            o.addProperty("success", ok);
            if (ok) {
                o.addProperty("token", UUID.randomUUID().toString());
            }
            return Response.json(o.toString());
        });
        on("GET", "/api/public/version", (r, m) -> json(seed.version));

        // settings and sync
        on("GET", "/api/settings", (r, m) -> json(seed.settings));
        on("GET", "/api/settings/paymenttypes", (r, m) -> json(seed.paymentTypes));
        on("GET", "/api/settings/sms/balance", (r, m) -> json(seed.smsBalance));
        on("GET", "/api/settings/sms/templates", (r, m) -> json(seed.smsTemplates));
        on("GET", "/api/sync/products", (r, m) -> json(seed.products));
        on("GET", "/api/sync/accounts", (r, m) -> {
            List<Account> list = new ArrayList<>();
            for (Account a : seed.accounts) {
                Account copy = Json.fromJson(Json.toJson(a), Account.class);
                copy.setPassword(null);
                list.add(copy);
            }
            return json(list);
        });
        on("GET", "/api/sync/customers", (r, m) -> json(seed.customers));
        on("GET", "/api/sync/servings", (r, m) -> json(seed.servings));
        on("GET", "/api/sync/qlm", (r, m) -> json(seed.menus));
        on("GET", "/api/sync/qlm/grids", (r, m) -> json(seed.grids));
        on("POST", "/api/sync/events", (r, m) -> {
            List<PosEventDTO> list = body(r, new TypeToken<List<PosEventDTO>>() { }.getType());
            for (PosEventDTO dto : list) {
                events.computeIfAbsent(dto.getEvent().getUuid(), k -> new ArrayList<>()).add(dto);
            }
            return json(Message.OK);
        });
        on("POST", "/api/sync/reconciliation", (r, m) -> {
            reconciliations.add(body(r, Reconciliation.class));
            return status(200, Message.OK);
        });
        on("GET", "/api/sync/cashcontrol/last", (r, m) -> json(receiptIds.get()));

        // products
        on("POST", "/api/product/list", (r, m) -> {
            List<String> ids = body(r, new TypeToken<List<String>>() { }.getType());
            List<Product> list = new ArrayList<>();
            for (String id : ids) {
                if (product(id) != null) {
                    list.add(product(id));
                }
            }
            return json(list);
        });
        on("GET", "/api/product/search", (r, m) -> {
            String term = q(r, "q") != null ? q(r, "q") : "";
            List<Product> list = new ArrayList<>();
            for (Product p : seed.products) {
                if (contains(p.getId(), term) || contains(p.getName(), term) || contains(p.getBarcode(), term)
                        || p.getBarcodes() != null && p.getBarcodes().stream().anyMatch(b -> contains(b, term))) {
                    list.add(p);
                }
            }
            return json(list);
        });
        on("GET", "/api/product/barcode/{barcode}", (r, m) -> {
            for (Product p : seed.products) {
                if (m.group(1).equals(p.getBarcode()) || p.getBarcodes() != null && p.getBarcodes().contains(m.group(1))) {
                    return json(p);
                }
            }
            return Response.status(404);
        });
        on("GET", "/api/product/serial/{serial}", (r, m) -> json(false));
        on("GET", "/api/product/{id}/bundle", (r, m) -> json(seed.bundles.getOrDefault(m.group(1), new ArrayList<>())));
        on("GET", "/api/product/{id}", (r, m) -> json(product(m.group(1))));
        on("POST", "/api/product", (r, m) -> {
            Product p = body(r, Product.class);
            if (p.getId() == null || p.getId().isEmpty()) {
                p.setId(String.valueOf(10000 + seed.products.size()));
            }
            seed.products.removeIf(old -> old.getId().equals(p.getId()));
            seed.products.add(p);
            return json(p);
        });

        // customers
        on("GET", "/api/customer/search", (r, m) -> {
            String term = q(r, "q") != null ? q(r, "q") : "";
            List<Customer> list = new ArrayList<>();
            for (Customer c : seed.customers) {
                if (contains(c.getName(), term) || contains(c.getMobile(), term) || contains(c.getPhone(), term)
                        || contains(c.getEmail(), term) || term.equals(c.getId())) {
                    list.add(c);
                }
            }
            return json(list);
        });
        on("GET", "/api/customer/intouch/search", (r, m) -> json(new ArrayList<Customer>()));
        on("GET", "/api/customer/barcode/{barcode}", (r, m) -> {
            for (Customer c : seed.customers) {
                if (m.group(1).equals(c.getAlternativeId())) {
                    return json(c);
                }
            }
            return Response.status(404);
        });
        on("GET", "/api/customer/vipps/{token}", (r, m) -> Response.status(404));
        on("GET", "/api/customer/{id}/notes", (r, m) -> json(notes.getOrDefault(m.group(1), new ArrayList<>())));
        on("POST", "/api/customer/{id}/notes", (r, m) -> {
            CustomerNote note = body(r, CustomerNote.class);
            note.setId(UUID.randomUUID().toString());
            note.setCreated(new Date());
            notes.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(note);
            return json(Message.OK);
        });
        on("POST", "/api/customer/{id}/reminder", (r, m) -> {
            if (customer(m.group(1)) == null) {
                return json(Message.ERROR_UNEXPECTED);
            }
            reminders.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(body(r, CustomerReminder.class));
            return json(Message.OK);
        });
        on("GET", "/api/customer/{id}/loans", (r, m) -> json(loans.getOrDefault(m.group(1), new ArrayList<>())));
        on("POST", "/api/customer/loan", (r, m) -> {
            Loan loan = body(r, Loan.class);
            List<Loan> list = loans.computeIfAbsent(loan.getCustomerId(), k -> new ArrayList<>());
            list.removeIf(old -> old.getId() == loan.getId());
            list.add(loan);
            return json(Message.OK);
        });
        on("POST", "/api/customer/invite", (r, m) -> {
            CustomerResponse response = new CustomerResponse();
            response.setMessage(Message.OK);
            return json(response);
        });
        on("GET", "/api/customer/{id}", (r, m) -> json(customer(m.group(1))));
        on("POST", "/api/customer", (r, m) -> {
            Customer c = body(r, Customer.class);
            if (c.getId() == null || c.getId().isEmpty()) {
                c.setId(String.valueOf(customerIds.incrementAndGet()));
            }
            seed.customers.removeIf(old -> old.getId().equals(c.getId()));
            seed.customers.add(c);
            CustomerResponse response = new CustomerResponse();
            response.setMessage(Message.OK);
            response.setCustomer(c);
            return json(response);
        });

        // parked orders
        on("POST", "/api/cart/orders", (r, m) -> {
            List<Order> orders = body(r, orderList);
            OrderResponse response = new OrderResponse();
            response.setIds(new LinkedHashMap<>());
            response.setQueueNumbers(new LinkedHashMap<>());
            for (Order order : orders) {
                Order old = parked.get(order.getUuid());
                order.setParkedId(old != null ? old.getParkedId() : parkedIds.incrementAndGet());
                order.setQueueNumber(old != null ? old.getQueueNumber() : (int) queueNumbers.incrementAndGet());
                order.setLockedBy(null);
                parked.put(order.getUuid(), order);
                parkedAt.put(order.getUuid(), new Date());
                response.getIds().put(order.getUuid(), String.valueOf(order.getParkedId()));
                response.getQueueNumbers().put(order.getUuid(), String.valueOf(order.getQueueNumber()));
            }
            response.setStatusCode(Message.OK.ordinal());
            return json(response);
        });
        on("GET", "/api/cart/orders/notproduced", (r, m) -> {
            List<OrderPointer> list = new ArrayList<>();
            Date since = since(q(r, "lastDate"));
            for (Order order : parked.values()) {
                if ((since == null || !parkedAt.getOrDefault(order.getUuid(), since).before(since))
                        && order.getLines().stream().anyMatch(l -> l.getProducedQty() == null || l.getProducedQty().isLess(l.getQuantity()))) {
                    list.add(pointer(order));
                }
            }
            return json(list);
        });
        on("GET", "/api/cart/orders/table", (r, m) -> {
            List<Order> list = new ArrayList<>();
            for (Order order : parked.values()) {
                if (order.getArea() == Integer.parseInt(q(r, "area")) && order.getTable() == Integer.parseInt(q(r, "table"))) {
                    list.add(order);
                }
            }
            return json(list);
        });
        on("GET", "/api/cart/orders", (r, m) -> {
            List<OrderPointer> list = new ArrayList<>();
            for (Order order : parked.values()) {
                if (q(r, "customerId") != null && (order.getCustomer() == null || !q(r, "customerId").equals(order.getCustomer().getId()))) {
                    continue;
                }
                if (q(r, "area") != null && order.getArea() != Integer.parseInt(q(r, "area"))
                        || q(r, "table") != null && order.getTable() != Integer.parseInt(q(r, "table"))) {
                    continue;
                }
                list.add(pointer(order));
            }
            return json(list);
        });
        on("POST", "/api/cart/orders/unlock", (r, m) -> {
            for (Order order : parked.values()) {
                if (order.getArea() == Integer.parseInt(q(r, "area")) && order.getTable() == Integer.parseInt(q(r, "table"))) {
                    order.setLockedBy(null);
                }
            }
            return json(Message.OK);
        });
        on("POST", "/api/cart/orders/merge", (r, m) -> {
            List<OrderPointer> pointers = body(r, new TypeToken<List<OrderPointer>>() { }.getType());
            Order merged = null;
            for (OrderPointer p : pointers) {
                Order order = parked.remove(p.uuid);
                if (order == null) {
                    continue;
                }
                if (merged == null) {
                    merged = order;
                    merged.setNote(q(r, "customerName"));
                } else {
                    merged.getLines().addAll(order.getLines());
                    merged.getPayments().addAll(order.getPayments());
                }
            }
            if (merged != null) {
                parked.put(merged.getUuid(), merged);
            }
            return json(merged);
        });
        on("POST", "/api/cart/orders/merge/{source}/{target}", (r, m) -> {
            Order source = parked.get(m.group(1));
            Order target = parked.get(m.group(2));
            if (source == null || target == null) {
                return Response.status(404);
            }
            parked.remove(source.getUuid());
            target.getLines().addAll(source.getLines());
            target.getPayments().addAll(source.getPayments());
            return json(target);
        });
        on("GET", "/api/cart/order/uuid/{uuid}/lock", (r, m) -> {
            Order order = parked.get(m.group(1));
            if (order == null) {
                return Response.status(404);
            }
            OrderLock lock = new OrderLock();
            lock.setUuid(order.getUuid());
            Account a = account(r);
            if (order.getLockedBy() != null && !order.getLockedBy().equals(a.getUserId())) {
                lock.setSalespersonId(order.getLockedBy());
            } else {
                order.setLockedBy(a.getUserId());
                lock.setSalespersonId(a.getUserId());
                lock.setSalespersonName(a.getName());
            }
            return json(lock);
        });
        on("GET", "/api/cart/order/uuid/{uuid}", (r, m) -> json(parked.get(m.group(1))));
        on("DELETE", "/api/cart/order/uuid/{uuid}", (r, m) -> json(parked.remove(m.group(1)) != null ? Message.OK : Message.ERROR_UNEXPECTED));
        on("GET", "/api/cart/order/{id}", (r, m) -> {
            for (Order order : parked.values()) {
                if (String.valueOf(order.getParkedId()).equals(m.group(1))) {
                    return json(order);
                }
            }
            return Response.status(404);
        });

        // completed orders
        on("POST", "/api/order", (r, m) -> {
            Order order = body(r, Order.class);
            OrderPaymentResponse response = new OrderPaymentResponse();
            Order known = completed.get(order.getUuid());
            if (known != null) {
                response.setMessage(Message.ERROR_DUPLICATE_ATTEMPT);
                response.setOrder(known);
                return json(response);
            }
            order.setRemoteId(orderIds.incrementAndGet());
            order.setId(order.getRemoteId());
            order.setState(Order.STATE_COMPLETED);
            order.setSent(true);
            if (order.getDate() == null) {
                order.setDate(new Date());
            }
            completed.put(order.getUuid(), order);
            parked.remove(order.getUuid());
            pending.remove(order.getUuid());
            receiptIds.incrementAndGet();
            for (OrderLine line : order.getLines()) {
                if (line.getProduct() != null && line.getProduct().isGiftCard()) {
                    Prepaid prepaid = new Prepaid();
                    prepaid.setId(receiptIds.get());
                    prepaid.setType("G");
                    prepaid.setShopId(order.getShopId());
                    prepaid.setNumber(String.valueOf(100000 + seed.prepaids.size()));
                    prepaid.setOrderNo(order.getId());
                    prepaid.setSalespersonId(order.getSalesPersonId());
                    prepaid.setIssuedDate(order.getDate());
                    prepaid.setAmount(line.getTotalAmount());
                    seed.prepaids.add(prepaid);
                    response.getGiftCards().add(prepaid);
                }
            }
            response.setMessage(Message.OK);
            response.setOrder(order);
            return json(response);
        });
        on("GET", "/api/order/search", (r, m) -> json(search(r)));
        on("GET", "/api/order/webshop", (r, m) -> {
            List<OrderPointer> list = new ArrayList<>();
            Date since = since(q(r, "lastDate"));
            for (Order order : seed.webshopOrders) {
                if (since == null || !order.getDate().before(since)) {
                    list.add(pointer(order));
                }
            }
            return json(list);
        });
        on("GET", "/api/order/customer/{customerId}", (r, m) -> {
            List<OrderPointer> list = new ArrayList<>();
            for (Order order : completed.values()) {
                if (order.getCustomer() != null && m.group(1).equals(order.getCustomer().getId())) {
                    list.add(pointer(order));
                }
            }
            return json(list);
        });
        on("GET", "/api/order/alternative/{id}", (r, m) -> {
            for (Order order : completed.values()) {
                if (m.group(1).equals(order.getAlternativeId())) {
                    return json(order);
                }
            }
            return Response.status(404);
        });
        on("GET", "/api/order/key/{key}", (r, m) -> {
            for (Order order : completed.values()) {
                if (m.group(1).equals(order.getShopId() + order.getId())) {
                    return json(order);
                }
            }
            return Response.status(404);
        });
        on("GET", "/api/order/uuid/{uuid}/events", (r, m) -> json(events.getOrDefault(m.group(1), new ArrayList<>())));
        on("GET", "/api/order/uuid/{uuid}", (r, m) -> json(completed.getOrDefault(m.group(1),
                seed.webshopOrders.stream().filter(o -> o.getUuid().equals(m.group(1))).findFirst().orElse(null))));
        on("POST", "/api/order/{id}/copyprinted", (r, m) -> {
            for (Order order : completed.values()) {
                if (String.valueOf(order.getId()).equals(m.group(1))) {
                    return json(new String[]{order.getUuid()});
                }
            }
            return Response.status(404);
        });
        on("GET", "/api/order/{id}", (r, m) -> {
            for (Order order : completed.values()) {
                if (String.valueOf(order.getId()).equals(m.group(1))) {
                    return json(order);
                }
            }
            return Response.status(404);
        });

        // external payments: the customer pays in the app at once, so the payment is there on the
        // next poll: a Vipps or Swish order carries its payment, a cloud terminal is paid the
        // payable amount, which the app sends in minor units (the terminal request's total)
        Route startPending = (r, m) -> {
            Order order = body(r, Order.class);
            pending.put(order.getUuid(), order);
            return json(Message.OK);
        };
        on("POST", "/api/pending/vipps", startPending);
        on("POST", "/api/pending/swish", startPending);
        Route startCloud = (r, m) -> {
            Order order = body(r, Order.class);
            Payment payment = new Payment();
            payment.setType(Payment.PaymentType.CARD);
            payment.setAmount(order.getPayableAmount().divide(Decimal.HUNDRED));
            payment.setOrderId(order.getUuid());
            order.getPayments().add(payment);
            pending.put(order.getUuid(), order);
            return json(order.getUuid());
        };
        on("POST", "/api/pending/renbeza/{appId}", startCloud);
        on("POST", "/api/pending/garvivia/{terminalId}", startCloud);
        on("DELETE", "/api/pending/garvivia/{terminalId}/{uuid}", (r, m) -> json(pending.remove(m.group(2)) != null ? Message.OK : Message.ERROR_UNEXPECTED));
        on("GET", "/api/pending/swish/qrcode", (r, m) -> new Response(200, "image/png", QrPng.encode("swish:" + q(r, "amount"))));
        on("GET", "/api/pending/{uuid}/payments", (r, m) -> {
            Order order = pending.get(m.group(1));
            return json(order == null ? new ArrayList<Payment>() : order.getPayments());
        });
        on("DELETE", "/api/pending/{uuid}", (r, m) -> json(pending.remove(m.group(1)) != null ? Message.OK : Message.ERROR_UNEXPECTED));

        // cash counts and reports
        on("GET", "/api/cashcount", (r, m) -> json(count(q(r, "posId"), q(r, "startCash") != null ? Double.valueOf(q(r, "startCash")) : null)));
        on("POST", "/api/cashcount", (r, m) -> {
            Cashcount c = body(r, Cashcount.class);
            Cashcount expected = count(c.getPosId(), c.getStartReserve());
            lastCount.put(c.getPosId(), new Date());
            JsonObject receipt = new JsonObject();
            receipt.addProperty("receiptId", receiptIds.incrementAndGet());
            receipt.addProperty("sales", expected.getSales());
            receipt.addProperty("cashSales", expected.getCashSales());
            receipt.addProperty("cashReal", c.getCashReal());
            receipt.addProperty("difference", c.getCashReal() - (expected.getCashSales() + expected.getStartReserve() - c.getExpenditure()));
            return Response.json(receipt.toString());
        });
        on("GET", "/api/cashcount/reference", (r, m) -> {
            CashcountReference reference = new CashcountReference();
            reference.setCards(new ArrayList<>());
            reference.setDefaultReserve(seed.defaultReserve);
            return json(reference);
        });
        on("GET", "/api/cashcount/turnover", (r, m) -> {
            Cashcount c = count(q(r, "posId"), null);
            Turnover t = new Turnover();
            t.setDate(new Date());
            t.setPosId(q(r, "posId"));
            t.setShopId(c.getShopId());
            t.setSales(c.getSales());
            t.setCashSales(c.getCashSales());
            t.setRefund(c.getRefund());
            t.setOrdersCount(c.getOrdersCount());
            double tax = 0;
            for (CashcountVat vat : c.getTaxes()) {
                tax += vat.getVatAmount();
            }
            t.setTax(tax);
            t.setNetSales(c.getSales() - tax);
            return json(t);
        });
        on("POST", "/api/cashcount/turnover", (r, m) -> {
            Turnover t = body(r, Turnover.class);
            JsonObject receipt = new JsonObject();
            receipt.addProperty("receiptId", receiptIds.incrementAndGet());
            receipt.addProperty("sales", t.getSales());
            return Response.json(receipt.toString());
        });
        on("POST", "/api/cashcount/voucher", (r, m) -> {
            vouchers.add(body(r, CashVoucher.class));
            return json(Message.OK);
        });
        on("GET", "/api/cashcount/voucher", (r, m) -> {
            List<CashLog> list = new ArrayList<>();
            for (CashVoucher v : vouchers) {
                if (q(r, "posId") == null || q(r, "posId").equals(v.getPosId())) {
                    CashLog log = new CashLog();
                    log.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(v.getDate() != null ? v.getDate() : new Date()));
                    log.setPosId(v.getPosId());
                    log.setUserId(v.getSalespersonId());
                    log.setAmount(Decimal.make(v.getAmount()));
                    list.add(log);
                }
            }
            return json(list);
        });
        on("GET", "/api/report/shiftend/{userId}", (r, m) -> {
            EndOfShift shift = new EndOfShift();
            shift.setSalespersonId(m.group(1));
            shift.setShopId(seed.settings.get("SHOP_ID"));
            shift.setDate(new Date());
            double total = 0;
            double cash = 0;
            int orders = 0;
            for (Order order : completed.values()) {
                if (m.group(1).equals(order.getSalesPersonId())) {
                    orders++;
                    total += order.getAmount(true).toDouble();
                    for (Payment p : order.getPayments()) {
                        if (p.getType() == Payment.PaymentType.CASH) {
                            cash += p.getAmount().toDouble();
                        }
                    }
                }
            }
            shift.setOrders(orders);
            shift.setTotalSale(total);
            shift.setCashSale(cash);
            shift.setChangeCalculated(cash);
            shift.setGroups(new ArrayList<>());
            shift.setPayments(new ArrayList<>());
            shift.setCashLogs(new ArrayList<>());
            return json(shift);
        });
        on("POST", "/api/report/shiftend/{userId}", (r, m) -> json(Message.OK));
        on("GET", "/api/report/supply", (r, m) -> {
            Date from = parseTime(q(r, "from"));
            Date to = parseTime(q(r, "to"));
            Map<String, Product> sold = new LinkedHashMap<>();
            for (Order order : completed.values()) {
                if (order.getDate().before(from) || order.getDate().after(to)) {
                    continue;
                }
                for (OrderLine line : order.getLines()) {
                    if (line.getProduct() == null) {
                        continue;
                    }
                    Product p = sold.computeIfAbsent(line.getProduct().getId(), id -> {
                        Product copy = Product.copy(line.getProduct());
                        copy.setStockQty(Decimal.ZERO);
                        return copy;
                    });
                    p.setStockQty(p.getStockQty().add(line.getQuantity()));
                }
            }
            return json(new ArrayList<>(sold.values()));
        });
        on("GET", "/api/report/quicklabels", (r, m) -> {
            JsonObject o = new JsonObject();
            int n = 0;
            for (Product p : seed.products) {
                if ((q(r, "vendor") == null || q(r, "vendor").equals(p.getVendorId())) && (q(r, "category") == null || q(r, "category").equals(p.getCategoryId1()))) {
                    n++;
                }
            }
            o.addProperty("count", n);
            return Response.json(o.toString());
        });

        // restaurant
        on("GET", "/api/restaurant/tabletypes", (r, m) -> json(seed.tableTypes));
        on("GET", "/api/restaurant/areas", (r, m) -> {
            for (Area area : seed.areas) {
                for (Table table : area.getTables()) {
                    int count = 0;
                    Decimal amount = Decimal.ZERO;
                    for (Order order : parked.values()) {
                        if (order.getArea() == area.getId() && order.getTable() == table.getNumber()) {
                            count++;
                            amount = amount.add(order.getAmount(true));
                        }
                    }
                    table.setOrders(count);
                    table.setAmount(amount.toDouble());
                }
            }
            return json(seed.areas);
        });
        on("GET", "/api/restaurant/{shopId}/area/{areaId}/plan", (r, m) -> json(plans.getOrDefault(Integer.parseInt(m.group(2)), new ArrayList<>())));
        on("POST", "/api/restaurant/{shopId}/area/{areaId}/plan", (r, m) -> {
            plans.put(Integer.parseInt(m.group(2)), body(r, new TypeToken<List<AreaPlanItem>>() { }.getType()));
            return json(Message.OK);
        });

        // gift cards, hotel, SumUp, Ruter
        on("GET", "/api/prepaid/sk/{type}/{code}/{serial}", (r, m) -> {
            for (Prepaid p : seed.prepaids) {
                if (m.group(1).equals(p.getType()) && m.group(3).equals(p.getNumber())) {
                    return json(p);
                }
            }
            return Response.status(404);
        });
        on("GET", "/api/prepaid/{shopId}/{number}", (r, m) -> {
            for (Prepaid p : seed.prepaids) {
                if (m.group(2).equals(p.getNumber())) {
                    return json(p);
                }
            }
            return Response.status(404);
        });
        on("GET", "/api/prepaid", (r, m) -> {
            Date from = parseDay(q(r, "fromDate"), false);
            Date to = parseDay(q(r, "toDate"), true);
            List<Prepaid> list = new ArrayList<>();
            for (Prepaid p : seed.prepaids) {
                if (q(r, "number") != null && !contains(p.getNumber(), q(r, "number"))) {
                    continue;
                }
                if (p.getIssuedDate() != null && (from != null && p.getIssuedDate().before(from) || to != null && !p.getIssuedDate().before(to))) {
                    continue;
                }
                list.add(p);
            }
            return json(list);
        });
        Route rooms = (r, m) -> {
            List<String> guests = seed.rooms.get(q(r, "room"));
            return status(guests != null ? 200 : 404, guests != null ? guests : new ArrayList<String>());
        };
        on("GET", "/api/hotel/obsavik/charge", rooms);
        on("GET", "/api/hotel/hotsoft/charge", rooms);
        on("GET", "/api/sumup/receipt/{code}", (r, m) -> {
            JsonObject o = seed.sumupTransactions.get(m.group(1));
            if (o == null || !o.get("merchant_code").getAsString().equals(q(r, "merchantId"))) {
                return Response.status(404);
            }
            o = o.deepCopy();
            o.addProperty("transaction_code", m.group(1));
            o.addProperty("status", "SUCCESSFUL");
            return Response.json(o.toString());
        });
        on("GET", "/api/ruter/{type}/zones", (r, m) -> Response.json("[]"));
        on("POST", "/api/ruter/{type}/products", (r, m) -> Response.json("[]"));
        on("POST", "/api/ruter/{type}/profiles", (r, m) -> Response.json("[]"));
        on("POST", "/api/ruter/{type}/checkout", (r, m) -> Response.status(404));
        on("POST", "/api/ruter/{type}/card", (r, m) -> Response.status(404));
        on("POST", "/api/ruter/order/{id}/delete", (r, m) -> Response.status(404));
        on("DELETE", "/api/ruter/order/{id}", (r, m) -> Response.status(404));
        on("POST", "/api/ruter/order/{id}/activate", (r, m) -> Response.status(404));
        on("POST", "/api/ruter/card/{card}/profile/{profile}", (r, m) -> Response.status(404));
        on("POST", "/api/ruter/order/{id}/written", (r, m) -> json(true));
        on("DELETE", "/api/event/obsavik/order/delete/{uuid}", (r, m) -> json(events.remove(m.group(1)) != null));
    }

    /**
     * A QR code of the text as a PNG (black modules on white, 4 px each), for the Swish QR dialog.
     */
    static class QrPng {
        static byte[] encode(String text) throws Exception {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 0, 0);
            int scale = 4;
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth() * scale, matrix.getHeight() * scale,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x / scale, y / scale) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
    }
}

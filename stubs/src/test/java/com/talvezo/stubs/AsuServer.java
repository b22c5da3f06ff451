/*
 * Stand-in for the bus station's ASU server (it cannot be had here): a small HTTP server on a
 * loopback port that answers the app's form POSTs at the root by their "method", with text/plain
 * JSON replies {"id":..,"result":{..}} or {"id":..,"error":{"code":..,"message":..}} in the field
 * names the app's Gson reads. Its state lives in memory, seeded from stubs/asu-data.json:
 * employees, stations, today's trips with their stops and prices, benefits, vouchers and
 * operations. Login checks the password and hands out the lhash every later call must carry; a
 * sale takes a free seat and computes its money lines, a return frees it; bills, operations,
 * state and reports follow from what was sold and paid.
 * Run alone: java ... com.talvezo.stubs.AsuServer <port>
 */
package com.talvezo.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AsuServer {
    static final long BAD_SESSION = -31999, WRONG_PASSWORD = 2, NOT_FOUND = 100, NO_SEATS = 101,
            BAD_TICKET = 102, BAD_VOUCHER = 103, BAD_BILL = 123, BAD_OPERATION = 130;

    /** A server-side refusal, sent back as the reply's error. */
    static class Refusal extends Exception {
        final long code;

        Refusal(long code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** Sold tickets by inner number, in sale order. */
    private final Map<String, JsonObject> tickets = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> billStatus = new HashMap<String, String>();
    private final Map<String, String> billSecret = new HashMap<String, String>();
    private final Map<String, JsonObject> voucherTickets = new HashMap<String, JsonObject>();
    private final Set<String> usedVouchers = new HashSet<String>();
    private int ticketCounter, billCounter;
    private double income, outgo, payment, withdrawal;
    /** Methods called, in order, for tests to read. */
    public final List<String> calls = new ArrayList<String>();
    /** The form of each call, in the same order. */
    public final List<Map<String, String>> forms = new ArrayList<Map<String, String>>();

    public static void main(String[] args) throws IOException {
        AsuServer server = start(Integer.parseInt(args[0]));
        System.out.println("ASU stand-in listening at " + server.url());
    }

    /** Starts on 127.0.0.1 at the port (0: any free one) with stubs/asu-data.json. */
    public static AsuServer start(int port) throws IOException {
        return new AsuServer(port, new File("stubs/asu-data.json"));
    }

    AsuServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Ends every session, as the server does when it restarts. */
    public synchronized void endSessions() {
        sessions.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        JsonObject reply = new JsonObject();
        reply.addProperty("id", form.get("id"));
        try {
            reply.add("result", call(form));
        } catch (Refusal refusal) {
            JsonObject error = new JsonObject();
            error.addProperty("code", refusal.code);
            error.addProperty("message", refusal.getMessage());
            reply.add("error", error);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", -32603);
            error.addProperty("message", String.valueOf(e));
            reply.add("error", error);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    synchronized JsonElement call(Map<String, String> form) throws Refusal {
        String method = String.valueOf(form.get("method"));
        calls.add(method);
        forms.add(form);
        if (method.equals("cshr.login")) {
            return login(form);
        }
        if (!sessions.containsKey(form.get("lhash"))) {
            throw new Refusal(BAD_SESSION, "Сесія недійсна, увійдіть знову");
        }
        switch (method) {
            case "cshr.list_points":
                return object("point", data.getAsJsonArray("stations"));
            case "cshr.list_trips":
                return listTrips(form);
            case "cshr.trip_description":
                return object("trip", describe(trip(form.get("trip_number")), need(form, "from_code"), need(form, "date")));
            case "cshr.buy_tickets":
                return object("tickets", buy(form));
            case "cshr.return_ticket":
                return object("return", giveBack(need(form, "inner_number")));
            case "cshr.register_voucher":
                return object("tickets", voucher(form));
            case "cshr.print_bill":
                return bill(trip(form.get("trip_number")), need(form, "date"));
            case "cshr.close_bill":
                return closeBill(trip(form.get("trip_number")), need(form, "date"));
            case "cshr.open_bill":
                return openBill(form);
            case "cshr.list_operations":
                return object("operation", data.getAsJsonArray("operations"));
            case "cshr.list_various_operations":
                return object("operation", data.getAsJsonArray("various_operations"));
            case "cshr.operation":
                return operation(form, "operations");
            case "cshr.various_operation":
                return operation(form, "various_operations");
            case "cshr.get_state":
            case "cshr.report":
                return state();
            default:
                throw new Refusal(-32601, "Метод не знайдено: " + method);
        }
    }

    private JsonElement login(Map<String, String> form) throws Refusal {
        for (JsonElement e : data.getAsJsonArray("employees")) {
            JsonObject employee = e.getAsJsonObject();
            if (str(employee, "number").equals(form.get("employee_number")) && str(employee, "password").equals(form.get("employee_password"))) {
                String lhash = UUID.randomUUID().toString().replace("-", "");
                // a new login ends the employee's earlier session
                sessions.values().remove(str(employee, "number"));
                sessions.put(lhash, str(employee, "number"));
                JsonObject bs = data.getAsJsonObject("station").deepCopy();
                bs.addProperty("current_time", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
                JsonObject result = new JsonObject();
                result.add("bs", bs);
                result.addProperty("employee_code", str(employee, "number"));
                result.addProperty("lhash", lhash);
                return result;
            }
        }
        throw new Refusal(WRONG_PASSWORD, "Невірний табельний номер або пароль");
    }

    // ---- trips ----

    private JsonObject trip(String number) throws Refusal {
        for (JsonElement e : data.getAsJsonArray("trips")) {
            if (str(e.getAsJsonObject(), "number").equals(number)) {
                return e.getAsJsonObject();
            }
        }
        throw new Refusal(NOT_FOUND, "Рейс " + number + " не знайдено");
    }

    private static String need(Map<String, String> form, String key) throws Refusal {
        String value = form.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(-32600, "Не вказано " + key);
        }
        return value;
    }

    private static int stopIndex(JsonObject trip, String code) {
        JsonArray route = trip.getAsJsonArray("route");
        for (int i = 0; i < route.size(); i++) {
            if (str(route.get(i).getAsJsonObject(), "code").equals(code)) {
                return i;
            }
        }
        return -1;
    }

    private JsonObject stop(JsonObject trip, int index) {
        return trip.getAsJsonArray("route").get(index).getAsJsonObject();
    }

    private String stationName(String code) {
        for (JsonElement e : data.getAsJsonArray("stations")) {
            if (str(e.getAsJsonObject(), "code").equals(code)) {
                return str(e.getAsJsonObject(), "name");
            }
        }
        return code;
    }

    private JsonObject carrier(JsonObject trip) {
        for (JsonElement e : data.getAsJsonArray("carriers")) {
            if (str(e.getAsJsonObject(), "code").equals(str(trip, "carrier"))) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static String today() {
        return new SimpleDateFormat("dd.MM.yy").format(new Date());
    }

    /** The price from one stop to another: the difference of their prices from the start. */
    private double price(JsonObject trip, int from, int to) {
        return Double.parseDouble(str(stop(trip, to), "price")) - Double.parseDouble(str(stop(trip, from), "price"));
    }

    /** Trips run every day; a trip's bill, seats and tickets are those of one day. */
    private static String day(JsonObject trip, String date) {
        return str(trip, "number") + "/" + date;
    }

    private String status(JsonObject trip, String date) {
        String status = billStatus.get(day(trip, date));
        return status == null ? "" : status;
    }

    /** Seat numbers taken on the trip by tickets and vouchers not returned. */
    private List<String> busySeats(JsonObject trip, String date) {
        List<String> busy = new ArrayList<String>();
        for (JsonObject ticket : tickets.values()) {
            if (str(ticket, "trip").equals(day(trip, date)) && !ticket.has("returned")) {
                busy.add(str(ticket, "seat"));
            }
        }
        return busy;
    }

    private JsonObject point(JsonObject trip, int index, String date) {
        JsonObject stop = stop(trip, index);
        JsonObject point = new JsonObject();
        point.addProperty("code", str(stop, "code"));
        point.addProperty("name", stationName(str(stop, "code")));
        point.add("departure", dateTime(date, stop.has("departure") ? str(stop, "departure") : str(stop, "arrival")));
        point.add("arrival", dateTime(date, stop.has("arrival") ? str(stop, "arrival") : str(stop, "departure")));
        return point;
    }

    private static JsonObject dateTime(String date, String time) {
        JsonObject dateTime = new JsonObject();
        dateTime.addProperty("date", date);
        dateTime.addProperty("time", time);
        return dateTime;
    }

    private void tripHeader(JsonObject target, JsonObject trip) {
        JsonArray route = trip.getAsJsonArray("route");
        target.addProperty("carrier_code", str(trip, "carrier"));
        target.addProperty("carrier_name", str(carrier(trip), "name"));
        target.addProperty("number", str(trip, "number"));
        target.addProperty("start_code", str(route.get(0).getAsJsonObject(), "code"));
        target.addProperty("start_name", stationName(str(route.get(0).getAsJsonObject(), "code")));
        target.addProperty("end_code", str(route.get(route.size() - 1).getAsJsonObject(), "code"));
        target.addProperty("end_name", stationName(str(route.get(route.size() - 1).getAsJsonObject(), "code")));
    }

    private JsonObject bus(JsonObject trip) {
        JsonObject bus = trip.getAsJsonObject("bus").deepCopy();
        bus.addProperty("arrived", "yes");
        return bus;
    }

    private JsonElement listTrips(Map<String, String> form) throws Refusal {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        Date begin, end;
        try {
            begin = format.parse(need(form, "begin_ts"));
            end = format.parse(need(form, "end_ts"));
        } catch (ParseException e) {
            throw new Refusal(-32600, "Невірний формат часу");
        }
        String from = form.get("from_code") == null ? str(data.getAsJsonObject("station"), "code") : form.get("from_code");
        String to = form.get("to_code");
        String wanted = form.get("bill_status") == null ? "" : form.get("bill_status");
        int limit = Integer.parseInt(need(form, "limit"));
        JsonArray found = new JsonArray();
        List<Date> days = new ArrayList<Date>();
        Calendar day = Calendar.getInstance();
        day.setTime(begin);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        for (; !day.getTime().after(end); day.add(Calendar.DAY_OF_MONTH, 1)) {
            days.add(day.getTime());
        }
        for (Date onDay : days) {
            String date = new SimpleDateFormat("dd.MM.yy").format(onDay);
            for (JsonElement e : data.getAsJsonArray("trips")) {
                JsonObject trip = e.getAsJsonObject();
                int fromIndex = stopIndex(trip, from);
                int toIndex = to == null ? trip.getAsJsonArray("route").size() - 1 : stopIndex(trip, to);
                if (fromIndex < 0 || toIndex <= fromIndex || found.size() >= limit) {
                    continue;
                }
                if (!wanted.equals("*") && !wanted.equals(status(trip, date))) {
                    continue;
                }
                Date departure;
                try {
                    departure = format.parse(new SimpleDateFormat("dd.MM.yyyy").format(onDay) + " " + str(stop(trip, fromIndex), "departure"));
                } catch (ParseException ex) {
                    continue;
                }
                if (departure.before(begin) || departure.after(end)) {
                    continue;
                }
                JsonObject item = new JsonObject();
                tripHeader(item, trip);
                item.addProperty("price", money(price(trip, fromIndex, toIndex)));
                item.add("bus", bus(trip));
                item.addProperty("bill_status", status(trip, date));
                item.addProperty("free_seats", String.valueOf(trip.get("seats").getAsInt() - busySeats(trip, date).size()));
                item.addProperty("reliability", "100");
                item.add("from", point(trip, fromIndex, date));
                item.add("to", point(trip, toIndex, date));
                found.add(item);
            }
        }
        if (found.size() == 0) {
            throw new Refusal(NOT_FOUND, "Рейсів не знайдено");
        }
        return object("trip", found);
    }

    private JsonObject describe(JsonObject trip, String from, String date) throws Refusal {
        int fromIndex = stopIndex(trip, from);
        if (fromIndex < 0) {
            throw new Refusal(NOT_FOUND, "Рейс не проходить через " + from);
        }
        JsonObject description = new JsonObject();
        tripHeader(description, trip);
        description.addProperty("reability", "100");
        description.addProperty("bill_status", status(trip, date));
        JsonObject info = new JsonObject();
        info.addProperty("question", "Прізвище пасажира");
        info.addProperty("required", "no");
        description.add("additional_info", info);
        description.add("benefits", data.getAsJsonArray("benefits"));
        description.add("bus", bus(trip));
        JsonArray route = new JsonArray();
        for (int i = 0; i < trip.getAsJsonArray("route").size(); i++) {
            JsonObject stop = stop(trip, i);
            JsonObject item = new JsonObject();
            item.addProperty("code", str(stop, "code"));
            item.addProperty("name", stationName(str(stop, "code")));
            item.addProperty("arrival_time", stop.has("arrival") ? str(stop, "arrival") : "");
            item.addProperty("departure_time", stop.has("departure") ? str(stop, "departure") : "");
            item.addProperty("distance", str(stop, "distance"));
            // Stops up to the boarding one are not sold from it.
            item.addProperty("price", i > fromIndex ? money(price(trip, fromIndex, i)) : "");
            route.add(item);
        }
        description.add("route", route);
        JsonArray seats = new JsonArray();
        for (String seat : busySeats(trip, date)) {
            JsonObject item = new JsonObject();
            item.addProperty("number", seat);
            item.addProperty("from_code", from);
            item.addProperty("to_code", "");
            seats.add(item);
        }
        description.add("seats", seats);
        description.addProperty("seats_busy", String.valueOf(seats.size()));
        return description;
    }

    // ---- tickets ----

    private JsonObject buy(Map<String, String> form) throws Refusal {
        JsonObject trip = trip(form.get("trip_number"));
        String date = need(form, "date");
        if (status(trip, date).equals("РО") || (status(trip, date).equals("БЛ") && form.get("blocked_bill") == null)) {
            throw new Refusal(BAD_BILL, "Продаж на рейс закрито");
        }
        String type = need(form, "tkt.0.type");
        double discount = 0;
        for (JsonElement e : data.getAsJsonArray("benefits")) {
            if (str(e.getAsJsonObject(), "ticket_type").equals(type)) {
                discount = e.getAsJsonObject().get("discount").getAsDouble();
            }
        }
        String baggage = form.get("tkt.0.baggage") == null ? "0" : form.get("tkt.0.baggage");
        JsonObject ticket = sell(trip, date, need(form, "from_code"), need(form, "to_code"), type, discount,
                Integer.parseInt(baggage), need(form, "tkt.0.outer_number"), "");
        return ticketReply(trip, ticket);
    }

    private JsonObject sell(JsonObject trip, String date, String from, String to, String type, double discount, int baggage,
                            String outerNumber, String passenger) throws Refusal {
        int fromIndex = stopIndex(trip, from), toIndex = stopIndex(trip, to);
        if (fromIndex < 0 || toIndex <= fromIndex) {
            throw new Refusal(NOT_FOUND, "Рейс не йде з " + from + " до " + to);
        }
        List<String> busy = busySeats(trip, date);
        String seat = null;
        for (int i = 1; i <= trip.get("seats").getAsInt() && seat == null; i++) {
            if (!busy.contains(String.valueOf(i))) {
                seat = String.valueOf(i);
            }
        }
        if (seat == null) {
            throw new Refusal(NO_SEATS, "Вільних місць немає");
        }
        double tariff = round(price(trip, fromIndex, toIndex) * (1 - discount));
        double insurance = Double.parseDouble(str(data, "insurance"));
        double baggagePrice = round(baggage * tariff * Double.parseDouble(str(data, "baggage_share")));
        JsonArray money = new JsonArray();
        money.add(moneyLine("ТРФ", "Тариф", money(tariff)));
        money.add(moneyLine("ТРФн", "ПДВ", money(round(tariff / 6)) + ",.2н"));
        money.add(moneyLine("СТР", "Страховий збір", money(insurance)));
        if (baggage > 0) {
            money.add(moneyLine("БГЖ", "Багаж", money(baggagePrice)));
            money.add(moneyLine("БГЖн", "ПДВ", money(round(baggagePrice / 6)) + ",.2н"));
        }
        JsonObject ticket = new JsonObject();
        ticket.addProperty("trip", day(trip, date));
        ticket.addProperty("date", date);
        ticket.addProperty("from", from);
        ticket.addProperty("to", to);
        ticket.addProperty("type", type);
        ticket.addProperty("outer_number", outerNumber);
        ticket.addProperty("inner_number", String.format("%s-%05d", str(data.getAsJsonObject("station"), "code"), ++ticketCounter));
        ticket.addProperty("seat", seat);
        ticket.addProperty("passenger", passenger);
        ticket.addProperty("tariff", tariff);
        ticket.addProperty("insurance", insurance);
        ticket.addProperty("baggage", baggage);
        ticket.addProperty("baggage_price", baggagePrice);
        ticket.add("money", money);
        tickets.put(str(ticket, "inner_number"), ticket);
        income += total(ticket);
        return ticket;
    }

    private static double total(JsonObject ticket) {
        return ticket.get("tariff").getAsDouble() + ticket.get("insurance").getAsDouble() + ticket.get("baggage_price").getAsDouble();
    }

    private static JsonObject moneyLine(String code, String name, String amount) {
        JsonObject line = new JsonObject();
        line.addProperty("code", code);
        line.addProperty("name", name);
        line.addProperty("amount", amount);
        return line;
    }

    private JsonObject ticketReply(JsonObject trip, JsonObject ticket) {
        int fromIndex = stopIndex(trip, str(ticket, "from")), toIndex = stopIndex(trip, str(ticket, "to"));
        JsonObject reply = new JsonObject();
        reply.addProperty("distance", String.valueOf(Integer.parseInt(str(stop(trip, toIndex), "distance"))
                - Integer.parseInt(str(stop(trip, fromIndex), "distance"))));
        reply.add("from", point(trip, fromIndex, str(ticket, "date")));
        reply.add("to", point(trip, toIndex, str(ticket, "date")));
        JsonObject tripInfo = new JsonObject();
        tripHeader(tripInfo, trip);
        tripInfo.addProperty("insurance", "Страховик: ПрАТ СК Дорога, договір 12/2026");
        JsonArray analytics = new JsonArray();
        JsonObject edrpou = new JsonObject();
        edrpou.addProperty("code", "ЄДРПОУ");
        edrpou.addProperty("value", str(carrier(trip), "edrpou"));
        analytics.add(edrpou);
        tripInfo.add("carrier_anl", analytics);
        reply.add("trip", tripInfo);
        JsonObject sold = new JsonObject();
        sold.addProperty("type", str(ticket, "type"));
        sold.addProperty("outer_number", str(ticket, "outer_number"));
        sold.addProperty("additional_info", str(ticket, "passenger"));
        sold.addProperty("inner_number", str(ticket, "inner_number"));
        JsonObject seat = new JsonObject();
        seat.addProperty("number", str(ticket, "seat"));
        seat.addProperty("class", "Місце сидяче");
        sold.add("seat", seat);
        sold.addProperty("document_number", str(ticket, "outer_number"));
        sold.add("money", ticket.getAsJsonArray("money"));
        sold.addProperty("transfered", ticket.has("transfered") ? str(ticket, "transfered") : "no");
        JsonArray list = new JsonArray();
        list.add(sold);
        reply.add("ticket", list);
        return reply;
    }

    private JsonObject giveBack(String innerNumber) throws Refusal {
        JsonObject ticket = tickets.get(innerNumber);
        if (ticket == null || ticket.has("returned")) {
            throw new Refusal(BAD_TICKET, "Квиток " + innerNumber + " не знайдено");
        }
        ticket.addProperty("returned", true);
        outgo += total(ticket);
        JsonObject reply = new JsonObject();
        reply.addProperty("rule_code", "0");
        reply.addProperty("inner_number", innerNumber);
        reply.add("money", ticket.getAsJsonArray("money"));
        JsonArray rules = new JsonArray();
        JsonObject rule = new JsonObject();
        rule.addProperty("count", "1");
        rule.addProperty("code", "0");
        rule.addProperty("text", "Повернення до відправлення: 100%");
        rules.add(rule);
        reply.add("rules", rules);
        return reply;
    }

    private JsonObject voucher(Map<String, String> form) throws Refusal {
        String code = need(form, "outer_number");
        JsonObject voucher = null;
        for (JsonElement e : data.getAsJsonArray("vouchers")) {
            if (str(e.getAsJsonObject(), "code").equals(code)) {
                voucher = e.getAsJsonObject();
            }
        }
        if (voucher == null || usedVouchers.contains(code)) {
            throw new Refusal(BAD_VOUCHER, "Ваучер " + code + " не дійсний");
        }
        JsonObject trip = trip(str(voucher, "trip"));
        JsonObject ticket = voucherTickets.get(code);
        if (ticket == null) {
            ticket = sell(trip, today(), str(voucher, "from"), str(voucher, "to"), str(data, "full_fare_type"), 0, 0, code, str(voucher, "owner"));
            ticket.addProperty("transfered", str(voucher, "transfered"));
            voucherTickets.put(code, ticket);
        }
        if ("yes".equals(form.get("commit"))) {
            usedVouchers.add(code);
            ticket.addProperty("outer_number", need(form, "document_number"));
        }
        return ticketReply(trip, ticket);
    }

    // ---- bills ----

    private JsonObject bill(JsonObject trip, String date) {
        String number = str(trip, "number");
        JsonObject bill = new JsonObject();
        bill.addProperty("date", date);
        bill.addProperty("trip_number", number);
        bill.addProperty("inner_number", "В-" + number + "-" + date);
        bill.addProperty("t_s_a", "ШЛ-" + number);
        if (billSecret.containsKey(day(trip, date))) {
            bill.addProperty("secret", billSecret.get(day(trip, date)));
        }
        bill.addProperty("carrier_code", str(trip, "carrier"));
        bill.addProperty("carrier_name", str(carrier(trip), "name"));
        bill.addProperty("bs_code", str(data.getAsJsonObject("station"), "code"));
        bill.addProperty("bs_name", str(data.getAsJsonObject("station"), "name"));
        JsonArray route = trip.getAsJsonArray("route");
        bill.addProperty("trip_name", stationName(str(route.get(0).getAsJsonObject(), "code")) + " - "
                + stationName(str(route.get(route.size() - 1).getAsJsonObject(), "code")));
        bill.addProperty("outer_number", number);
        bill.addProperty("generation_date", today());
        bill.addProperty("generation_time", new SimpleDateFormat("HH:mm").format(new Date()));
        JsonArray sold = new JsonArray();
        for (JsonObject ticket : tickets.values()) {
            if (str(ticket, "trip").equals(day(trip, date)) && !ticket.has("returned")) {
                JsonObject line = new JsonObject();
                line.addProperty("type", str(ticket, "type"));
                line.addProperty("outer_number", str(ticket, "outer_number"));
                line.addProperty("inner_number", str(ticket, "inner_number"));
                line.addProperty("from_code", str(ticket, "from"));
                line.addProperty("from_name", stationName(str(ticket, "from")));
                line.addProperty("to_code", str(ticket, "to"));
                line.addProperty("to_name", stationName(str(ticket, "to")));
                line.addProperty("seat", str(ticket, "seat"));
                line.addProperty("price", money(total(ticket)));
                line.addProperty("tariff", money(ticket.get("tariff").getAsDouble()));
                line.addProperty("insurance", money(ticket.get("insurance").getAsDouble()));
                line.addProperty("baggage", ticket.get("baggage").getAsInt() == 0 ? "0" : money(ticket.get("baggage_price").getAsDouble()));
                line.addProperty("vat", money(round(ticket.get("tariff").getAsDouble() / 6)));
                sold.add(line);
            }
        }
        bill.add("ticket", sold);
        JsonObject bus = trip.getAsJsonObject("bus");
        bill.add("bus", bus);
        String departure = str(stop(trip, 0), "departure");
        JsonObject departureTime = new JsonObject();
        departureTime.addProperty("planned", departure);
        departureTime.addProperty("actual", status(trip, date).equals("РО") ? departure : "");
        bill.add("departure_time", departureTime);
        JsonObject arrivalTime = new JsonObject();
        arrivalTime.addProperty("planned", departure);
        arrivalTime.addProperty("actual", departure);
        bill.add("arrival_time", arrivalTime);
        return bill;
    }

    private JsonObject closeBill(JsonObject trip, String date) throws Refusal {
        if (status(trip, date).equals("РО")) {
            throw new Refusal(BAD_BILL, "Відомість рейсу " + str(trip, "number") + " вже закрита");
        }
        billStatus.put(day(trip, date), "РО");
        billSecret.put(day(trip, date), String.format("%04d", ++billCounter * 37 % 10000));
        return bill(trip, date);
    }

    private JsonObject openBill(Map<String, String> form) throws Refusal {
        JsonObject trip = trip(form.get("trip_number"));
        String date = need(form, "date");
        if (!status(trip, date).equals("РО")) {
            throw new Refusal(BAD_BILL, "Відомість рейсу " + str(trip, "number") + " не закрита");
        }
        billStatus.put(day(trip, date), need(form, "bill_status"));
        JsonObject reply = new JsonObject();
        reply.addProperty("bill_status", status(trip, date));
        return reply;
    }

    // ---- money ----

    private JsonObject operation(Map<String, String> form, String list) throws Refusal {
        String code = need(form, "code");
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray(list)) {
            known |= str(e.getAsJsonObject(), "code").equals(code);
        }
        if (!known) {
            throw new Refusal(BAD_OPERATION, "Операцію " + code + " не знайдено");
        }
        double amount = Double.parseDouble(need(form, "amount"));
        if (list.equals("various_operations")) {
            need(form, "number_of_payments");
            income += amount;
        } else if (amount > 0) {
            // The app sends money taken out of the till as a positive amount.
            withdrawal += amount;
        } else {
            payment -= amount;
        }
        return state();
    }

    private JsonObject state() {
        JsonObject state = new JsonObject();
        state.addProperty("balance_begin", 0.0);
        state.addProperty("balance_end", round(income - outgo + payment - withdrawal));
        state.addProperty("income", round(income));
        state.addProperty("outgo", round(outgo));
        state.addProperty("payment", round(payment));
        state.addProperty("withdrawal", round(withdrawal));
        state.add("turnovers", new JsonArray());
        return state;
    }

    // ---- helpers ----

    private static JsonObject object(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}

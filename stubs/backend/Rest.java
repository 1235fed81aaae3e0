/*
 * Backend stand-in: the REST API under AppConfig's base URL (.../v1/), served with the JDK
 * HttpServer from an in-memory store. Answers are the app's own model classes written by Gson;
 * errors are a JSON list of {code, message} with the codes the app's handlers switch on.
 * Mails it would send are printed as "MAIL to <email>: <link>".
 */
package backend;

import com.android.iman.api.model.Account;
import com.android.iman.api.model.AppVersion;
import com.android.iman.api.model.Couple;
import com.android.iman.api.model.Match;
import com.android.iman.api.model.Oauth;
import com.android.iman.api.model.Photo;
import com.android.iman.model.RankCountry;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

class Rest {
    static final String WEBSITE = "http://website.example/";
    /** Largest difference between the device clock (Date header) and this one, in ms. */
    static final long CLOCK_SKEW = 10 * 60 * 1000L;
    static final long TEMPORARY_TOKEN_LIFE = 24 * 60 * 60 * 1000L;

    static class User {
        String id, email, password, fbId, name, description = "", birthday, genre, looking = "", language,
                country, phone, xmppSecret;
        double latitude, longitude;
        boolean realCoordinates, validatedEmail;
        int distance, ageMin, ageMax, birthdayLeftChanges = 1, genreLeftChanges = 1;
        long lastSeen = System.currentTimeMillis();
        final List<Pic> photos = new ArrayList<>();

        String chatId() {
            return id + "@" + Chat.DOMAIN;
        }
    }

    static class Pic {
        int id;
        String url, type;
        byte[] data;
    }

    static class Pair {
        String id, a, b;
        final Set<String> bannedBy = new HashSet<>();
    }

    /** An error answer: HTTP status, numeric code and message. */
    static class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    final Gson gson = new Gson();
    final Properties options;
    final Chat chat;
    final String base;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String[]> sessions = new HashMap<>(); // token -> {user id, token secret}
    final Map<String, Object[]> temporaryTokens = new HashMap<>(); // token -> {user id, expiry}
    final Map<String, Boolean> votes = new HashMap<>(); // "voter>voted" -> liked
    final List<Pair> couples = new ArrayList<>();
    final List<String[]> claims = new ArrayList<>(); // {from, about, reason}
    int lastId, lastPhotoId, lastCoupleId;

    Rest(InetAddress address, int port, Properties options, Chat chat) throws IOException {
        this.options = options;
        this.chat = chat;
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/v1/", this::serve);
        server.start();
        base = "http://" + address.getHostAddress() + ":" + server.getAddress().getPort() + "/v1/";
    }

    synchronized void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            body = route(exchange, exchange.getRequestMethod(),
                    exchange.getRequestURI().getPath().substring("/v1/".length()).split("/"), params(exchange));
        } catch (Failure failure) {
            status = failure.status;
            JsonObject error = new JsonObject();
            error.addProperty("code", failure.code);
            error.addProperty("message", failure.getMessage());
            JsonArray list = new JsonArray();
            list.add(error);
            body = list.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = "";
        }
        byte[] bytes = body instanceof Pic ? ((Pic) body).data : ((String) body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body instanceof Pic ? ((Pic) body).type
                : "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    Object route(HttpExchange exchange, String method, String[] path, Map<String, Object> params) throws Failure {
        boolean named = path.length > 1 && Arrays.asList("account", "oauth").contains(path[0]);
        String call = method + " " + path[0] + (named ? "/" + path[1] : "");
        switch (call) {
            case "GET help":
                JsonObject version = new JsonObject();
                version.addProperty("version", options.getProperty("version", "1.0"));
                version.addProperty("versionMin", options.getProperty("versionMin", "1.0"));
                JsonArray blocked = new JsonArray();
                for (String v : options.getProperty("versionsBlocked", "").split(",")) {
                    if (!v.trim().isEmpty()) {
                        blocked.add(v.trim());
                    }
                }
                version.add("versionsBlocked", blocked);
                version.addProperty("storeUrl", options.getProperty("storeUrl", WEBSITE + "store"));
                return write(version, AppVersion.class);
            case "POST oauth/access-token":
                return signIn(params);
            case "POST oauth/access-token-temporal":
                Object[] temporary = temporaryTokens.remove(text(params, "token"));
                if (temporary == null || (long) temporary[1] < System.currentTimeMillis()
                        || !users.containsKey(temporary[0])) {
                    throw new Failure(400, "11002", "This link is not valid any more.");
                }
                return session(users.get(temporary[0]));
            case "POST account/recover_password":
                for (User u : users.values()) {
                    if (u.email.equalsIgnoreCase(text(params, "email"))) {
                        mail(u, "newpassword");
                    }
                }
                return "";
            case "POST account/register":
                return register(params);
            case "GET photos":
                for (User u : users.values()) {
                    for (Pic pic : u.photos) {
                        if (String.valueOf(pic.id).equals(path[1]) && pic.data != null) {
                            return pic;
                        }
                    }
                }
                throw new Failure(404, "12001", "Not found");
            case "GET rankings":
                return rankings(path, params);
        }
        User user = signedIn(exchange);
        switch (call) {
            case "DELETE oauth/access-token":
                sessions.remove(exchange.getRequestHeaders().getFirst("X-Access-Token"));
                return "";
            case "GET account":
                return write(account(user, true), Account.class);
            case "PUT account":
                return update(user, params);
            case "DELETE account":
                delete(user);
                return "";
            case "POST account/photo":
            case "PUT account/photo":
            case "DELETE account/photo":
            case "POST account/external_photo":
                return photo(user, method, path, params);
            case "GET matches":
                JsonArray matches = new JsonArray();
                for (User other : users.values()) {
                    if (other != user && !votes.containsKey(user.id + ">" + other.id) && couple(user, other) == null
                            && fits(user, other) && fits(other, user)) {
                        JsonObject match = new JsonObject();
                        match.addProperty("id", other.id);
                        match.add("account", account(other, false));
                        match.addProperty("distance", Math.round(distance(user, other) * 10) / 10.0);
                        matches.add(match);
                    }
                }
                return write(matches, Match[].class);
            case "PUT matches":
                return vote(user, find(path[1]), "true".equals(text(params, "confirmed")));
            case "GET couples":
                if (path.length == 1) {
                    JsonArray list = new JsonArray();
                    for (Pair pair : couples) {
                        if ((pair.a.equals(user.id) || pair.b.equals(user.id)) && !pair.bannedBy.contains(user.id)) {
                            list.add(couple(pair, user));
                        }
                    }
                    return write(list, Couple[].class);
                }
                Pair pair = couple(user, find(path[1]));
                if (pair == null) {
                    throw new Failure(404, "12001", "Not found");
                }
                return write(couple(pair, user), Couple.class);
            case "PUT couples":
                for (Pair p : couples) {
                    if (p.id.equals(path[1]) && (p.a.equals(user.id) || p.b.equals(user.id))) {
                        if ("true".equals(text(params, "banned"))) {
                            p.bannedBy.add(user.id);
                        } else {
                            p.bannedBy.remove(user.id);
                        }
                        return "";
                    }
                }
                throw new Failure(404, "12001", "Not found");
            case "POST users":
                claims.add(new String[] {user.id, find(path[1]).id, text(params, "reason")});
                return "";
        }
        throw new Failure(404, "12001", "Not found");
    }

    /** The account behind the request's tokens, once its Date header shows the device clock is right. */
    User signedIn(HttpExchange exchange) throws Failure {
        String date = exchange.getRequestHeaders().getFirst("Date");
        if (date != null) {
            long device = ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
            if (Math.abs(device - System.currentTimeMillis()) > CLOCK_SKEW) {
                throw new Failure(403, "11013", "The time of your device is wrong.");
            }
        }
        String[] session = sessions.get(exchange.getRequestHeaders().getFirst("X-Access-Token"));
        if (session == null || !session[1].equals(exchange.getRequestHeaders().getFirst("X-Token-Secret"))
                || !users.containsKey(session[0])) {
            throw new Failure(401, "11015", "Your session is no longer valid.");
        }
        User user = users.get(session[0]);
        user.lastSeen = System.currentTimeMillis();
        return user;
    }

    String signIn(Map<String, Object> params) throws Failure {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(text(params, "x_auth_email"))
                    && ((params.containsKey("x_auth_password") && text(params, "x_auth_password").equals(u.password))
                    || (params.containsKey("x_auth_fbid") && text(params, "x_auth_fbid").equals(u.fbId)))) {
                return session(u);
            }
        }
        throw new Failure(401, "11005", "Wrong email or password.");
    }

    String session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new String[] {u.id, secret});
        JsonObject oauth = new JsonObject();
        oauth.addProperty("token", token);
        oauth.addProperty("tokenSecret", secret);
        oauth.addProperty("xmppTokenSecret", u.xmppSecret);
        return write(oauth, Oauth.class);
    }

    /** Prints the mail with the link that signs the user in once, for an email check or a new password. */
    void mail(User u, String route) {
        String token = UUID.randomUUID().toString().replace("-", "");
        temporaryTokens.put(token, new Object[] {u.id, System.currentTimeMillis() + TEMPORARY_TOKEN_LIFE});
        System.out.println("MAIL to " + u.email + ": " + WEBSITE + "#" + route + "/" + token);
    }

    String register(Map<String, Object> params) throws Failure {
        User u = new User();
        u.email = text(params, "email");
        u.password = (String) params.get("password");
        u.fbId = (String) params.get("fbid");
        u.name = text(params, "name");
        u.birthday = text(params, "birthday");
        u.genre = text(params, "genre");
        u.looking = text(params, "looking_for_genre");
        u.language = text(params, "language");
        if (!u.email.contains("@") || u.name.trim().isEmpty() || age(u.birthday) < 0
                || !(u.genre.equals("F") || u.genre.equals("M"))
                || (u.fbId == null && (u.password == null || u.password.length() < 6))) {
            throw new Failure(400, "12018", "Some of the data is not valid.");
        }
        for (User other : users.values()) {
            if (other.email.equalsIgnoreCase(u.email)) {
                throw new Failure(400, "12015", "This email is already registered.");
            }
        }
        if (age(u.birthday) < 14) {
            throw new Failure(400, "12017", "You are too young to register.");
        }
        u.distance = number(params, "distance", 500);
        u.ageMin = number(params, "age_min", 18);
        u.ageMax = number(params, "age_max", 100);
        if (params.containsKey("latitude") && params.containsKey("longitude")) {
            u.latitude = Double.parseDouble(text(params, "latitude"));
            u.longitude = Double.parseDouble(text(params, "longitude"));
            u.realCoordinates = true;
        }
        u.id = String.valueOf(++lastId);
        u.xmppSecret = UUID.randomUUID().toString().replace("-", "");
        try {
            chat.addUser(u.chatId(), u.xmppSecret);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        users.put(u.id, u);
        mail(u, "validatemail");
        return write(account(u, true), Account.class);
    }

    String update(User u, Map<String, Object> params) throws Failure {
        if (params.containsKey("password") && text(params, "password").length() < 6) {
            throw new Failure(400, "12018", "Some of the data is not valid.");
        }
        for (Map.Entry<String, Object> param : params.entrySet()) {
            String value = String.valueOf(param.getValue());
            switch (param.getKey()) {
                case "fbid": u.fbId = value; break;
                case "validated_email": u.validatedEmail = value.equals("1"); break;
                case "password": u.password = value; break;
                case "name": u.name = value; break;
                case "description": u.description = value; break;
                case "distance": u.distance = Integer.parseInt(value); break;
                case "age_min": u.ageMin = Integer.parseInt(value); break;
                case "age_max": u.ageMax = Integer.parseInt(value); break;
                case "looking_for_genre": u.looking = value; break;
                case "country": u.country = value; break;
                case "phone": u.phone = value; break;
                case "latitude": u.latitude = Double.parseDouble(value); u.realCoordinates = true; break;
                case "longitude": u.longitude = Double.parseDouble(value); u.realCoordinates = true; break;
                case "genre":
                    if (!value.equals(u.genre) && u.genreLeftChanges > 0 && (value.equals("F") || value.equals("M"))) {
                        u.genre = value;
                        u.genreLeftChanges--;
                    }
                    break;
                case "birthday":
                    if (!value.equals(u.birthday) && u.birthdayLeftChanges > 0 && age(value) >= 14) {
                        u.birthday = value;
                        u.birthdayLeftChanges--;
                    }
                    break;
            }
        }
        return write(account(u, true), Account.class);
    }

    void delete(User u) {
        users.remove(u.id);
        sessions.values().removeIf(session -> session[0].equals(u.id));
        couples.removeIf(pair -> pair.a.equals(u.id) || pair.b.equals(u.id));
        try {
            chat.disableUser(u.chatId());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Object photo(User u, String method, String[] path, Map<String, Object> params) throws Failure {
        Pic pic = new Pic();
        if (path.length > 2) {
            pic = null;
            for (Pic p : u.photos) {
                if (String.valueOf(p.id).equals(path[2])) {
                    pic = p;
                }
            }
            if (pic == null) {
                throw new Failure(404, "13004", "The photo could not be found.");
            }
            if (method.equals("DELETE")) {
                u.photos.remove(pic);
                return write(photo(pic), Photo.class); // the app reads an empty answer as an error
            }
        }
        pic.id = ++lastPhotoId; // a new address for new content
        if (path[1].equals("external_photo")) {
            String url = text(params, "url");
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                throw new Failure(400, "13004", "The photo could not be saved.");
            }
            pic.url = url;
        } else {
            Object[] file = (Object[]) params.get("file");
            if (file == null || ((byte[]) file[1]).length == 0) {
                throw new Failure(400, "13004", "The photo could not be saved.");
            }
            pic.url = null;
            pic.type = (String) file[0];
            pic.data = (byte[]) file[1];
        }
        if (!u.photos.contains(pic)) {
            u.photos.add(pic);
        }
        return write(photo(pic), Photo.class);
    }

    String vote(User user, User other, boolean liked) {
        votes.put(user.id + ">" + other.id, liked);
        if (!liked || !Boolean.TRUE.equals(votes.get(other.id + ">" + user.id)) || couple(user, other) != null) {
            return "[]";
        }
        Pair pair = new Pair();
        pair.id = String.valueOf(++lastCoupleId);
        pair.a = user.id;
        pair.b = other.id;
        couples.add(pair);
        try {
            chat.pair(user.chatId(), other.chatId(), user.name, other.name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return write(couple(pair, user), Couple.class);
    }

    String rankings(String[] path, Map<String, Object> params) {
        if (path.length > 1 && path[1].equals("countries")) {
            Map<String, RankCountry> countries = new TreeMap<>();
            for (User u : users.values()) {
                if (u.country != null && !u.country.isEmpty()) {
                    String name = new Locale("", u.country.toUpperCase(Locale.ROOT)).getDisplayCountry(Locale.ENGLISH);
                    countries.put(name, new RankCountry(u.country, name, null));
                }
            }
            return gson.toJson(countries.values());
        }
        List<User> ranked = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.photos.isEmpty() && (path.length < 2 || path[1].equalsIgnoreCase(u.country))
                    && (!params.containsKey("genre") || text(params, "genre").equals(u.genre))) {
                ranked.add(u);
            }
        }
        ranked.sort(Comparator.comparingInt(this::score).reversed());
        JsonArray list = new JsonArray();
        // the best 100, best last: the app's grid shows the list from its end
        for (User u : ranked.subList(0, Math.min(100, ranked.size()))) {
            list.asList().add(0, account(u, false));
        }
        return write(list, Account[].class);
    }

    // ---- the store seen as the app's models

    JsonObject account(User u, boolean self) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("description", u.description);
        o.addProperty("age", age(u.birthday));
        o.addProperty("genre", u.genre);
        o.addProperty("chatId", u.chatId());
        JsonArray photos = new JsonArray();
        for (Pic pic : u.photos) {
            photos.add(photo(pic));
        }
        o.add("photos", photos);
        o.addProperty("lastConnection", (System.currentTimeMillis() - u.lastSeen) / (60 * 60 * 1000L));
        o.addProperty("realCoordinates", u.realCoordinates);
        o.addProperty("score", String.valueOf(score(u)));
        if (self) {
            o.addProperty("email", u.email);
            o.addProperty("fbId", u.fbId);
            o.addProperty("birthday", u.birthday);
            o.addProperty("phone", u.phone);
            o.addProperty("lookingGenre", u.looking);
            JsonObject lookingAge = new JsonObject();
            lookingAge.addProperty("ageMin", u.ageMin);
            lookingAge.addProperty("ageMax", u.ageMax);
            o.add("lookingAge", lookingAge);
            o.addProperty("distance", u.distance);
            o.addProperty("birthdayLeftChanges", u.birthdayLeftChanges);
            o.addProperty("genreLeftChanges", u.genreLeftChanges);
        }
        return o;
    }

    JsonObject photo(Pic pic) {
        JsonObject o = new JsonObject();
        o.addProperty("id", pic.id);
        o.addProperty("uri", pic.url != null ? pic.url : base + "photos/" + pic.id);
        o.addProperty("href", base + "account/photo/" + pic.id);
        return o;
    }

    JsonObject couple(Pair pair, User asker) {
        JsonObject o = new JsonObject();
        o.addProperty("id", pair.id);
        o.add("account", account(users.get(pair.a.equals(asker.id) ? pair.b : pair.a), false));
        return o;
    }

    /** Reads the tree into the app's model class and writes that, so only fields the app knows go out. */
    String write(JsonElement tree, Class<?> model) {
        return gson.toJson(gson.fromJson(tree, model));
    }

    // ---- rules

    Pair couple(User a, User b) {
        for (Pair pair : couples) {
            if ((pair.a.equals(a.id) && pair.b.equals(b.id)) || (pair.a.equals(b.id) && pair.b.equals(a.id))) {
                return pair;
            }
        }
        return null;
    }

    /** Whether other is what u looks for: gender ("" or B: any), age range and distance in km. */
    static boolean fits(User u, User other) {
        int age = age(other.birthday);
        return (u.looking == null || u.looking.isEmpty() || u.looking.equals("B") || u.looking.equals(other.genre))
                && age >= u.ageMin && age <= u.ageMax && distance(u, other) <= u.distance;
    }

    static double distance(User a, User b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Years since a "dd/MM/yyyy" birthday; -1 if it can't be read. */
    static int age(String birthday) {
        try {
            LocalDate born = LocalDate.parse(birthday, DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            return Period.between(born, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Likes the account has received. */
    int score(User u) {
        int likes = 0;
        for (Map.Entry<String, Boolean> vote : votes.entrySet()) {
            if (vote.getValue() && vote.getKey().endsWith(">" + u.id)) {
                likes++;
            }
        }
        return likes;
    }

    User find(String id) throws Failure {
        User u = users.get(id);
        if (u == null) {
            throw new Failure(404, "12001", "Not found");
        }
        return u;
    }

    // ---- requests

    static String text(Map<String, Object> params, String name) {
        Object value = params.get(name);
        return value == null ? "" : value.toString();
    }

    static int number(Map<String, Object> params, String name, int otherwise) {
        return params.containsKey(name) ? Integer.parseInt(text(params, name)) : otherwise;
    }

    /** Query and form parameters as strings; a multipart file part as {content type, bytes}. */
    static Map<String, Object> params(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new LinkedHashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = read(exchange.getRequestBody());
        String query = exchange.getRequestURI().getRawQuery();
        String form = (query == null ? "" : query) + "&"
                + (type.startsWith("application/x-www-form-urlencoded") ? new String(body, StandardCharsets.UTF_8) : "");
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                String name = head.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    String partType = head.contains("Content-Type:")
                            ? head.replaceAll("(?s).*Content-Type:\\s*([^\\r\\n]*).*", "$1") : "application/octet-stream";
                    params.put(name, new Object[] {partType, content.getBytes(StandardCharsets.ISO_8859_1)});
                } else {
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

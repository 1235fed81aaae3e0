package com.android.iman;

import android.os.SystemClock;

import com.android.iman.api.model.Account;
import com.android.iman.api.model.Oauth;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Test support: runs the backend stand-in (stubs/backend) as a JVM of its own, outside
 * Robolectric's sandbox, once per test JVM, and points the app at it through the son.* system
 * properties (set before the app's AppConfig is loaded). Its state lives in system properties and
 * its output in a file, so every sandbox sees the same process.
 */
public final class StandIn {

    private StandIn() {
    }

    /**
     * Makes the stand-in run with these options (e.g. "version=2.0"): keeps it if it already runs
     * with them, else (re)starts it, on the same address and REST port, with an empty store.
     */
    public static synchronized void start(String... options) throws Exception {
        // Options are compared as one joined string, so the same options in another order cause a
        // restart.
        String wanted = String.join(" ", options);
        String pid = System.getProperty("backend.pid");
        if (pid != null) {
            ProcessHandle running = ProcessHandle.of(Long.parseLong(pid)).orElse(null);
            if (running != null && running.isAlive() && wanted.equals(System.getProperty("backend.options"))) {
                return;
            }
            if (running != null) {
                running.destroy();
                // Waiting for exit frees the address and port before the new process binds them.
                running.onExit().get();
            }
        }
        // a loopback address of its own, so test JVMs running side by side don't share ports
        Random random = new Random();
        // Reuses the host across restarts; a first start picks 127.x.y.1 with x and y between 1
        // and 254.
        String host = System.getProperty("son.xmpp.host",
                "127." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254)) + ".1");
        File out = File.createTempFile("backend", ".log");
        out.deleteOnExit();
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "backend.Main", "host=" + host,
                "rest.port=" + System.getProperty("backend.rest.port", "0")));
        command.addAll(Arrays.asList(options));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        // The child process would otherwise outlive the test JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String url = null;
        // The log is polled every 50 ms for up to 60 seconds; the last ready line wins.
        for (long end = System.nanoTime() + 60_000_000_000L; url == null; Thread.sleep(50)) {
            for (String line : Files.readAllLines(out.toPath())) {
                if (line.startsWith("backend ready: ")) {
                    url = line.substring("backend ready: ".length());
                }
            }
            // An exited process fails at once rather than after the full wait.
            if (url == null && (!process.isAlive() || System.nanoTime() > end)) {
                process.destroy();
                throw new IllegalStateException("backend stand-in did not start:\n"
                        + String.join("\n", Files.readAllLines(out.toPath())));
            }
        }
        // These must be set before the app's AppConfig loads, which reads them.
        System.setProperty("son.api.url", url);
        System.setProperty("son.xmpp.host", host);
        System.setProperty("son.ntp.host", host);
        System.setProperty("backend.rest.port", String.valueOf(new URL(url).getPort()));
        System.setProperty("backend.pid", String.valueOf(process.pid()));
        // Recorded so that a later start with the same options keeps this process.
        System.setProperty("backend.options", wanted);
        System.setProperty("backend.out", out.getPath());
    }

    /** What the stand-in printed so far, one entry a line. */
    public static List<String> output() throws Exception {
        return Files.readAllLines(new File(System.getProperty("backend.out")).toPath());
    }

    /** The link of the last mail the stand-in sent to this address, or null. */
    public static String mailedLink(String email) throws Exception {
        String link = null;
        for (String line : output()) {
            if (line.startsWith("MAIL to " + email + ": ")) {
                link = line.substring(("MAIL to " + email + ": ").length());
            }
        }
        return link;
    }

    /** Registers an account as the app's register screen does; genre and lookingFor are F, M (or B). */
    public static Account register(String email, String password, String name, String birthday, String genre,
                                   String lookingFor, double latitude, double longitude) throws Exception {
        return new Gson().fromJson(call("POST", "account/register", null, "email", email, "password", password,
                "name", name, "birthday", birthday, "genre", genre, "looking_for_genre", lookingFor,
                "language", "en", "id_domain", "son", "latitude", String.valueOf(latitude),
                "longitude", String.valueOf(longitude), "distance", "500", "age_min", "18", "age_max", "100"),
                Account.class);
    }

    public static Oauth signIn(String email, String password) throws Exception {
        return new Gson().fromJson(call("POST", "oauth/access-token", null, "x_auth_email", email,
                "x_auth_password", password, "x_auth_mode", "client_auth"), Oauth.class);
    }

    /** The signed-in account as the server holds it now. */
    public static Account account(Oauth session) throws Exception {
        return new Gson().fromJson(call("GET", "account", session), Account.class);
    }

    /**
     * One request to the REST API, as the app sends it (form parameters as name, value, ...;
     * session may be null); returns the body of a 200 answer and throws on any other.
     */
    public static String call(String method, String path, Oauth session, String... params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("son.api.url") + path)
                .openConnection();
        connection.setRequestMethod(method);
        if (session != null) {
            connection.setRequestProperty("X-Access-Token", session.getToken());
            connection.setRequestProperty("X-Token-Secret", session.getTokenSecret());
        }
        if (params.length > 0) {
            StringBuilder form = new StringBuilder();
            // Params are read in name and value pairs; an odd count runs out of bounds.
            for (int i = 0; i < params.length; i += 2) {
                form.append(i > 0 ? "&" : "").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // Answers of 400 and up come on the error stream, which may be null.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // Only 200 counts as success; 201 or 204 throw as well.
        if (status != 200) {
            throw new IllegalStateException(method + " " + path + ": " + status + " " + body);
        }
        return body;
    }

    /**
     * Sets Robolectric's clock to the real time. App code reads it through
     * System.currentTimeMillis() only where its package is instrumented
     * (@Config(instrumentedPackages = "com.android.iman")): until then its clock shows 1970 and the
     * stand-in answers 11013 (wrong device time). Elsewhere app code reads the real clock anyway.
     */
    public static void useRealClock() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
    }
}

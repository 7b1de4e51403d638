// Stand-in, not the real thing: the account sign-in server is not part of this project. This small local
// HTTP server, which GameHost runs for every play, answers the sign-in library from accounts kept in memory.
package com.galnenia.auth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the sign-in (account integration) server: a small HTTP server on
 * 127.0.0.1 that answers the requests AuthApi and GalneniaAuthManager send, with JSON of the shape
 * they read, computed from what was sent. Accounts (mail, password, galnenia id) live in memory;
 * mails "sent" are listed in mails. Point the library at it with the system property
 * galnenia.auth.server = url().
 */
public final class AuthServerStandIn {
    static final class Account {
        String mail, password, galneniaId;
        Account(String mail, String password, String galneniaId) { this.mail = mail; this.password = password; this.galneniaId = galneniaId; }
    }

    public final Map<String, Account> accounts = new HashMap<>();   // by mail
    public final List<String> mails = new ArrayList<>();            // addresses a mail was sent to
    public volatile boolean maintenance;
    private final Map<String, Account> tokens = new HashMap<>();    // platform and master tokens
    private final HttpServer server;
    private int serial;

    public AuthServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** The server ends every session: its master and platform tokens are no longer known (a login gets new ones). */
    public synchronized void expireSessions() { tokens.clear(); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String path = ex.getRequestURI().getPath();
        String body;
        if (path.equals("/auth_integration/authMaintenance.json")) body = "{\"status\":" + maintenance + "}";
        else if (path.equals("/getIntegrationAuth")) body = login(p);
        else if (path.equals("/getGalneniaId")) {
            Account a = tokens.get(p.get("token"));
            body = a == null ? "{\"status\":false}" : "{\"status\":true,\"galnenia_id\":\"" + a.galneniaId + "\"}";
        } else if (path.equals("/registrationPrepareMail")) body = code(register(p));
        else if (path.equals("/requestPasswordReset")) body = code(reset(p));
        else if (path.equals("/requestMailAccountRevise")) body = code(revise(p));
        else if (path.equals("/getLegacyAuth")) body = code(tokens.containsKey(p.get("token")) ? "20003" : "10003");
        else body = null;
        byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(body == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static String code(String resultCode) {
        return "{\"result\":" + resultCode.equals("00000") + ",\"result_code\":\"" + resultCode + "\"}";
    }

    private static boolean missing(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) == null || p.get(k).isEmpty()) return true;
        return false;
    }

    private String login(Map<String, String> p) {
        Account a = accounts.get(p.get("account"));
        if (a == null) return "{\"status\":false}";
        if (!a.password.equals(p.get("password"))) return "{\"status\":true,\"ban\":false,\"master\":{\"status\":false}}";
        String master = "m" + (++serial), token = "t" + serial;
        tokens.put(master, a);
        tokens.put(token, a);
        return "{\"status\":true,\"ban\":false,\"master\":{\"status\":true,\"token\":\"" + master + "\",\"remaining_time\":3600},"
                + "\"" + p.get("platform_code") + "\":{\"status\":true,\"token\":\"" + token + "\",\"remaining_time\":3600}}";
    }

    private String register(Map<String, String> p) {
        if (missing(p, "mail_address", "password")) return "10001";
        if (accounts.containsKey(p.get("mail_address"))) return "40001";
        String id = p.get("galnenia_id");
        if (id == null || id.equals("null") || id.isEmpty()) id = "G" + (++serial);
        for (Account a : accounts.values()) if (a.galneniaId.equals(id)) return "40002";
        accounts.put(p.get("mail_address"), new Account(p.get("mail_address"), p.get("password"), id));
        mails.add(p.get("mail_address"));
        return "00000";
    }

    private String reset(Map<String, String> p) {
        if (!accounts.containsKey(p.get("account"))) return "20002";
        mails.add(p.get("account"));
        return "00000";
    }

    private String revise(Map<String, String> p) {
        if (missing(p, "after_mail_address", "after_password", "mail_address", "password")) return "10001";
        Account a = accounts.get(p.get("mail_address"));
        if (a == null) return "20001";
        if (!a.galneniaId.equals(p.get("galnenia_id"))) return "40004";
        if (!a.password.equals(p.get("password"))) return "40005";
        if (a.mail.equals(p.get("after_mail_address"))) return "40002";
        if (accounts.containsKey(p.get("after_mail_address"))) return "40001";
        accounts.remove(a.mail);
        a.mail = p.get("after_mail_address");
        a.password = p.get("after_password");
        accounts.put(a.mail, a);
        mails.add(a.mail);
        return "00000";
    }
}

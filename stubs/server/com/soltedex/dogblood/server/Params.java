// Stand-in for the app's backend server: the fields of one request (query string and form-encoded UTF-8 body).
package com.soltedex.dogblood.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Params {

    /** "http://host:port/" as the client addressed this server; every URL the server hands out starts with it. */
    final String base;
    private final Map<String, List<String>> fields = new LinkedHashMap<>();

    private Params(String base) {
        this.base = base;
    }

    static Params read(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "localhost:" + ex.getLocalAddress().getPort();
        }
        Params p = new Params("http://" + host + "/");
        p.parse(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
            p.parse(new String(body, StandardCharsets.UTF_8));
        }
        return p;
    }

    private void parse(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    boolean has(String name) {
        return fields.containsKey(name);
    }

    /** The first value of the field, trimmed; "" when it is absent. */
    String get(String name) {
        List<String> values = fields.get(name);
        return values == null ? "" : values.get(0).trim();
    }

    List<String> all(String name) {
        List<String> values = fields.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    /** 1-based page number; a missing or malformed one is page 1. */
    int page() {
        try {
            return Math.max(1, Integer.parseInt(get("Page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    Map<String, String> flat() {
        Map<String, String> m = new LinkedHashMap<>();
        for (String name : fields.keySet()) {
            m.put(name, get(name));
        }
        return m;
    }
}

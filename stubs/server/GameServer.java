/*
 * Stand-in for the game's online server, which is not rebuilt here. It is a plain relay between
 * players, on localhost only, for running and testing the game: start it with
 *   java stubs/server/GameServer.java [port]      (the port defaults to 8765, as in the JAD)
 * Requests are form-encoded POSTs to /game?type=N with the fields Name, Data and Score:
 *   3 new race: the first of a round becomes the round's race; every reply carries it.
 *   2 bet: the round's race, then the stakes last bet by a player of another name (m..r, "s").
 *   0 race over: the finished race's round ends.
 *   1 scorecard and 4 submit score: the six best scores, name@score/name*score~...&score;
 *     a submission adds its score ahead of equal ones, and its reply ends with "$" and its rank.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {
    private static final String NO_STAKES = "0n0o0p0q0r0s";
    private static final String SEPARATORS = "@/*~^()!#%&";

    private String round;
    private final Map<String, String> stakes = new HashMap<>();
    private final List<String> names = new ArrayList<>();
    private final List<Integer> scores = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        GameServer game = new GameServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/game", game::handle);
        server.start();
        System.out.println("GameServer listening on localhost:" + port);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String query = exchange.getRequestURI().getQuery();
        Map<String, String> fields = decode(query == null ? "" : query);
        fields.putAll(decode(read(exchange.getRequestBody())));
        String reply;
        int status = 200;
        try {
            reply = answer(Integer.parseInt(fields.get("type")), fields);
        } catch (RuntimeException ex) {
            reply = "bad request: " + ex;
            status = 400;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized String answer(int type, Map<String, String> fields) {
        String name = fields.getOrDefault("Name", "");
        String data = fields.getOrDefault("Data", "");
        // the race alone: the speeds and the odds, up to and including "m"
        String race = data.substring(0, data.indexOf('m', 300) + 1);
        switch (type) {
            case 3:
                if (round == null) {
                    round = race;
                }
                return round;
            case 2: {
                if (round == null) {
                    round = race;
                }
                stakes.put(name, data.substring(race.length()));
                String other = NO_STAKES;
                for (Map.Entry<String, String> bet : stakes.entrySet()) {
                    if (!bet.getKey().equals(name)) {
                        other = bet.getValue();
                    }
                }
                return round + other;
            }
            case 0:
                // A player still finishing an older race does not end the round begun since.
                if (race.equals(round)) {
                    round = null;
                    stakes.clear();
                }
                return "ok";
            case 1:
                return table();
            case 4: {
                int score = Integer.parseInt(fields.get("Score"));
                int rank = 0;
                while (rank < scores.size() && scores.get(rank) > score) {
                    rank++;
                }
                // separators would break the table's format, so they are left out of names
                String clean = name;
                for (char separator : (SEPARATORS + "$").toCharArray()) {
                    clean = clean.replace(String.valueOf(separator), "");
                }
                names.add(rank, clean.isEmpty() ? "-" : clean);
                scores.add(rank, score);
                return table() + "$" + (rank + 1);
            }
            default:
                throw new IllegalArgumentException("unknown type " + type);
        }
    }

    // the six best, padded with "-" and 0
    private String table() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            out.append(i < names.size() ? names.get(i) : "-");
            out.append(SEPARATORS.charAt(2 * i));
            out.append(i < scores.size() ? scores.get(i) : 0);
            if (i < 5) {
                out.append(SEPARATORS.charAt(2 * i + 1));
            }
        }
        return out.toString();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}

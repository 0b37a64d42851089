/*
 * Stand-in for the quiz server's Login service, which can't be had here; not the real server.
 * Start: java stubs/QuizServer.java PORT [USERS_FILE]
 * USERS_FILE has one line per user row, "PhoneNumber,Point,CurrentDate"; they get IDs 1, 2, ... in file order.
 * It answers /QuizApp/Services.php?Service=Login, also asked as a proxy, from its table of users: every row
 * with the number goes in Data, the points of those rows in UserPoint; a number it does not know is
 * registered with the next ID and no points.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuizServer {
    private static final Pattern PHONE = Pattern.compile("\"PhoneNumber\"\\s*:\\s*\"([^\"]*)\"");

    /** The user rows, in file order: PhoneNumber, Point, CurrentDate (the last two absent or empty for a row without points). */
    private final List<String[]> users = new ArrayList<>();

    public static HttpServer start(int port, String usersFile) throws IOException {
        QuizServer quiz = new QuizServer();
        if (usersFile != null) {
            for (String line : Files.readAllLines(Paths.get(usersFile))) {
                if (!line.trim().isEmpty()) {
                    quiz.users.add(line.trim().split("\\s*,\\s*", 3));
                }
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/QuizApp/Services.php", quiz::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("Quiz server stand-in on port " + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        Matcher phone = PHONE.matcher(body);
        int status = 200;
        String answer;
        if (!"Service=Login".equals(exchange.getRequestURI().getQuery())) {
            status = 404;
            answer = "{\"success\":false}";
        } else if (!phone.find()) {
            status = 400;
            answer = "{\"success\":false}";
        } else {
            answer = login(phone.group(1));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String login(String phoneNumber) {
        if (users.stream().noneMatch(user -> user[0].equals(phoneNumber))) {
            users.add(new String[] {phoneNumber});
        }
        StringJoiner data = new StringJoiner(",");
        StringJoiner userPoint = new StringJoiner(",");
        for (int id = 0; id < users.size(); id++) {
            String[] user = users.get(id);
            if (!user[0].equals(phoneNumber)) {
                continue;
            }
            data.add("{\"ID\":\"" + (id + 1) + "\"}");
            if (user.length == 3 && !user[1].isEmpty()) {
                userPoint.add("{\"Point\":" + Integer.parseInt(user[1]) + ",\"CurrentDate\":\"" + user[2] + "\"}");
            }
        }
        return "{\"success\":true,\"Data\":[" + data + "],\"UserPoint\":[" + userPoint + "]}";
    }
}

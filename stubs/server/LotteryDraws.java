package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Part of the stand-in servers (see StubServer): the lottery. A POST to /zcamera/lottery/draw
 * draws one prize at random from the data file zcamera/lottery/prizes (one answer per line:
 * prize type, the wait until the next draw in minutes, and the prize's filter or card number).
 */
class LotteryDraws implements HttpHandler {

    static final String PATH = "/zcamera/lottery/draw";

    private final File prizes;
    private final Random random = new Random();

    LotteryDraws(File dataDir) {
        prizes = new File(dataDir, "zcamera/lottery/prizes");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        List<String> lines = new ArrayList<String>();
        if ("POST".equals(exchange.getRequestMethod()) && prizes.isFile()) {
            for (String line : Files.readAllLines(prizes.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                }
            }
        }
        byte[] body = lines.isEmpty() ? null : lines.get(random.nextInt(lines.size())).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}

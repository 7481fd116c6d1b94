/*
 * Starts python3 on a script under stubs/ with "--port 0" and any extra arguments. It reads the
 * port the script reports on its first output line, and destroys the process on close. get()
 * fetches one JSON object from the running script.
 */
package fr.welmevio.solemwf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Runs one of the stand-ins of stubs/ on 127.0.0.1, on a free port, for a test.
 */
public class StandIn implements AutoCloseable {
    private final Process process;
    public final int port;

    public StandIn(String script, String... args) throws Exception {
        // Port 0 lets the script take a free port. The relative stubs/ path resolves against the
        // working directory.
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/" + script, "--port", "0"));
        command.addAll(Arrays.asList(args));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1).trim());
    }

    /**
     * What the stand-in holds at that path.
     */
    public JSONObject get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            // Only the first line of the body is parsed, so the answer must be one line of JSON.
            return new JSONObject(reader.readLine());
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}

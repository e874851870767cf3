/*
 * Converts one docker run command line, read from the input key docker_run, into a Compose YAML
 * document with a single service. execute splits the command on whitespace and walks the tokens
 * once. Along the way it collects ports, volumes, the restart policy, log options, the image and
 * the image's trailing command, then writes them out as YAML. The returned map holds either a yaml
 * entry or an error entry, and the action argument is never read.
 */
package com.galviza.tool;

import com.galviza.pluginservice.PluginService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public class ToolServiceImpl implements PluginService {

    // docker run flags that take no value; any other flag without '=' takes the next item as its value.
    private static final Pattern NO_VALUE_FLAG = Pattern.compile("-[ditPq]+|--(detach|interactive|tty|rm|"
            + "publish-all|privileged|init|read-only|oom-kill-disable|no-healthcheck|sig-proxy|disable-content-trust|quiet|help)");

    @Override
    public Map<String, Object> execute(String action, Map<String, Object> input) {
        Map<String, Object> result = new HashMap<>();

        // A missing key becomes an empty string, which splits to one empty token and fails the
        // prefix check below.
        String cmd = Objects.toString(input.get("docker_run"), "").trim();
        // Runtime failures are caught below and returned as an error. Examples are a command of
        // fewer than two tokens, or a value-taking flag at the very end, where parts[++i] runs
        // past the array.
        try {
            String[] parts = cmd.split("\\s+");
            if (!parts[0].equals("docker") || !parts[1].equals("run")) {
                result.put("error", "Command must start with 'docker run'");
                return result;
            }

            String image = null;
            List<String> command = new ArrayList<>();
            List<String> ports = new ArrayList<>();
            List<String> volumes = new ArrayList<>();
            Map<String, String> loggingOpts = new HashMap<>();
            String restart = null;

            // Tokens 0 and 1 are docker and run, so scanning starts at 2; each case that consumes
            // a value advances i itself.
            for (int i = 2; i < parts.length; i++) {
                String part = parts[i];

                switch (part) {
                    case "-p" -> ports.add(parts[++i]);
                    case "-v" -> volumes.add(parts[++i]);
                    case "--restart" -> restart = parts[++i];
                    case "--log-opt" -> {
                        String[] logOpt = parts[++i].split("=", 2);
                        // An option without '=' is dropped, and a repeated key keeps its last
                        // value.
                        if (logOpt.length == 2) loggingOpts.put(logOpt[0], logOpt[1]);
                    }
                    default -> {
                        if (!part.startsWith("-")) {
                            image = part; // The first non-flag item is the image; what follows is its command
                            command.addAll(Arrays.asList(parts).subList(i + 1, parts.length));
                            // Setting i to the length ends the loop, since every token after the
                            // image belongs to its command.
                            i = parts.length;
                        } else if (!part.contains("=") && !NO_VALUE_FLAG.matcher(part).matches()) {
                            // Skips the flag's separate value. For "--name web nginx", "web" is
                            // skipped and nginx becomes the image; "--name=web" or "-d" skips
                            // nothing.
                            i++;
                        }
                    }
                }
            }

            if (image == null) {
                result.put("error", "No image found in docker run command");
                return result;
            }

            // For example, "library/redis:7" becomes the service name "library_redis_7".
            String serviceName = image.replaceAll("[:/]", "_");
            StringBuilder yaml = new StringBuilder();
            yaml.append("version: '3.9'\n");
            yaml.append("services:\n");
            yaml.append("  ").append(serviceName).append(":\n");
            yaml.append("    image: ").append(image).append("\n");
            if (!command.isEmpty()) {
                yaml.append("    command:\n");
                command.forEach(c -> yaml.append("      - '").append(c).append("'\n"));
            }

            if (!loggingOpts.isEmpty()) {
                yaml.append("    logging:\n");
                yaml.append("      options:\n");
                // Options follow HashMap iteration order, not command order.
                loggingOpts.forEach((k, v) -> yaml.append("        ").append(k).append(": ").append(v).append("\n"));
            }
            if (restart != null) {
                yaml.append("    restart: ").append(restart).append("\n");
            }
            if (!volumes.isEmpty()) {
                yaml.append("    volumes:\n");
                volumes.forEach(v -> yaml.append("      - '").append(v).append("'\n"));
            }
            if (!ports.isEmpty()) {
                yaml.append("    ports:\n");
                ports.forEach(p -> yaml.append("      - '").append(p).append("'\n"));
            }

            result.put("yaml", yaml.toString());
        } catch (Exception e) {
            result.put("error", "Failed to parse docker run command: " + e.getMessage());
        }

        return result;
    }
}

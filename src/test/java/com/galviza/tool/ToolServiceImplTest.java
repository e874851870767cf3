/*
 * Sends docker run strings to the "convert" action of a PluginService found through ServiceLoader,
 * under the "docker_run" key; each call returns a map holding either a "yaml" Compose document or
 * an "error" message.
 */
package com.galviza.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galviza.pluginservice.PluginService;
import java.util.Map;
import java.util.ServiceLoader;
import org.junit.Test;

public class ToolServiceImplTest {

    /**
     * orElseThrow makes every test fail at construction when no provider is registered on the
     * class path.
     */
    private final PluginService plugin = ServiceLoader.load(PluginService.class).findFirst().orElseThrow();

    private Map<String, Object> run(String cmd) {
        return plugin.execute("convert", Map.of("docker_run", cmd));
    }

    @Test
    public void convertsDockerRunToCompose() {
        // Expects the service name to be the image with '/' and ':' replaced by '_', and every
        // token after the image, including "-v", to become a command argument rather than a volume
        // flag.
        Map<String, Object> result = run("docker run -d --name web -p 8080:80 -p 443:443 -v /srv/data:/data"
                + " --restart always --log-opt max-size=10m library/nginx:1.25 nginx-debug -v");
        assertEquals(Map.of("yaml", "version: '3.9'\n"
                + "services:\n"
                + "  library_nginx_1.25:\n"
                + "    image: library/nginx:1.25\n"
                + "    command:\n"
                + "      - 'nginx-debug'\n"
                + "      - '-v'\n"
                + "    logging:\n"
                + "      options:\n"
                + "        max-size: 10m\n"
                + "    restart: always\n"
                + "    volumes:\n"
                + "      - '/srv/data:/data'\n"
                + "    ports:\n"
                + "      - '8080:80'\n"
                + "      - '443:443'\n"), result);
    }

    @Test
    public void rejectsOtherCommandsAndMissingInput() {
        Map<String, Object> error = Map.of("error", "Command must start with 'docker run'");
        assertEquals(error, run("docker ps -a"));
        // An absent "docker_run" entry yields the same error as a command that is not docker run.
        assertEquals(error, plugin.execute("convert", Map.of()));
    }

    @Test
    public void reportsMissingImage() {
        assertEquals(Map.of("error", "No image found in docker run command"), run("docker run -d -p 80:80"));
    }

    @Test
    public void reportsFlagWithoutValue() {
        // Only the prefix is fixed; the rest of the message is not asserted.
        String error = (String) run("docker run -p").get("error");
        assertTrue(error.startsWith("Failed to parse docker run command: "));
    }

    @Test
    public void keepsLaterEqualsInLogOptAndDropsOptWithout() {
        // "labels=a=b" splits at its first '=', giving key labels and value a=b, while "bare" has
        // no '=' and is left out.
        String yaml = (String) run("docker run --log-opt labels=a=b --log-opt bare redis").get("yaml");
        assertEquals("version: '3.9'\nservices:\n  redis:\n    image: redis\n"
                + "    logging:\n      options:\n        labels: a=b\n", yaml);
    }
}

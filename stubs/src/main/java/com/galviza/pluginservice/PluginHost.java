// Stand-in for the plug-in host: loads each PluginService, hands it the command line and prints the result.
package com.galviza.pluginservice;

import java.util.Map;
import java.util.ServiceLoader;

public class PluginHost {
    public static void main(String[] args) {
        Map<String, Object> input = Map.of("docker_run", String.join(" ", args));
        for (PluginService plugin : ServiceLoader.load(PluginService.class)) {
            plugin.execute("convert", input).forEach((key, value) -> System.out.println(key + ":\n" + value));
        }
    }
}

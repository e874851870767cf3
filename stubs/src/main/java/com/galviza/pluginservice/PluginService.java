// Stand-in for the plug-in host's interface: only the member this plug-in implements.
package com.galviza.pluginservice;

import java.util.Map;

public interface PluginService {
    Map<String, Object> execute(String action, Map<String, Object> input);
}

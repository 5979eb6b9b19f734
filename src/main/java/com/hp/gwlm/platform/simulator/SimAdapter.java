/*
 * Static helpers that point the simulator at a configuration file through a system property, or
 * reset it. The file path is the root directory from a system property, or a fixed default,
 * followed by "/test/config/simulator/" and the given name.
 */
package com.hp.gwlm.platform.simulator;

public class SimAdapter {
	private final static String GWLM_ROOT_PROPERTY = "com.hp.gwlm.root";

	private SimAdapter() {
		// empty
	}

	public static void loadConfig(String config) {
		// With root "/srv/x" and config "a.xml" the property becomes
		// "/srv/x/test/config/simulator/a.xml".
		String root = getGwlmRootProperty("/opt/gwlm");
		String path = root + "/test/config/simulator/";
		System.setProperty("com.hp.gwlm.os.sim.config", path + config);
	}

	public static void resetConfig() {
		Simulator.resetConfig();
	}
	
	private static String getGwlmRootProperty(String dflt) {
        String root = System.getProperty(GWLM_ROOT_PROPERTY);

        // An empty property value counts as unset, so the default root is used.
        if (root != null && root.length() > 0) {
            return root;
        }
        
        return dflt;
	}
}

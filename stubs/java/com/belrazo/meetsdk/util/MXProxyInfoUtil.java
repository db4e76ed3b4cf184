// Stand-in for the meeting engine (com.belrazo.meetsdk, not in the project): the HTTP proxy the
// engine's connections go through, taken from the JVM's http.proxyHost, http.proxyPort,
// http.proxyUser and http.proxyPassword properties; none without a proxy host.
package com.belrazo.meetsdk.util;

public class MXProxyInfoUtil {

    public static class ProxyInfo {
        public final String proxy;
        public final int port;
        public final String name;
        public final String pass;

        ProxyInfo(String proxy, int port, String name, String pass) {
            this.proxy = proxy;
            this.port = port;
            this.name = name;
            this.pass = pass;
        }
    }

    private static final MXProxyInfoUtil INSTANCE = new MXProxyInfoUtil();

    public static MXProxyInfoUtil getInstance() {
        return INSTANCE;
    }

    public ProxyInfo getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.isEmpty()) {
            return null;
        }
        return new ProxyInfo(host, Integer.getInteger("http.proxyPort", 80),
                System.getProperty("http.proxyUser"), System.getProperty("http.proxyPassword"));
    }
}

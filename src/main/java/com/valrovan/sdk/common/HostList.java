/*
 * A static table of server entries keyed by region code, filled once in the static initializer and
 * read through Constant.Api.getHosts. Each region maps to an ordered list of Host entries, each
 * with a URL, a timeout and an lnHost string. getDefault returns the cn list, which getHosts also
 * uses for unknown keys.
 */
package com.valrovan.sdk.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostList {

    /**
     * Keys are region codes such as cn or zh-tw, and the same URL can sit under several keys, as
     * en-xm and en-us show.
     */
    public static final Map<String, List<Host>> HOSTS = new HashMap<>();

    /**
     * If the cn entry were absent, this would return null and getHosts would pass that null on.
     */
    public static final List<Host> getDefault() {
        return HOSTS.get("cn");
    }

    static {
        // List order is kept. The cn list alternates named URLs with entries on a bare IP address,
        // and only those IP entries carry a non-empty lnHost.
        List<Host> cn = new ArrayList<>();
        cn.add(new Host("https://api-primary.example", 15, ""));
        cn.add(new Host("http://203.0.113.10", 15, "api-origin.example"));
        cn.add(new Host("https://api-secondary.example", 15, ""));
        cn.add(new Host("http://203.0.113.10", 15, "api-origin-alt.example"));
        HOSTS.put("cn", cn);


        // Each of the other regions lists one URL three times, so every entry in such a list
        // points at the same server.
        List<Host> xm = new ArrayList<>();
        xm.add(new Host("https://sdk-region-a.example", 15, ""));
        xm.add(new Host("https://sdk-region-a.example", 15, ""));
        xm.add(new Host("https://sdk-region-a.example", 15, ""));
        HOSTS.put("zh-xm", xm);

        // 台湾服务器
        List<Host> tw = new ArrayList<>();
        tw.add(new Host("https://sdk-region-b.example", 15, ""));
        tw.add(new Host("https://sdk-region-b.example", 15, ""));
        tw.add(new Host("https://sdk-region-b.example", 15, ""));
        HOSTS.put("zh-tw", tw);


        // xmen服务器
        List<Host> xmen = new ArrayList<>();
        xmen.add(new Host("https://sdk-region-c.example", 15, ""));
        xmen.add(new Host("https://sdk-region-c.example", 15, ""));
        xmen.add(new Host("https://sdk-region-c.example", 15, ""));
        HOSTS.put("en-xm", xmen);

        // xmen美国
        List<Host> xmus = new ArrayList<>();
        xmus.add(new Host("https://sdk-region-c.example", 15, ""));
        xmus.add(new Host("https://sdk-region-c.example", 15, ""));
        xmus.add(new Host("https://sdk-region-c.example", 15, ""));
        HOSTS.put("en-us", xmus);
        // 越南
        List<Host> vi = new ArrayList<>();
        vi.add(new Host("https://sdk-region-d.example", 15, ""));
        vi.add(new Host("https://sdk-region-d.example", 15, ""));
        vi.add(new Host("https://sdk-region-d.example", 15, ""));
        HOSTS.put("vi-vn", vi);


        // 台湾服务器
        List<Host> tw_ln = new ArrayList<>();
        tw_ln.add(new Host("https://sdk-region-e.example", 15, ""));
        tw_ln.add(new Host("https://sdk-region-e.example", 15, ""));
        tw_ln.add(new Host("https://sdk-region-e.example", 15, ""));
        HOSTS.put("zh-tw-ln", tw_ln);


        // tw-9s
        List<Host> tw_9s = new ArrayList<>();
        tw_9s.add(new Host("https://sdk-region-f.example", 15, ""));
        tw_9s.add(new Host("https://sdk-region-f.example", 15, ""));
        tw_9s.add(new Host("https://sdk-region-f.example", 15, ""));
        HOSTS.put("tw-9s", tw_9s);

        List<Host> sy8 = new ArrayList<>();
        sy8.add(new Host("https://sdk-region-g.example", 15, ""));
        sy8.add(new Host("https://sdk-region-g.example", 15, ""));
        sy8.add(new Host("https://sdk-region-g.example", 15, ""));
        HOSTS.put("sy8", sy8);
    }

    public static class Host {

        public String url;

        public int timeout;

        /**
         * Empty for every entry except the two IP-address entries in the cn list.
         */
        public String lnHost;

        public Host(String url, int timeout, String lnHost) {
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }
    }
}

/*
 * Points the SDK's fusion host at a local GameServer and puts the SDK into a known state for each
 * test. It registers a host list under the key "local" and fills FusionSdkContext with a fixed app
 * key, app id and versions. It also clears any earlier initResult and the repackage flag, and
 * drops cached singletons so that the next getInstance builds them anew. Result collects what an
 * asynchronous IResponse callback delivers, so a test can poll it from its own thread.
 */
package com.valrovan.sdk;

import com.beltaren.gp.TestSupport;
import com.standin.server.GameServer;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.logic.CollectInfoManager;
import com.valrovan.sdk.logic.InitialManager;
import com.valrovan.sdk.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/** The fusion server stand-in behind FusionSdkContext.host, a configured app and fresh singletons. */
public final class FusionTestSupport {

    private FusionTestSupport() {
    }

    /** Starts the stand-in; the hosts given are tried before it. */
    public static GameServer startFusionServer(String... hostsBefore) throws Exception {
        GameServer server = GameServer.start();
        List<HostList.Host> hosts = new ArrayList<>();
        for (String url : hostsBefore) {
            hosts.add(new HostList.Host(url, 5, ""));
        }
        // The last character of server.url() (its trailing slash) is cut off before the url is
        // stored. The server is added after the loop, so every host passed in is tried before it.
        hosts.add(new HostList.Host(server.url().substring(0, server.url().length() - 1), 5, ""));
        HostList.HOSTS.put("local", hosts);
        FusionSdkContext.host = "local";
        FusionSdkContext.fusionAppKey = "local-fusion-key";
        FusionSdkContext.fusionAppId = "1001";
        FusionSdkContext.fusionVer = "1";
        FusionSdkContext.fusionAdVer = "1";
        FusionSdkContext.initResult = null;
        SdkAgent.setRepackage(false);
        // These resets run before the InitialManager.getInstance call below, so the instance built
        // there is new and made under the settings above, not one kept from an earlier test.
        TestSupport.resetSingleton(ResourcesUtil.class, "sInstance");
        TestSupport.resetSingleton(InitialManager.class, "sInstance");
        TestSupport.resetSingleton(CollectInfoManager.class, "sInstance");
        TestSupport.resetSingleton(AppCompatUpdateManager.class, "sInstance");
        InitialManager.getInstance(TestSupport.app());
        return server;
    }

    /** Keeps what an IResponse was handed. */
    public static class Result<T> implements IResponse<T> {
        /**
         * Both fields are volatile so that a test thread polling done() sees values written by
         * callbacks that run on other threads.
         */
        public volatile T value;
        public volatile ValroVanFusionException error;

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(T t) {
            value = t;
        }

        @Override
        public void onError(ValroVanFusionException lnfe) {
            error = lnfe;
        }

        /**
         * True once either callback has stored something; onStart changes nothing, and onComplete
         * with null does not count as done.
         */
        public boolean done() {
            return value != null || error != null;
        }
    }
}

/*
 * Checks the two ways a gateway call fails: an error answer from the gateway, and a gateway that
 * cannot be reached.
 */
package com.peldafen.simplenativeuserpayment;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.peldafen.simplenativecocosbridge.SimpleNativeCocosBridge;

import java.net.ServerSocket;

import org.cocos2dx.javascript.AppRun;
import org.junit.Test;

public class ServerCallTest extends AppRun {

    @Test
    public void failsWithTheGatewaysCodeOrWhenItCannotBeReached() throws Exception {
        SimpleNativeCocosBridge.init("{\"gameName\":\"fish\"}");
        SimpleNativeCocosBridge.getUserInfoAsync();
        JsonObject state = awaitCallback("getUserInfoAsyncFail").getAsJsonObject();
        // With no login the call fails with code 11002 and a message that mentions 401.
        assertEquals(11002, state.get("code").getAsInt());
        assertTrue(state.get("msg").getAsString().contains("401"));
        // Port 0 picks a free port, and closing the socket leaves nothing listening there, so the
        // next call fails with code 11001.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        GatewayHost.point("http://127.0.0.1:" + socket.getLocalPort());
        SimpleNativeCocosBridge.getUserInfoAsync();
        waitFor(() -> callbacks("getUserInfoAsyncFail").size() == 2);
        assertEquals(11001, callbacks("getUserInfoAsyncFail").get(1).getAsJsonObject().get("code").getAsInt());
    }
}

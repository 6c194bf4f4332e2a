/*
 * Checks that starting AppActivity through AppRun stores that same instance in
 * ExtensionApi.appActivity and SimpleNativeCocosBridgeAccess.activity(); assertSame compares
 * identity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertSame;

import com.peldafen.simplenativecocosbridge.SimpleNativeCocosBridgeAccess;

import org.cocos2dx.javascript.extension.ExtensionApi;
import org.junit.Test;

public class AppActivityTest extends AppRun {

    @Test
    public void startSetsTheActivityOfBothBridges() {
        assertSame(activity, ExtensionApi.appActivity);
        assertSame(activity, SimpleNativeCocosBridgeAccess.activity());
    }
}

package org.cocos2dx.javascript;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not one of the tests): AppActivity created and resumed under Robolectric with the game
 * gateway stand-in, the app's log printed to the terminal. Run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppRun {
    static {
        ShadowLog.stream = System.out;
    }

    @Test
    public void start() throws Exception {
        System.out.println("AppActivity resumed: " + activity.getWindow().getDecorView().isShown());
    }
}

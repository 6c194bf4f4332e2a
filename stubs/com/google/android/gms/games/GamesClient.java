// Stand-in for Google Play games: shows no popups, so it only accepts the view for them.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    GamesClient() {
    }

    public void setViewForPopups(View view) {
    }
}

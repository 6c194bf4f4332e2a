// Stand-in for the Adjust SDK: receives the attribution that Adjust's server reports.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}

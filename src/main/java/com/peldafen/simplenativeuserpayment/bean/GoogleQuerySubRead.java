package com.peldafen.simplenativeuserpayment.bean;

import java.util.List;

/**
 * Body of a subscription query: the original transaction ids of the owned subscriptions.
 */
public class GoogleQuerySubRead {
    List<String> ids;

    public GoogleQuerySubRead(List<String> ids) {
        this.ids = ids;
    }
}

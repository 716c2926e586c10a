/*
 * Stores a received value as the owner's web-view script and then calls createIntegrations on that
 * owner. Because of this order, that call already sees the new script.
 */
package com.dralatec.traceback.integrations.inmobi;

import com.dralatec.traceback.OnValueReceivedListener;

final class ValueReceiver implements OnValueReceivedListener {
    private InMobiTracebackListener owner;

    ValueReceiver(InMobiTracebackListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueReceived(String uri, String value) {
        owner.setWebViewScript(value);
        InMobiTracebackListener.createIntegrations(owner);
    }
}

/*
 * Runs the provider's entry registration inside a privileged block for TransKeyProvider's
 * constructor, returning nothing.
 */
package com.quarira.transkey.crypto;

import java.security.PrivilegedAction;

class PutEntriesAction implements PrivilegedAction<Void> {
    final TransKeyProvider provider;
    
    PutEntriesAction(TransKeyProvider provider) {
        this.provider = provider;
    }

    @Override
    public Void run() {
        provider.registerEntries();
        return null;
    }
}

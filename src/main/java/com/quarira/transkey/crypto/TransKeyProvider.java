/*
 * Defines a JCA provider whose property entries are filled in by registerEntries and installed
 * once per process by registerProvider. The constructor passes itself to PutEntriesAction, which
 * calls registerEntries under AccessController.doPrivileged, so every entry exists before the
 * instance is visible. registerProvider places the new instance just ahead of a provider with a
 * given name, or at the end of the list if none matches.
 */
package com.quarira.transkey.crypto;

import java.security.AccessController;
import java.security.Provider;
import java.security.Security;

import com.quarira.transkey.util.SecureRandomUtil;

@SuppressWarnings("serial")
public final class TransKeyProvider extends Provider {
    public static final String NAME = "";

    private static final String providerInfo = "";
    
    /**
     * Guarded by the class lock in registerProvider; it stays false after a SecurityException, so
     * a later call retries.
     */
    private static boolean registered = false;
    
    /**
     * Each put stores one key to value pair in this provider's property table, which JCA lookups
     * read to find implementation classes.
     */
    final void registerEntries() {
   	    put(SecureRandomUtil.decode(""),
   	        SecureRandomUtil.decode(""));
    	put(SecureRandomUtil.decode(""),
   	        SecureRandomUtil.decode(""));

    	put(SecureRandomUtil.decode(""),
   	        SecureRandomUtil.decode(""));
    	put(SecureRandomUtil.decode(""),
   	        SecureRandomUtil.decode(""));
    	put(SecureRandomUtil.decode(""),
   	        SecureRandomUtil.decode(""));

    	put(SecureRandomUtil.decode(""),
   	        SecureRandomUtil.decode(""));
    	put(SecureRandomUtil.decode(""),
   	        SecureRandomUtil.decode(""));
   	    
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
        
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
        
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
        
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
        
        put(SecureRandomUtil.decode(""), 
            SecureRandomUtil.decode(""));
        
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));

        put(SecureRandomUtil.decode(""),
            SecureRandomUtil.decode(""));
    }
    
    public TransKeyProvider() {
        super(NAME, 0.1, providerInfo);
        // Entries are written here, before the constructor returns and before any registration.
        AccessController.doPrivileged(new PutEntriesAction(this));
    }
    
    public static void registerProvider() {
    	// Holding the class lock makes the check and set of registered one step, so concurrent
    	// callers install at most one instance.
    	synchronized (TransKeyProvider.class) {
			if (!registered) {
				try {
					TransKeyProvider provider = new TransKeyProvider();

					// Insert ahead of the matching provider if it is installed, otherwise append.
					Provider[] providers = Security.getProviders();
					for(int i=0; i < providers.length; i++) {
						if(providers[i].getName().equals(SecureRandomUtil.decode(""))) {
							// insertProviderAt counts from 1 while the array counts from 0, so a
							// match at index 2 (position 3) inserts at position 2, right before
							// it.
							Security.insertProviderAt(provider, i);
							registered = true;
							return;
						}
					}

					Security.addProvider(provider);
					registered = true;

				} catch (SecurityException e) {
					System.out.println(SecureRandomUtil.decode("") + e);
				}
			}
		}
    }
}

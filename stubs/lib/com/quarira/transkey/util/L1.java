/*
 * Stand-in for the keypad vendor's licence store (replaces the obfuscated L1.PopOverState that
 * com.quarira.transkey.util.EnvironmentChecker reads; its source is not in the tree).
 * lookup() finds the licence file the app names (a raw resource, else an asset) and reads it.
 * The vendor's verification of the licence data is not available, so no licence is accepted:
 * isActive() is false and no features are granted. The keypad's licence gate stays in force.
 */
package com.quarira.transkey.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class L1 {

    public static class PopOverState {
        private final Context context;
        private byte[] licence;

        private PopOverState(Context context) {
            this.context = context;
        }

        public static PopOverState create(Context context) {
            return new PopOverState(context);
        }

        /** Reads the licence file of this name; returns its length, or -1 when there is none. */
        public int lookup(String name) {
            licence = null;
            if (name == null || name.length() == 0) {
                return -1;
            }
            try {
                InputStream in;
                int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
                if (id != 0) {
                    in = context.getResources().openRawResource(id);
                } else {
                    in = context.getAssets().open(name);
                }
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    licence = out.toByteArray();
                } finally {
                    in.close();
                }
                return licence.length;
            } catch (IOException e) {
                return -1;
            }
        }

        /** The licence data cannot be verified without the vendor's verifier: never active. */
        public boolean isActive() {
            return false;
        }

        /** Features granted by the licence: none. */
        public String fetchFlags() {
            return null;
        }
    }
}

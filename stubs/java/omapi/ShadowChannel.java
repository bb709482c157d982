/*
 * Stand-in for a platform Open Mobile API logical channel (android.se.omapi.Channel), as a
 * Robolectric shadow: transmit hands each command APDU to the USIM card stand-in
 * usim.card.UsimCard on the channel's number and returns its answer (data + SW). As on the
 * platform, MANAGE CHANNEL and SELECT by DF name are refused (the session's openLogicalChannel
 * selects).
 */
package omapi;

import android.se.omapi.Channel;
import android.se.omapi.ISecureElementChannel;
import android.se.omapi.SEService;
import android.se.omapi.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

import usim.card.UsimCard;

@Implements(Channel.class)
public class ShadowChannel {

    int number;
    byte[] selectResponse;
    private boolean open = true;

    @Implementation
    protected void __constructor__(SEService service, Session session, ISecureElementChannel remote) {
        // no platform channel behind it: the number is set by ShadowSession
    }

    @Implementation
    protected byte[] transmit(byte[] command) throws IOException {
        if (!open) throw new IllegalStateException("Channel is closed");
        if (command[1] == 0x70 || (command[1] == (byte) 0xA4 && command[2] == 0x04)) {
            throw new SecurityException("MANAGE CHANNEL and SELECT by DF name are not allowed");
        }
        return UsimCard.get().transmit(number, command);
    }

    @Implementation
    protected byte[] getSelectResponse() {
        return selectResponse == null ? null : selectResponse.clone();
    }

    @Implementation
    protected void close() {
        open = false;
    }
}

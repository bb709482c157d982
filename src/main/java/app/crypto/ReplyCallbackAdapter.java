/*
 * Forwards each reply to OtaCardClient.handler as a message: responses as 0x190 with the
 * CardResult value, ready as 0xc8, failures as 0x12c with the code, and both results and done as
 * 0x64, the result carrying its string and done empty.
 */
package app.crypto;

import android.os.Message;

import result.CardResult;

final class ReplyCallbackAdapter implements ReplyCallback {

	private OtaCardClient client;

	ReplyCallbackAdapter(OtaCardClient client) {
		this.client = client;
	}

	@Override
	public final void onResponse(CardResult result) {
		client.handler.sendMessage(Message.obtain(null, 0x190, result.getValue()));
	}

	@Override
	public final void onResult(String result) {
		client.handler.sendMessage(Message.obtain(null, 0x64, result));
	}

	@Override
	public final void onReady() {
		client.handler.sendEmptyMessage(0xc8);
	}

	@Override
	public final void onFailure(String errorCode) {
		client.handler.sendMessage(Message.obtain(null, 0x12c, errorCode));
	}

	@Override
	public final void onDone() {
		client.handler.sendEmptyMessage(0x64);
	}
}

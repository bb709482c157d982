/*
 * Receives one asynchronous reply; ReplyHandler picks the method from the reply code.
 */
package app.crypto;

import result.CardResult;

public interface ReplyCallback {

  public void onDone();

  public void onFailure(String errorCode);

  public void onReady();

  public void onResponse(CardResult result);

  public void onResult(String result);
}

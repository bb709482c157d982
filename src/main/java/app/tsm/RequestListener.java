/*
 * Receives progress JSON, and each response paired with its request, from TsmClient.
 */
package app.tsm;

import org.json.JSONObject;

public interface RequestListener {

    void onProgress(JSONObject progress);

    void onResponse(TsmRequest tsmRequest, TsmResponse tsmResponse);
}

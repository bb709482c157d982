/*
 * Receives agent state codes and progress JSON from TsmClient's Handler.
 */
package app.tsm;

import org.json.JSONObject;

public interface AgentStateListener {

    void onAgentProgress(JSONObject progress);

    void onAgentState(int state);
}

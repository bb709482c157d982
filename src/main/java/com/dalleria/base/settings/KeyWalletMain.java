/*
 * Shows the keys stored on the USIM as a list, with a picture in its place when there are none.
 * onCreate builds the views and fonts, posts message 300 to show a progress dialog, then starts a
 * KeyListLoader thread. That thread takes the key list from the AppConfig.keyList cache, or parses
 * it from KeyManager.selectAll() and fills the cache. It then posts message 1 to fill the list and
 * message 301 to close the dialog. Tapping a row, pressing back or pressing plus each starts
 * another screen and finishes this one.
 */
package com.dalleria.base.settings;

import app.crash.DebugLog;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppConfig;
import app.KeyListAdapter;
import com.dalleria.common.PActivity;
import com.dalleria.base.R;
import storage.KeyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KeyWalletMain extends PActivity implements View.OnClickListener {

    /**
     * Written by the loader thread and read by the handler on the UI thread; each entry maps
     * "_id", "title", "keyContent", "keyDesc" and "date" to strings.
     */
    private ArrayList<Map<String, String>> keyList;

    private KeyListAdapter keyAdapter;
    private ListView listView;
    private ImageView emptyView;
    private RelativeLayout listContainer;

    // Roboto 폰트
    private Typeface regularTypeface = null;
    private Typeface boldTypeface = null;
    /**
     * Must run before applyTypefaceRecursively, which would otherwise apply the still-null fields.
     */
    private void loadTypefaces() {
        regularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }
    // 최상위 뷰에서 시작해 모든 TextView에 폰트 적용
    void applyTypefaceRecursively(ViewGroup root) {
        // The TextView test comes first, so Buttons, being TextViews, also get the regular font,
        // and only non-text groups are walked further.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(regularTypeface);
            } else if (child instanceof ViewGroup) {
                applyTypefaceRecursively((ViewGroup) child);
            }
        }
    }

    /**
     * Created while the activity is constructed, so its messages are handled on the UI thread;
     * this is what lets the loader thread change views only by posting to it.
     */
    public Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DebugLog.logCert("Handler 0");
                    break;
                case 1:
                    // Message 1 is posted after the loader has set keyList, so this choice between
                    // the empty picture and the list reflects the loaded data.
                    if (keyList == null || keyList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        listContainer.setVisibility(View.GONE);
                    } else {
                        DebugLog.logCert("handleMessage 1 here listValue size : " + keyList.size() + " string : " + keyList.toString());
                        emptyView.setVisibility(View.GONE);
                        listContainer.setVisibility(View.VISIBLE);
                        keyAdapter = new KeyListAdapter(KeyWalletMain.this, R.id.listView, keyList);
                        listView.setAdapter(keyAdapter);

                        // The position indexes keyList directly, because the adapter was built
                        // from that same list; the five map fields travel as extras of the same
                        // names to KeyWalletDelete.
                        listView.setOnItemClickListener((parent, view, position, id) -> {
                            keyAdapter.refresh();
                            if (position >= 0) {
                                Map<String, String> item = keyList.get(position);
                                Intent intent = new Intent(getApplication(), KeyWalletDelete.class);
                                String itemId = item.get("_id");
                                String itemTitle = item.get("title");
                                String itemKeyContent = item.get("keyContent");
                                String itemKeyDesc = item.get("keyDesc");
                                String itemDate = item.get("date");
                                DebugLog.logDebug("Key title = " + itemTitle);
                                intent.putExtra("_id", itemId);
                                intent.putExtra("title", itemTitle);
                                intent.putExtra("keyContent", itemKeyContent);
                                intent.putExtra("keyDesc", itemKeyDesc);
                                intent.putExtra("date", itemDate);
                                startActivity(intent);
                                // Finishing here keeps this screen out of the back stack, which
                                // matches how back and plus leave it.
                                finish();
                            }
                        });
                        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    }
                    break;
                case 300:
                    // Checking isLoading keeps a second progress dialog from opening if one is
                    // already showing.
                    if (!PActivity.isLoading) PActivity.showProgress();
                    PActivity.titleView.setTypeface(regularTypeface);
                    PActivity.messageView.setTypeface(regularTypeface);
                    // certType 1 chooses the message wording for keys held in the USIM
                    // smart-certificate app; any other value uses the plain USIM wording.
                    if (AppConfig.certType == 1) {
                        PActivity.messageView.setText("USIM 스마트인증 앱에 저장된 Key를 확인하는 중입니다.");
                    } else {
                        PActivity.messageView.setText("USIM에 저장된 Key를 확인하는 중입니다.");
                    }
                    break;
                case 301:
                    PActivity.hideProgress();
                    break;
            }
        }
    };

    /**
     * Runs off the UI thread because reading from KeyManager may be slow; it ends by posting 1
     * before 301, so the list is shown before the dialog closes.
     */
    public class KeyListLoader implements Runnable {
        @Override public void run() {
            DebugLog.logCert("Thread_Get_KeyList Start");
            if(AppConfig.keyList != null) {
                DebugLog.logCert("기존 키 정보 가지고 있음");
                // ArrayList.clone makes a shallow copy, so removals from this activity's list
                // leave the cached list unchanged, while the maps themselves are shared.
                keyList = (ArrayList<Map<String, String>>) AppConfig.keyList.clone();
            } else {
                try {
                    DebugLog.logCert("기존 키 정보 없음");
                    keyList = loadKeyListFromUsim();
                    AppConfig.keyList = (ArrayList<Map<String, String>>) keyList.clone();
                } catch (Exception e) {
                    DebugLog.logDebug("CertException : " + e.getMessage());
                }
            }
            // Only index 0 is checked: an entry with _id "-1" and title "temp" is dropped from the
            // shown list. The same check follows on the cache, so a later visit reading the cache
            // also skips it.
            if(!keyList.isEmpty()) {
                Map item = keyList.get(0);
                String id = (String)item.get("_id");
                String title = (String)item.get("title");
                if(id != null && title != null && id.equals("-1") && title.equals("temp")) {
                    keyList.remove(0);
                }
            }
            if(!AppConfig.keyList.isEmpty()) {
                Map item = AppConfig.keyList.get(0);
                String id = (String)item.get("_id");
                String title = (String)item.get("title");
                if(id != null && title != null && id.equals("-1") && title.equals("temp")) {
                    AppConfig.keyList.remove(0);
                }
            }
            handler.sendMessage(handler.obtainMessage(1));
            handler.sendMessage(handler.obtainMessage(301));
        }
    }

    /**
     * Sets up the header title, wires both back and plus controls (each button plus its
     * surrounding layout) to onClick, and finds the views the handler toggles.
     */
    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("키월렛");

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        Button btn_plus = (Button) findViewById(R.id.btn_plus);
        btn_plus.setOnClickListener(this);
        LinearLayout ll_plus = (LinearLayout) findViewById(R.id.ll_plus);
        ll_plus.setOnClickListener(this);

        emptyView = (ImageView) findViewById(R.id.keylistEmpty);
        listContainer = (RelativeLayout) findViewById(R.id.keylistContainer);
        listView = (ListView) findViewById(R.id.listView);

        loadTypefaces();
        applyTypefaceRecursively((ViewGroup) findViewById(android.R.id.content));
        // Set after the recursive pass, which had given this title the regular font, so the bold
        // face wins.
        titleView.setTypeface(boldTypeface);
    }

    // 뒤로가기와 플러스 버튼
    @Override public void onBackPressed() {
        // Back goes to SettingMain and finishes, the same as the on-screen back controls, instead
        // of popping to whatever came before.
        startActivity(new Intent(this, SettingMain.class));
        finish();
    }

    @Override public void onClick(View v) {
        if (v == null) return;
        // The button and its layout share a case, so a tap anywhere on the larger area acts the
        // same.
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.ll_back:
                DebugLog.logCert("bt_back");
                startActivity(new Intent(this, SettingMain.class));
                finish();
                break;
            case R.id.btn_plus:
            case R.id.ll_plus:
                DebugLog.logCert("bt_plus");
                startActivity(new Intent(this, KeyWalletEdit.class));
                finish();
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        DebugLog.logCert("Menu_Key_List onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_list_usim);

        // 모든 뷰, 폰트, 리스너 세팅
        initViews();

        // 비동기로 키 리스트 로딩 시작
        handler.sendMessage(handler.obtainMessage(300));
        Thread loader = new Thread(new KeyListLoader());
        loader.start();
    }

    /**
     * Each row from selectAll() is split on "``" into id, title, keyContent, keyDesc and date, in
     * that order. On any exception, or when the manager is null, it returns the entries parsed so
     * far, which may be an empty list.
     */
    public ArrayList loadKeyListFromUsim() {
        Map<String, String> keyItem = new HashMap<>();
        ArrayList<Map<String, String>> keyList = new ArrayList<>();
        String title = "";
        String date = "";
        String keyContent = "";
        String keyDesc = "";
        // These field variables are declared outside the entry loop. They are reset for each
        // entry, so an entry with fewer separators leaves the fields it lacks empty.
        String id = "";
        try {
            KeyManager keyManager = AppConfig.keyManager;
            if (keyManager != null) {
                String[] result = keyManager.selectAll();
                if (result != null) {
                    for (int i = 0; i <= result.length - 1; i++) {
                        String selectString = result[i];
                        id = ""; title = ""; keyContent = ""; keyDesc = ""; date = "";
                        // Each found separator ends one field and the loop cuts it off. Example
                        // "7``Home``K1``note``D": step 0 gives id "7", step 1 title "Home", step 2
                        // keyContent "K1", then the default step gives keyDesc "note" and date
                        // "D", and no separator is left.
                        int indexStart = selectString.indexOf("``");
                        int switchValue = 0;
                        while (indexStart >= 0) {
                            switch (switchValue) {
                                case 0:
                                    id = selectString.substring(0, indexStart);
                                    selectString = selectString.substring(indexStart + 2);
                                    break;
                                case 1:
                                    title = selectString.substring(0, indexStart);
                                    selectString = selectString.substring(indexStart + 2);
                                    break;
                                case 2:
                                    keyContent = selectString.substring(0, indexStart);
                                    selectString = selectString.substring(indexStart + 2);
                                    break;
                                // Once past three fields, each further separator repeats this
                                // case. With "note``D``x" left over, the first pass gives keyDesc
                                // "note" and date "D``x", and the next gives keyDesc "D" and date
                                // "x", so the last two segments win.
                                default:
                                    keyDesc = selectString.substring(0, indexStart);
                                    date = selectString.substring(indexStart + 2);
                                    selectString = selectString.substring(indexStart + 2);
                                    break;
                            }
                            indexStart = selectString.indexOf("``");
                            switchValue++;
                        }
                        keyItem.put("_id", id);
                        keyItem.put("title", title);
                        keyItem.put("date", date);
                        keyItem.put("keyContent", keyContent);
                        keyItem.put("keyDesc", keyDesc);
                        keyList.add(keyItem);
                        // A new map per row is needed because the previous one is now held by the
                        // list; reusing it would make every row show the last entry.
                        keyItem = new HashMap<>();
                    }
                } else {
                    DebugLog.logCert("Menu_Key_List getUserKeyListInUsim wrong DB Select");
                }
            }
        } catch (Exception e) {
            DebugLog.logCert("Menu_Key_List getUserKeyListInUsim exception :: " + e.getMessage());
        }
        return keyList;
    }
}

/*
 * Explains why a permission is needed and reports back with RESULT_OK. The title and text are
 * chosen from AppConfig.permissionType: 1 is camera, 2 is phone, 3 is sd card, and any other value
 * leaves the layout's own text. Confirming returns "result" = "PermissionAgree". Back raises a
 * quit prompt whose right button returns "PermissionAgree Finish" instead, so the caller can tell
 * the two exits apart.
 */
package com.dalleria.base.init;

import app.AppConfig;

import app.crash.NoticeDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PermissionAgreeDialog extends Activity implements View.OnClickListener {

    private NoticeDialog dialog = null;

    public void initViews() {
    }

    private void dismissDialog(View v) {
        dialog.dismiss();
    }

    /**
     * Dismisses the prompt before finishing and sets the result first, so the caller receives
     * "PermissionAgree Finish".
     */
    private void confirmAndFinish(View v) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("result", "PermissionAgree Finish");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Each back press builds a new prompt and overwrites the dialog field; the left button
        // only closes the prompt.
        dialog = new NoticeDialog(this, 2);
        dialog.setMessage(getString(R.string.QUIT_MSG));
        dialog.setLeftListener(v -> dismissDialog(v));
        dialog.setRightListener(v -> confirmAndFinish(v));


        dialog.show();
    }

    @Override
    public void onClick(View view) {

        if (view == null) {
            return;
        }

        switch (view.getId()) {
            // confirm_btn is the only id handled, and it is the only view given this listener.
            case R.id.confirm_btn: {
                Intent intent = new Intent();
                intent.putExtra("result", "PermissionAgree");
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_agree_dialog);

        Button closeButton = (Button)this.findViewById(R.id.confirm_btn);
        closeButton.setOnClickListener(this);

        initViews();

        TextView title = (TextView)this.findViewById(R.id.md_title);
        TextView message = (TextView)this.findViewById(R.id.md_description);

        // permissionType is read once in onCreate, so a later change does not update the text
        // while the screen is open.
        int filter = AppConfig.permissionType;

        if (filter == 2) {
            title.setText(R.string.phone_permission_msg_title);
            message.setText(R.string.phone_permission_msg);
        } else if (filter == 3) {
            title.setText(R.string.sdcard_permission_msg_title);
            message.setText(R.string.sdcard_permission_msg);
        } else if (filter == 1) {
            title.setText(R.string.camera_permission_msg_title);
            message.setText(R.string.camera_permission_msg);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside touches return false and every other touch is consumed, as in the log-agreement
        // screen.
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return false;
        }else{
            return true;
        }
    }
}

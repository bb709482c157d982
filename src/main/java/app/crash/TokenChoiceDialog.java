/*
 * Translucent full-screen dialog that offers ways to import a certificate, with a message, three
 * action buttons and a close button. The constructor inflates the layout, loads the Roboto fonts,
 * puts the regular font on the whole view tree and the bold font on the message, then labels and
 * shows the buttons by mode. Tapping the background or the close button dismisses it, and callers
 * attach the action listeners through the setters.
 */
package app.crash;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TokenChoiceDialog extends Dialog {

    Context context;
    int mode;

    LinearLayout backgroundLayout;
    TextView messageView;
    Button numberButton;
    Button qrButton;
    Button confirmButton;
    Button closeButton;

    private Typeface regularFont = null;
    private Typeface boldFont    = null;

    public TokenChoiceDialog(final Context context, int mode){
        super(context, android.R.style.Theme_Translucent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.token_choice_dialog);

        // context must be set before loadTypefaces, which reads the font assets through it.
        this.context = context;
        this.mode    = mode;

        loadTypefaces();

        ViewGroup content = (ViewGroup)findViewById(android.R.id.content);
        applyTypeface(content);

        backgroundLayout = (LinearLayout) findViewById(R.id.background_layout);
        backgroundLayout.setOnClickListener(v -> onBackgroundClick(v));

        messageView     = (TextView) findViewById(R.id.message_view);
        closeButton     = (Button) findViewById(R.id.cpp_close_button);
        qrButton        = (Button) findViewById(R.id.token_dialog_button_1);
        numberButton    = (Button) findViewById(R.id.token_dialog_button_2);
        confirmButton   = (Button) findViewById(R.id.token_dialog_button_3);

        closeButton.setOnClickListener(v -> onCloseClick(v));

        // Mode 2 labels the buttons for import by QR code and by code number and shows the QR
        // button on API 30 and up. Mode 1 labels them for import from a phone and from a PC and
        // hides that button there. Below API 30, and in other modes, the QR button keeps its
        // layout visibility.
        if(mode == 2) {
            qrButton.setText("QR코드로 공동인증서 가져오기");
            numberButton.setText("인증번호로 공동인증서 가져오기");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                qrButton.setVisibility(View.VISIBLE);
            }
        } else if(mode == 1){
            qrButton.setText("스마트폰에서 공동인증서 가져오기");
            numberButton.setText("PC에서 공동인증서 가져오기");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                qrButton.setVisibility(View.GONE);
            }
        }

        messageView.setTypeface(boldFont);
    }

    private void loadTypefaces(){
        regularFont = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        boldFont    = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
    }

    private void onBackgroundClick(View view){
        dismiss();
    }

    private void onCloseClick(View view){
        dismiss();
    }


    public void setMessage(String message){
        if(messageView != null)
            messageView.setText(message);
    }

    /**
     * The QR button is the only one wrapped in clickThenDisable, which ignores repeat taps for
     * 1000 ms; the confirm and number listeners are set directly.
     */
    public void setQrListener(final View.OnClickListener listener){
        if(qrButton != null) {
            qrButton.setOnClickListener(v -> clickThenDisable(listener, v));
        }
    }

    private static void enableView(View v){
        v.setEnabled(true);
    }

    private static void clickThenDisable(View.OnClickListener listener, View v){
        v.setEnabled(false);
        listener.onClick(v);
        v.postDelayed( () -> enableView(v), 1000);
    }

    public void setConfirmListener(final View.OnClickListener listener){
        if(confirmButton != null)
            confirmButton.setOnClickListener(listener);
    }

    public void setNumberListener(final View.OnClickListener listener){
        if(numberButton != null)
            numberButton.setOnClickListener(listener);
    }

    /**
     * Depth first: TextViews, Buttons included, get the regular font, and nested ViewGroups are
     * recursed into.
     */
    void applyTypeface(ViewGroup viewGroup){
        for(int i = 0; i < viewGroup.getChildCount(); i++){
            View child = viewGroup.getChildAt(i);

            if(child instanceof TextView){
                ((TextView)child).setTypeface(regularFont);
            }
            else if(child instanceof ViewGroup){
                applyTypeface((ViewGroup)child);
            }
        }
    }
}

/*
 * Full-screen translucent notice dialog with a title, a left and a right button, and either a
 * scrollable text body or, in mode 4, a web view. The constructor inflates the layout and loads
 * the two Roboto fonts. It gives the regular font to every TextView in the tree, then the bold
 * font to the title and buttons, so the fonts must load before applyTypeface runs. The mode
 * decides which views are looked up and which buttons show, and the setters do nothing when their
 * view was not found for that mode.
 */
package app.crash;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoticeDialog extends Dialog {

    Context context;
    int mode;

    LinearLayout contentLayout;
    TextView titleView;
    TextView bodyView;
    WebView  webView;
    Button leftButton;
    Button rightButton;

    private Typeface regularFont = null;
    private Typeface boldFont    = null;

    public NoticeDialog(final Context context, int mode){
        // Theme_Translucent gives a full-screen dialog with a see-through background, and
        // setCancelable(false) makes back presses do nothing.
        super(context, android.R.style.Theme_Translucent);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.notice_dialog);
        this.mode = mode;

        loadTypefaces();

        ViewGroup content = (ViewGroup)findViewById(android.R.id.content);
        applyTypeface(content);

        titleView = (TextView) findViewById(R.id.message_view);
        if(mode != 4)
            bodyView = (TextView) findViewById(R.id.notice_body);

        leftButton = (Button) findViewById(R.id.notice_left_button);
        leftButton.setBackgroundResource(R.drawable.button_gray_bg);
        rightButton = (Button) findViewById(R.id.notice_right_button);
        rightButton.setBackgroundResource(R.drawable.button_red_bg);
        // mode 4 has no text body, only the web view
        if(bodyView != null)
            bodyView.setMovementMethod(new ScrollingMovementMethod());

        if(mode == 4)
            webView = (WebView) findViewById(R.id.extra_info_view);

        // Mode 1 shows only the right button, and modes 2 and 4 make the left one visible; any
        // other mode keeps the visibility set in the layout.
        if (mode == 1) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
        } else if(mode == 2 || mode == 4){
            leftButton.setVisibility(View.VISIBLE);
        }

        titleView.setTypeface(boldFont);
        leftButton.setTypeface(boldFont);
        rightButton.setTypeface(boldFont);
    }

    /**
     * Converts dp to pixels with the system display density and truncates: 3 dp at density 2.75
     * gives 8.25, returned as 8.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    private void loadTypefaces(){
        regularFont = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        boldFont    = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
    }

    public void setLeftListener(final View.OnClickListener listener){
        if(leftButton != null)
            leftButton.setOnClickListener(listener);
    }

    public void setLeftText(String text){
        if(leftButton != null)
            leftButton.setText(text);
    }

    private static void enableView(View v){
        v.setEnabled(true);
    }

    /**
     * Disables the view before calling the listener and posts the re-enable 1000 ms later on the
     * view, so taps within that second are ignored.
     */
    private static void clickThenDisable(View.OnClickListener listener, View v){
        v.setEnabled(false);
        listener.onClick(v);
        v.postDelayed( () -> enableView(v), 1000);
    }

    /**
     * Only the right button gets this one-second guard; setLeftListener installs its listener
     * unchanged.
     */
    public void setRightListener(final View.OnClickListener listener){
        if(rightButton != null) {
            rightButton.setOnClickListener(v -> clickThenDisable(listener, v));
        }
    }

    public void setRightText(String text){
        if(rightButton != null) {
            rightButton.setText(text);
        }
    }

    /**
     * Walks the view tree depth first: a TextView, Buttons included, gets the regular font and is
     * not descended into, while other ViewGroups are recursed into.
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

    public void setMessageRes(int res){
        if(bodyView != null)
            bodyView.setText(context.getString(res));
    }

    public void setMessage(String msg){
        if(bodyView != null)
            bodyView.setText(msg);
    }

    /**
     * Looks up the content layout on first use and replaces its layout params with MATCH_PARENT
     * width and a height from dpToPx; 200 at density 2.0 gives 400 px.
     */
    public void setContentHeight(int heightInDB){
        if(contentLayout == null)
            contentLayout = (LinearLayout) findViewById(R.id.dialog_content_view);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, NoticeDialog.dpToPx(heightInDB));

        contentLayout.setLayoutParams(p);
    }


    public void setWebTouchListener(View.OnTouchListener listener){
        if(webView != null)
            webView.setOnTouchListener(listener);
    }

    /**
     * Acts only in mode 4, where webView is found. The plain WebViewClient keeps link loads inside
     * the view, and overview mode with a wide viewport fits the page to the view's width.
     */
    public void showWebPage(String url){
        if(webView != null){
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            webView.loadUrl(url);
        }
    }

}

/*
 * Shows certificate rows in a RecyclerView and sends each tap to the matching next screen.
 * onCreateViewHolder inflates a row, and CertViewHolder caches its views along with the row's
 * default title and subtitle colors. bind fills a row from a CertMenuItem and keeps the item's
 * token and the callback for the later tap. onItemClick first checks AppConfig.mode: in modes 1
 * and 2 it only reports the position and token to the callback. In other modes the row at
 * entries.size() opens the add-certificate dialogs and every other row opens DeleteCertInit. The
 * context is cast to Activity for finish and startActivityForResult, so it has to be an Activity.
 */
package app.cert;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.AppConfig;
import app.crash.TokenChoiceDialog;

import com.dalleria.base.feature.CopyCertNumMain;
import com.dalleria.base.feature.CopyCertSDMain;
import com.dalleria.base.feature.DeleteCertInit;
import com.dalleria.base.feature.IssueCertInit;
import com.dalleria.common.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class CertMenuAdapter extends RecyclerView.Adapter<CertMenuAdapter.CertViewHolder> {
    /**
     * Row data. Each element is cast to CertMenuItem in onBindViewHolder, and the size of this
     * list is the row count.
     */
    private List items;
    /**
     * Used for colors, dialogs and starting screens, and cast to Activity for finish and
     * startActivityForResult.
     */
    private Context context;
    /**
     * Only the size is read here, and it gives the position of the add row. When this is null,
     * every row acts as the add row outside modes 1 and 2.
     */
    private ArrayList entries;
    /**
     * Passed to each holder on bind. In modes 1 and 2 it gets onFailure(position, token) for every
     * tap.
     */
    private ResultCallback callback;

    public CertMenuAdapter(Context context, List items, ArrayList entries, ResultCallback callback) {
        this.items = items;
        this.context = context;
        this.entries = entries;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // Counts items, not entries, so the add row exists only when items has an element at index
        // entries.size().
        return items.size();
    }

    @Override
    public void onBindViewHolder(final CertViewHolder viewHolder, final int i) {
        // An element that is not a CertMenuItem fails here with ClassCastException.
        viewHolder.bind((CertMenuItem) items.get(i), callback);
    }

    @Override
    public CertViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(2131492944, viewGroup, false);

        return new CertViewHolder(itemView);
    }

    class CertViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView statusIcon;
        private TextView titleView;
        private TextView subtitleView;
        private TextView detailView;
        private ColorStateList titleColors;
        private ColorStateList subtitleColors;

        private ResultCallback callback = null;
        private String certKey;
        TokenChoiceDialog addDialog, addChoiceDialog;

        /**
         * The click listener is set on the itemAction container, so only taps inside it reach
         * onItemClick.
         */
        CertViewHolder(View itemView) {
            super(itemView);
            RelativeLayout conView = (RelativeLayout) itemView.findViewById(R.id.itemAction);
            conView.setOnClickListener(v -> {
                onItemClick(v);
            });
            iconView = (ImageView) itemView.findViewById(R.id.ivCertTr);
            statusIcon = itemView.findViewById(R.id.ivCertStatus_r);
            titleView = (TextView) itemView.findViewById(R.id.tvCertIdText);
            subtitleView = (TextView) itemView.findViewById(R.id.tvCertIdSubText);
            detailView = (TextView) itemView.findViewById(R.id.tvCertExpDate);
            // These are read before any bind changes them, so they keep the layout's default
            // colors, which bind puts back on every rebind.
            titleColors = titleView.getTextColors();
            subtitleColors = subtitleView.getTextColors();
        }

        void bind(CertMenuItem cmItem, ResultCallback callback) {

            // An icon resource ID of zero or less hides the icon but keeps its space, because
            // INVISIBLE is used rather than GONE.
            if (cmItem.getIconResId() <= 0)
                iconView.setVisibility(View.INVISIBLE);
            else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(cmItem.getIconResId());
            }
            if (cmItem.getBadgeResId() <= 0)
                statusIcon.setVisibility(View.INVISIBLE);
            else
                statusIcon.setImageResource(cmItem.getBadgeResId());
            titleView.setText(cmItem.getTitle());
            subtitleView.setText(cmItem.getSubtitle());
            detailView.setText(cmItem.getDetail());
            // The saved colors go back first so that a recycled holder does not keep the gray of
            // an earlier row with negative status.
            titleView.setTextColor(titleColors);
            subtitleView.setTextColor(subtitleColors);
            // Status sets the colors. Below zero, the title and subtitle turn bgGray and the
            // detail turns red, so -1 gives a grayed row with a red detail. At exactly zero only
            // the detail is red. Above zero the detail uses bgGray2.
            if (cmItem.getStatus() < 0) {
                titleView.setTextColor(ContextCompat.getColor(context, R.color.bgGray));
                subtitleView.setTextColor(ContextCompat.getColor(context, R.color.bgGray));
                detailView.setTextColor(Color.RED);
            } else if (cmItem.getStatus() == 0) {
                detailView.setTextColor(Color.RED);
            } else {
                detailView.setTextColor(ContextCompat.getColor(context, R.color.bgGray2));
            }
            // The click handler runs later and reads these fields, not the item, so they have to
            // be refreshed on each bind.
            certKey = cmItem.getToken();
            this.callback = callback;

        }

        private void onItemClick(View itemView) {

            // This can be NO_POSITION while a layout update is pending. In modes 1 and 2 that
            // value still reaches the callback, because the check comes after.
            final int position = getAdapterPosition();

            // In modes 1 and 2 the click is only reported to the callback
            if (AppConfig.mode == 2 || AppConfig.mode == 1) {

                if (callback != null) {
                    callback.onFailure(position, certKey);
                }
                return;

            }

            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // Rows for existing entries open the delete screen; the row after them offers adding a certificate
            if (entries != null && position != entries.size()) {
                Intent intent = new Intent(context, DeleteCertInit.class);
                intent.putExtra("position", position);
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                ((Activity) context).finish();
            } else {
                // On API 30 and later the add dialog opens directly. Earlier versions first show a
                // type-1 choice dialog: its QR option opens CopyCertSDMain, its number option
                // moves on to showAddDialog, and its confirm option opens IssueCertInit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    showAddDialog();
                } else {
                    addChoiceDialog = new TokenChoiceDialog(context, 1);
                    addChoiceDialog.setMessage(context.getString(R.string.cert_choice_add_desc));
                    addChoiceDialog.setQrListener(v -> {
                        addChoiceDialog.dismiss();
                        Intent i = new Intent(context, CopyCertSDMain.class);
                        context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    });
                    addChoiceDialog.setNumberListener(v -> {
                        addChoiceDialog.dismiss();
                        showAddDialog();
                    });
                    addChoiceDialog.setConfirmListener(v -> {
                        addChoiceDialog.dismiss();
                        Intent i = new Intent(context, IssueCertInit.class);
                        context.startActivity(i);
                    });
                    addChoiceDialog.show();
                }
            }

        }

        /**
         * Each handler dismisses the dialog before it starts anything. The QR option launches a
         * scanner for a result, the number option opens CopyCertNumMain, and the confirm option
         * opens IssueCertInit.
         */
        public void showAddDialog() {
            addDialog = new TokenChoiceDialog(context, 2);
            addDialog.setMessage(context.getString(R.string.cert_choice_add_desc));
            addDialog.setQrListener(v -> {
                addDialog.dismiss();
                // The scan intent is pinned to the capture activity in a package chosen by
                // AppConfig.telType: 3, 1 or any other value.
                Intent i = new Intent("com.google.zxing.client.android.SCAN");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                if (AppConfig.telType == 3)
                    i.setClassName("com.dalleria.ktmobiletoken", "com.google.zxing.client.android.CaptureActivity");
                else if (AppConfig.telType == 1)
                    i.setClassName("com.priralio.mobiletoken", "com.google.zxing.client.android.CaptureActivity");
                else
                    i.setClassName("com.dalleria.mobiletoken", "com.google.zxing.client.android.CaptureActivity");
                // The scan result comes back to the host Activity's onActivityResult with request
                // code 1888.
                i.putExtra("SCAN_MODE", "QR_CODE_MODE");
                launchIntent(i, 1888);
            });
            addDialog.setNumberListener(v -> {
                addDialog.dismiss();
                Intent i = new Intent(context, CopyCertNumMain.class);
                context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            });
            addDialog.setConfirmListener(v -> {
                addDialog.dismiss();
                Intent i = new Intent(context, IssueCertInit.class);
                context.startActivity(i);
            });
            addDialog.show();
        }
    }

    /**
     * A request code must be -1 or fit in the low 16 bits. For example, 1888 (0x760) passes, while
     * 0x10000 sets an upper bit and throws. A missing target activity is only logged, so the
     * dialog stays dismissed and nothing opens.
     */
    public void launchIntent(Intent intent, int requestCode) {
        if (requestCode != -1 && (requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException(
                    "Can only use lower 16 bits for requestCode");
        }
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {

            Log.w("CertMenuAdapter", "Activity not found", e);
        }
    }

}

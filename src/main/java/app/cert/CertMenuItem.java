package app.cert;

/**
 * Immutable row data for CertMenuAdapter. The sign of status picks the row colours, and token is
 * passed back on clicks in modes 1 and 2.
 */
public class CertMenuItem {
    private int badgeResId;
    private int iconResId;
    private String title;
    private String subtitle;
    private String detail;
    private int status;
    private String token;

    public CertMenuItem(int badgeResId, int iconResId, String title, String subtitle, String detail, int status, String token) {
        this.badgeResId = badgeResId;
        this.iconResId = iconResId;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.status = status;
        this.token = token;

    }

    public int getBadgeResId() {
        return iconResId;
    }

    public int getIconResId() {
        return badgeResId;
    }

    public String getDetail() {
        return detail;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getTitle() {
        return title;
    }
}

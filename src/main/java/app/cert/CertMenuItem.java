/*
 * Holds the values for one certificate row: icon and badge resource IDs, title, subtitle and
 * detail text, a status code and a token. All of them are set only in the constructor and read by
 * CertMenuAdapter when it binds and handles clicks.
 */
package app.cert;

public class CertMenuItem {
    private int iconResId;
    private int badgeResId;
    private String title;
    private String subtitle;
    private String detail;
    /**
     * The sign of this value decides how the adapter colors the row: negative, zero or positive.
     */
    private int status;
    private String token;

    public CertMenuItem(int iconResId, int badgeResId, String title, String subtitle, String detail, int status, String token) {
        this.iconResId = iconResId;
        this.badgeResId = badgeResId;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.status = status;
        this.token = token;

    }

    public int getBadgeResId() {
        return badgeResId;
    }

    public int getIconResId() {
        return iconResId;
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

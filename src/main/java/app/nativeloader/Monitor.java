package app.nativeloader;

public interface Monitor {
    boolean checkLicense() throws DeviceException;

    String getLabel();

    String getName();

    String getValue();

    boolean hasPermission() throws DeviceException;

    boolean isClosed();

    boolean isEnabled();

    boolean isReady();

    boolean isRunning();

    void reset();

    void setLevel(int level);

    void setName(String name);

    void setPath(String path);

    void setTag(String tag);

    void stop();

    boolean verify() throws DeviceException;
}

package app.nativeloader;

public interface SettingsWriter {
    void putBoolean(boolean value);

    void putFloat(String key, float value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void remove(String key);
}

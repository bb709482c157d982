package app.nativeloader;

public interface Filter {
    String apply(String input);

    void setEnabled(boolean enabled);
}

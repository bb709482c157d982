package app.nativeloader;

// Error of the engine update steps (unchecked: callers catch it around code that declares none)
public class DeviceException extends RuntimeException {
    public DeviceException(String message) {
        super(message);
    }
}

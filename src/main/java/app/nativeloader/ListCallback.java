package app.nativeloader;

import java.util.ArrayList;

public interface ListCallback {
    void onListLoaded(ArrayList items);
}

// Stand-in for me.yokeyword.fragmentation.ISupportFragment (Fragmentation 1.3.x), not served by the
// registry: the launch modes and the members this app's delegates use.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.annotation.Nullable;

public interface ISupportFragment {
    // launch modes of start(ISupportFragment, int)
    int STANDARD = 0;
    /**
     * Fragmentation also defines SINGLETOP = 1, which this stub lacks.
     */
    int SINGLETASK = 2;

    SupportFragmentDelegate getSupportDelegate();

    void post(Runnable runnable);

    /**
     * Called once, the first time the fragment becomes visible (after its first onSupportVisible).
     */
    void onLazyInitView(@Nullable Bundle savedInstanceState);

    /**
     * Called whenever the fragment becomes visible to the user: shown, resumed, or its parent shown.
     */
    void onSupportVisible();

    void onSupportInvisible();

    boolean isSupportVisible();

    /**
     * Receives the bundle put with putNewBundle when an existing instance is brought back by
     * start(.., SINGLETASK).
     */
    void onNewBundle(Bundle args);

    void putNewBundle(Bundle newBundle);

    /**
     * @return true if the back press was consumed; false hands it to the parent, then the activity.
     */
    boolean onBackPressedSupport();
}

// Stand-in for me.yokeyword.fragmentation.ISupportActivity (Fragmentation 1.3.x), not served by the
// registry.
package me.yokeyword.fragmentation;

public interface ISupportActivity {
    SupportActivityDelegate getSupportDelegate();

    /**
     * Back press not consumed by any fragment: pops the back stack, or finishes the activity.
     */
    void onBackPressedSupport();
}

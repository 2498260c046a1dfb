/*
 * Single-Activity host that builds its content view in code: a FrameLayout with a fixed id. On
 * first creation it loads the root fragment from setRootDelegate into that layout.
 */
package com.calnolor.framework.core.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.calnolor.framework.core.R;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * <p>描述：单 Activity 容器：创建一个 Fragment 容器并载入 setRootDelegate() 给出的根 Fragment</p>
 */
public abstract class ProxyActivity extends SupportActivity {

    /**
     * @return 根 Fragment（仅在首次创建时调用，重建时由 FragmentManager 恢复）
     */
    public abstract FrameWorkDelegate setRootDelegate();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContainer(savedInstanceState);
    }

    private void initContainer(@Nullable Bundle savedInstanceState) {
        final FrameLayout container = new FrameLayout(this);
        // The fixed id lets the fragment manager put restored fragments back into this container
        // after the activity is recreated.
        container.setId(R.id.delegate_container);
        setContentView(container);
        // On recreation the saved state is non-null and fragments are restored, so loading the
        // root again would add a duplicate on top.
        if (savedInstanceState == null) {
            getSupportDelegate().loadRootFragment(R.id.delegate_container, setRootDelegate());
        }
    }
}

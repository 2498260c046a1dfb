package com.calnolor.framework.core.business.main.life.step;

/**
 * Told by StepService each time today's step count changes.
 */
public interface UpdateUiCallBack {

    /**
     * Receives today's full count, not the change since the last call.
     */
    void updateUi(int stepCount);
}

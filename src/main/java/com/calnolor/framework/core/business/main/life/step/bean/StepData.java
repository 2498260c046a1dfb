package com.calnolor.framework.core.business.main.life.step.bean;

/**
 * One day's step count as StepService stores it: "today" is the date as yyyy-MM-dd and "step" the
 * count as text.
 */
public class StepData {

    /**
     * Both fields are Strings because DbUtils stores only String fields, one column each.
     */
    private String today;
    private String step;

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }
}

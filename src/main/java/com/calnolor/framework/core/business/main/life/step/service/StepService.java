/*
 * A started and bound service that opens the step database, reloads today's saved count and
 * listens to the step counter sensor, or to the step detector when there is no counter. Each
 * sensor event first resets the count when the date has changed, then updates stepCount, writes it
 * to the StepData row for today and passes it to the one registered callback. Clients get the
 * service through StepBinder and read getStepCount or register for updates.
 */
package com.calnolor.framework.core.business.main.life.step.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import com.calnolor.framework.core.business.main.life.step.UpdateUiCallBack;
import com.calnolor.framework.core.business.main.life.step.bean.StepData;
import com.calnolor.framework.core.business.main.life.step.utils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Counts the user's steps from the step sensor and keeps today's total in the "today" row of
 * StepData (yyyy-MM-dd), which PeFragment and StepListMoreActivity read and report. A new day
 * starts again from 0.
 */
public class StepService extends Service implements SensorEventListener {

    private static final String DB_NAME = "StepCount";

    /**
     * Bound clients call getService on this to reach the running instance directly.
     */
    private final StepBinder binder = new StepBinder();
    /**
     * Only one listener at a time: registering replaces the previous one.
     */
    private UpdateUiCallBack callBack;
    private SensorManager sensorManager;
    private String today;
    private int stepCount;
    /**
     * The step counter sensor reports the total since boot: the first value seen (per day) is the
     * base, and today's count grows by what the total gains over it.
     */
    private boolean hasCounterBase = false;
    private float counterBase;
    /**
     * Today's count at the moment the base was taken, so steps counted before a reboot or before
     * the service started are kept.
     */
    private int stepsAtBase;

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before savedSteps, because queries return an empty list while no database is
        // open.
        DbUtils.createDb(this, DB_NAME);
        today = todayDate();
        // Resumes from the stored count, so a restarted service keeps counting from where it left
        // off.
        stepCount = savedSteps(today);
        startStepSensor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void registerCallback(UpdateUiCallBack callBack) {
        this.callBack = callBack;
    }

    private void startStepSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        // When the device has neither sensor, no listener is registered and the count stays at its
        // saved value.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        String date = todayDate();
        // The first event after midnight starts the day from 0 and takes a fresh base from the
        // next counter value.
        if (!date.equals(today)) {
            today = date;
            stepCount = 0;
            hasCounterBase = false;
        }
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            float total = event.values[0];
            // A total below the base means the device restarted and the counter began again.
            if (!hasCounterBase || total < counterBase) {
                hasCounterBase = true;
                counterBase = total;
                stepsAtBase = stepCount;
            }
            // Example: 120 steps saved and a first total of 5000 give base 5000 and stepsAtBase
            // 120, so a later total of 5030 yields 150.
            stepCount = stepsAtBase + (int) (total - counterBase);
        } else if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            // The detector sends one event per detected step, so its value is added to the running
            // count.
            stepCount += (int) event.values[0];
        } else {
            // Events from any other sensor type neither save nor notify.
            return;
        }
        StepData data = new StepData();
        data.setToday(today);
        data.setStep(String.valueOf(stepCount));
        // Updates the row whose today field matches, or inserts it, so each date keeps a single
        // row.
        DbUtils.save(data, "today");
        if (callBack != null) {
            callBack.updateUi(stepCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    private static int savedSteps(String date) {
        List<StepData> list = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{date});
        try {
            // A missing or non-numeric stored value starts the day at 0 instead of failing
            // onCreate.
            return list.isEmpty() ? 0 : Integer.parseInt(list.get(0).getStep());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String todayDate() {
        // Formats the current date with the default locale; the same pattern is used in the rows
        // being matched.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }
}

/*
 * Registers SparaPeriodicWorker under one unique name and checks that name's state. Both methods
 * use the same WORK_NAME, which is what ties the check to the schedule.
 */
package com.synevia.prod.services.local;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Schedules the background work (SparaPeriodicWorker) and tells whether it is scheduled, from
 * WorkManager's state.
 */
public class AlarmReceiver {

    public static final String WORK_NAME = "SparaPeriodicWorker";

    public static boolean isMyServiceRunning(Context context) throws ExecutionException, InterruptedException {
        // get() blocks the calling thread until WorkManager answers. Any entry not yet finished
        // (enqueued, running or blocked) counts as scheduled, and an empty list gives false.
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosForUniqueWork(WORK_NAME).get()) {
            if (!info.getState().isFinished()) {
                return true;
            }
        }
        return false;
    }

    public static void startWork(Context context) {
        // KEEP leaves an existing schedule untouched, so calling this at every start does not
        // reset the period. 15 minutes is WorkManager's shortest periodic interval.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(SparaPeriodicWorker.class, 15, TimeUnit.MINUTES).build());
    }
}

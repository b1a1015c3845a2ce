package com.synevia.prod.services.local;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.concurrent.ExecutionException;

/**
 * Tells whether the background work (SparaPeriodicWorker) is scheduled, from WorkManager's state.
 */
public class AlarmReceiver {

    public static final String WORK_NAME = "SparaPeriodicWorker";

    public static boolean isMyServiceRunning(Context context) throws ExecutionException, InterruptedException {
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosForUniqueWork(WORK_NAME).get()) {
            if (!info.getState().isFinished()) {
                return true;
            }
        }
        return false;
    }
}

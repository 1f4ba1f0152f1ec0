/*
 * Runs a scheduled job that starts MessagingService from an AsyncTask's background thread and
 * reports the job as finished when the task completes.
 */
package pro.trolls.app.firebase;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.AsyncTask;

public class MyJobService extends JobService {

    private AsyncTask task;

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onStartJob(final JobParameters params) {

        task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                startService(new Intent(MyJobService.this,MessagingService.class));
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Passing false tells the scheduler this run needs no reschedule.
                jobFinished(params, false);
            }
        };
        task.execute();

        // Returning true keeps the job running after this method returns; the task calls
        // jobFinished when it completes.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to retry the job if it is stopped before
        // jobFinished is called.
        return false;
    }
}

/*
 * Handles "submitall" intents by flushing the static Kinesis recorder held in
 * AWSCCR5KinesisRecord. IntentService runs onHandleIntent on its worker thread, so the network
 * submission stays off the main thread.
 */
package com.zendanor.ioffline.sdk.awsccr5;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.amazonaws.AmazonClientException;

public class SubmitKinesisIntentService extends IntentService {

    public SubmitKinesisIntentService() {
        super("SubmitKinesisIntentService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        if (workIntent != null) {
            // Only intents that carry a "submitall" extra trigger a submission. Any other intent
            // is accepted and does nothing.
            if (workIntent.hasExtra("submitall")) {
                String kinesisAction = workIntent.getStringExtra("submitall");
                try {
                    // Submission runs only when AWSCCR5KinesisRecord.ccr5KinesisRecord has been
                    // set. Otherwise the attempt is just logged.
                    if (AWSCCR5KinesisRecord.ccr5KinesisRecord != null) {
                        AWSCCR5KinesisRecord.kinesisRecorder.submitAllRecords();
                        Log.e("kinesisrecord", "kinesis.submitAll is success");
                    } else {
                        Log.e("kinesisrecord", "kinesis.submitAll is null");
                    }
                } catch (AmazonClientException ace) {
                    // A client failure is logged and any other exception is swallowed, so a failed
                    // flush never crashes the service.
                    Log.e("kinesisrecord", "kinesis.submitAll failed");
                } catch (Exception e) {
                    // ignored
                }
            }
        } else {
            Log.e("Intentservice", "Null intent object in service");
        }
    }
}

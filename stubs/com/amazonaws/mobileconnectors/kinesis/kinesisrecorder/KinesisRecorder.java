// Stand-in for the AWS Kinesis recorder (not served): keeps records in memory, sends nothing.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Queues records per stream and marks them submitted on submitAllRecords. */
public class KinesisRecorder {

    /** Each entry is {streamName, data}. */
    public final List<String[]> savedRecords = new ArrayList<String[]>();
    public final List<String[]> submittedRecords = new ArrayList<String[]>();

    /**
     * Ignores its arguments, while the AWS recorder stores records under directory and sends them
     * to Kinesis in region.
     */
    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
    }

    public synchronized void saveRecord(String data, String streamName) {
        savedRecords.add(new String[] {streamName, data});
    }

    public synchronized void submitAllRecords() {
        submittedRecords.addAll(savedRecords);
        savedRecords.clear();
    }
}

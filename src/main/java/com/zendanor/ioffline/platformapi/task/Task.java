/*
 * Status codes: the TASK_ values give run state, and the others name request stages and end
 * states; the two sets overlap at 1 and 2.
 */
package com.zendanor.ioffline.platformapi.task;

public interface 	Task {
    int TASK_UNKNOWN = 0;
    int TASK_RUNNING = 1;
    int TASK_STOPPED = 2;

    int PREPARING_REQUEST = 1;
    int SENDING_DATA = 2;
    int RESPOSE_CODE = 3;
    int RECEIVING_DATA = 4;
    int RECEIVING_CHUNK_DATA = 5;
    int CANCELLED = 6;
    int PAUSED = 7;
    int COMPLETED = 8;
}

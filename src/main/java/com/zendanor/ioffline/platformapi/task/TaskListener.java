/*
 * Receives a Task status code plus optional data, such as the response code string.
 */
package com.zendanor.ioffline.platformapi.task;

public interface TaskListener {
    void taskStatus(int status, Object progress);
}

/*
 * Int constants in three groups: task states, request stages reported through TaskListener, and
 * final outcomes. The groups share values, for example TASK_RUNNING and PREPARING_REQUEST are both
 * 1, so a code only makes sense in the context that reports it.
 */
package com.zendanor.client.platform.api.task;

public interface Task {
	public int TASK_UNKNOWN = 0;
	public int TASK_RUNNING = 1;
	public int TASK_STOPPED = 2;

	public int PREPARING_REQUEST = 1;
	public int SENDING_DATA = 2;
	public int RESPOSE_CODE = 3;
	public int RECEIVING_DATA = 4;
	public int RECEIVING_CHUNK_DATA = 5;

	public int CANCELLED = 6;
	public int PAUSED = 7;
	public int COMPLETED = 8;
}

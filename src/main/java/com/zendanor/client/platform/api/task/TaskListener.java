/*
 * Callback that receives one of the Task stage codes together with an optional detail object,
 * which may be null.
 */
package com.zendanor.client.platform.api.task;

public interface TaskListener {
	void taskStatus(int taskCode ,Object info);
}

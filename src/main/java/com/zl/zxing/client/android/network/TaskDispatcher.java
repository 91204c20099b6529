/*
 * Spreads submitted tasks over TaskQueues, each drained by its own worker thread, or runs them on
 * the caller's thread when serial is set.
 */
package com.zl.zxing.client.android.network;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求任务调度器。
 */
public class TaskDispatcher
{
	private boolean serial = false;
	private List queues;

	public TaskDispatcher()
	{
		queues = new ArrayList();
		ensureQueues(1);
	}

	private TaskQueue pickQueue()
	{
		TaskQueue shortest = null;

		for (Object o : queues)
		{
			TaskQueue queue = (TaskQueue) o;
			// Failed tasks are purged first, so they do not count toward a queue's size.
			queue.removeFailed();

			// Strict less-than sends ties to the earliest queue.
			if (shortest == null || queue.size() < shortest.size())
			{
				shortest = queue;
			}
		}

		return shortest;
	}

	final boolean execute(RequestTask task)
	{
		return task.execute();
	}

	/**
	 * 确保队列数量至少为 n 。
	 */
	public void ensureQueues(int n)
	{
		if (queues.size() < n)
		{
			for (int i = 0, c = n - queues.size(); i < c; ++i)
			{
				TaskQueue q = new TaskQueue(this);
				queues.add(q);
			}
		}
	}

	public void submit(RequestTask task)
	{
		// QueueWorker executes only tasks at -1.
		task.setStatus(-1);

		if (serial)
		{
			execute(task);
		}
		else
		{
			TaskQueue q = pickQueue();

			if (q != null)
			{
				q.offer(task);
			}
		}
	}
}

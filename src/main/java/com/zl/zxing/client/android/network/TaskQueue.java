/*
 * A concurrent queue of RequestTasks that starts a QueueWorker on an insert when none is running.
 * The worker clears the worker field when it finds the queue empty, so the next offer starts a new
 * thread.
 */
package com.zl.zxing.client.android.network;

import com.zl.zxing.client.android.resources.StringConstants;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

class TaskQueue extends ConcurrentLinkedQueue
{
	Thread worker;
	final TaskDispatcher dispatcher;
	private int tag;

	public TaskQueue(TaskDispatcher dispatcher)
	{
		super();
		this.tag = new Random().nextInt();
		this.dispatcher = dispatcher;
	}

	public void removeFailed()
	{
		for (Iterator iter = iterator(); iter.hasNext();)
		{
			RequestTask r = (RequestTask) iter.next();

			if (r.getStatus() == -3)
			{
				iter.remove();
			}
		}
	}

	public boolean offer(RequestTask task)
	{
		boolean ret = super.add(task);

		if (ret && this.worker == null)
		{
			this.worker = new QueueWorker(this);
			this.worker.start();
		}

		return ret;
	}

	@Override
	public boolean add(Object task)
	{
		// Routing add through offer means either call starts the worker.
		return this.offer((RequestTask) task);
	}

	@Override
	public String toString()
	{
		return StringConstants.decodedString126 + tag;
	}
}

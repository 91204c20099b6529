package com.zl.zxing.client.android.network;

class QueueWorker extends Thread
{
	final TaskQueue queue;

	QueueWorker(TaskQueue queue)
	{
		super();
		this.queue = queue;
	}

	@Override
	public void run()
	{
		int retry = 0;

		while (true)
		{
			RequestTask task = (RequestTask) queue.peek();

			if (task == null)
			{
				queue.worker = null;
				break;
			}

			// tasks that are not waiting count as unfinished and are retried before removal
			boolean doRemove = false;

			if (task.getStatus() == -1)
			{
				doRemove = queue.dispatcher.execute(task);
			}

			// The task is removed after the third pass (retry 0, 1, 2). Only a task back at -1 is
			// executed on a later pass. It is removed by identity: a failed task may already have
			// been dropped by removeFailed, leaving a newly submitted one at the head.
			if (!doRemove && retry <= 1)
			{
				retry++;
				continue;
			}

			queue.remove(task);
			retry = 0;
		}
	}
}

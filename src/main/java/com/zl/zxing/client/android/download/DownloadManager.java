/*
 * Keeps one process-wide list of download tasks, stores each task as a SQLite row through TaskDao,
 * and runs each task's connection on a TaskDispatcher. On first creation it reloads the stored
 * records, dropping finished, blank-URL, over-age and duplicate ones and marking interrupted ones
 * as failed. Tasks enter through add, which updates the list and the database and dispatches the
 * connection. They leave through remove or discard. resume and update act only on tasks still in
 * the list, matched by DownloadTask.equals on URL and file.
 */
package com.zl.zxing.client.android.download;

import android.content.Context;

import com.zl.zxing.client.android.network.TaskDispatcher;

import java.util.LinkedList;
import java.util.List;

public class DownloadManager {

	private TaskDispatcher taskQueue;
	private LinkedList tasks;
	private TaskDao dao;
	private boolean stopped;
	private boolean paused;
	Context context;
	private static DownloadManager instance;

	private DownloadManager(Context context) {
		// Set before the restore loop, because the DownloadTask record constructor reads the
		// manager back through getCurrent().
		instance = this;
		this.context = context;
		taskQueue = new TaskDispatcher();
		tasks = new LinkedList();
		dao = new TaskDao(context);
		List<TaskRecord> records = dao.queryAll();
		for (TaskRecord record : records) {
			DownloadTask task = new DownloadTask(context, record);
			int status = task.getStatus();
			// Finished tasks (4) and blank URLs are dropped; discard deletes their rows even
			// though these tasks were never added to the list.
			if (status == 4
					|| task.getUrl() != null
					&& "".equals(task.getUrl().trim())) {
				discard(task);
			} else if (System.currentTimeMillis() - task.getCreatedTime() > 30L * 24 * 60 * 60 * 1000) {
				// age limit for restored tasks: thirty days
				discard(task);
			} else {
				switch (status) {
				case 1:
				case 2:
				case 3:
					// unfinished tasks are restored as failed
					task.setStatus(5);
					break;
				}
				// When two records share the same URL and file, only the first restored task is
				// kept.
				if (!contains(task)) {
					tasks.add(task);
				}
				else{
					discard(task);
				}
			}
		}
	}

	/**
	 * Returns null until getInstance has run once.
	 */
	public static DownloadManager getCurrent(){
		return instance; 
	}
	
	public synchronized static DownloadManager getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton does not hold on to the caller's
			// context.
			context = context.getApplicationContext();
			instance = new DownloadManager(context);
		}
		return instance;
	}

	private TaskRecord toRecord(DownloadTask task) {
		TaskRecord record = new TaskRecord();
		record.url = task.getUrl();
		record.path = (task.getFile() == null ? "" : task.getFile().toString());
		record.status = task.getStatus();
		record.totalSize = task.getTotalBytes();
		record.downloadedSize = task.getDownloadedBytes();
		record.etag = task.getEtag();
		record.title = task.getTitle();
		record.mode = task.getMode();
		record.tag = task.getTag();
		record.createdTime = task.getCreatedTime();
		return record;
	}
	
	public boolean contains(DownloadTask task){
		return tasks.contains(task);
	}

	public DownloadTask find(DownloadTask task) {
		synchronized (tasks) {
			for (int i = 0; i < tasks.size(); i++) {
				DownloadTask t = (DownloadTask) tasks.get(i);
				if (t.equals(task)){
					return t;
				}
			}
		}
		return null;
	}

	public boolean isPaused() {
		return paused;
	}

	void add(DownloadTask task) {
		synchronized (tasks) {
			tasks.add(task);
			dao.insert(toRecord(task));
			taskQueue.submit(task.getConnection());
		}
	}

	public boolean isStopped() {
		return stopped;
	}

	public List getTasks() {
		return tasks;
	}

	/**
	 * Deletes the row and cancels the connection only when the task was in the list, unlike
	 * discard.
	 */
	public void remove(DownloadTask task) {
		synchronized (tasks) {
			boolean removed = tasks.remove(task);
			if (removed) {
				dao.delete(toRecord(task));
				task.getConnection().cancel();
			}
		}
	}

	public void discard(DownloadTask task) {
		synchronized (tasks) {
			tasks.remove(task);
			dao.delete(toRecord(task));
			task.getConnection().cancel();
		}
	}

	void resume(DownloadTask task) {
		synchronized (tasks) {
			if (tasks.contains(task)) {
				task.getConnection().reset();
				taskQueue.submit(task.getConnection());
			}
		}
	}

	public void update(DownloadTask task) {
		synchronized (tasks) {
			if (tasks.contains(task)) {
				dao.update(toRecord(task));
			}
		}
	}
}

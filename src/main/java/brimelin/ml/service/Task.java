/*
 * Holds one job for MainService: an integer ID, matching a TaskType constant, that selects the
 * branch doTask runs, and a parameter map whose keys that branch reads.
 */
package brimelin.ml.service;

import java.util.HashMap;

/**
 * 任务的属性和方法
 */
public class Task
{
	//任务类型
	private int taskID;// 任务分类，每次交给服务去执行

	/*
	 * 任务参数
	 */
	private HashMap<Object, Object> taskparam; // 任务的参数HashMap对象保存

	public int getTaskID()
	{
		return taskID;
	}

	public void setTaskID(int taskID)
	{
		this.taskID = taskID;
	}

	public HashMap<Object, Object> getTaskParam()
	{
		return taskparam;
	}

	public void setTaskParam(HashMap<Object, Object> taskparam)
	{
		this.taskparam = taskparam;
	}

	/**
	 * 任务构造器
	 * 0.任务ID
	 * 1.参数
	 */
	public Task(int taskid, HashMap<Object, Object> taskparam)
	{
		this.taskID = taskid;
		this.taskparam = taskparam;
	}
}

/*
 * Runs connection tasks with at most five on their own threads at once and holds the rest in a
 * first-in, first-out queue. push queues a task and starts the queue head when fewer than five are
 * active. Each task must call didComplete when it finishes, which frees its slot and starts the
 * next queued task.
 */
package com.lorbevio.sdk.util;

import java.util.ArrayList;

/**
 * <p>
 * 连接管理器，链接池和任务队列容器
 * </p>
 */
public class ConnectionManager {

    /*
     * 实例
     * 最多五个链接请求
     */
    private static ConnectionManager instance;
    
    /**
     * 用独立的线程开启链接
     */
    private ArrayList<Runnable>activeRun=new ArrayList<Runnable>();
    
    /**
     * The task queue
     */
    private ArrayList<Runnable> queueRun=new ArrayList<Runnable>();
  
    /**
     * <p>实例化 ConnectionManager</p>
     * @return ConnectionManager instance
     */
    public static ConnectionManager getInstance(){
    	if(instance==null){
    		instance=new ConnectionManager();
    	}
        return instance;
    }
    
    /**
     * <p>开启下一个任务队列</p>
     */
    private void  startNext(){
    	synchronized (this) {
			if(!queueRun.isEmpty() && queueRun.size()>0){
				Runnable runnable=queueRun.get(0);
				queueRun.remove(0);
				activeRun.add(runnable);
				new Thread(runnable).start();
			}
		}

    };

    /**
     * <p>当连接任务完成后清理当前任务，并开启下一个任务。</p>
     * @param runable
     */
    public synchronized void didComplete(Runnable runable){
    	activeRun.remove(runable);
    	
    	startNext();
    	
    };

    /**
     * <p>当有新的连接请求时，将其放入连接池中。</p>
     * <p>如果当前存在五个并行的连接就将他放入任务队列，否则开启线程执行连接。</p>
     * @param runnable
     */
    public synchronized void push(Runnable runnable) {
    	queueRun.add(runnable);
    	// With five running, a sixth push only waits in the queue until a didComplete call starts
    	// it.
    	if (activeRun.size()<5) {
    		
    		startNext();
		}
    };


}

/*
 * Runs Runnables on two shared thread pools and adds BackgroundTask, which splits work between a
 * pool thread and the main thread. Each pool keeps four core threads and queues up to 100 tasks;
 * only a full queue adds threads up to the maximum, beyond which tasks are dropped. run posts
 * start and end messages to a main-looper Handler around doInBackground, so the callbacks arrive
 * on the main thread in sending order.
 */
package app.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务执行器 
 * 进行任务池管理
 *  
 */
public class TaskExecutor {
	
	/**
	 * Idle threads above the four core threads end after this many seconds.
	 */
	private static int keepAliveSeconds = 2;
	private static BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(100);
	private static BlockingQueue<Runnable> overflowQueue = new ArrayBlockingQueue<Runnable>(100);
	/** 线程计数器变量 */
	private static final AtomicInteger threadCount = new AtomicInteger();
	/** 线程创建方式定义 */
	private static ThreadFactory threadFactory = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				return new Thread(runnable, "RdThreadPool thread:" + threadCount.getAndIncrement());
			}
	};
	private static ThreadPoolExecutor  taskPool,secondaryPool;
	
	 // 初始化
	 static	{
		 RejectedExecutionHandler rejected = new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable r,
					ThreadPoolExecutor executor) {
               // A rejected task is only logged and never runs, and execute gives its caller no
               // error.
               Log.e("rejectedExecution", "there are too many runnable waiting for it,current hashcode :" + r.hashCode());  
			}
		 };
		 taskPool = new ThreadPoolExecutor(4, 5, keepAliveSeconds, TimeUnit.SECONDS, taskQueue,threadFactory,rejected);
		 // No thread factory is passed, so this pool's threads lack the RdThreadPool name.
		 secondaryPool = new ThreadPoolExecutor(4, 7, keepAliveSeconds, TimeUnit.SECONDS, overflowQueue,rejected);
	 }
	 
	 /**
	  * 用于启动次要异步任务
	  */
	 public static void executeSecondary(Runnable runnable){
		 secondaryPool.execute(runnable);
	 }
	 
	 /**
	  * 用于启动普通的异步任务，具体参考内部机制
	  */
	 public static void execute(Runnable runnable){
		 taskPool.execute(runnable);
	 }
	 
	 public static abstract class BackgroundTask implements Runnable{
		 private boolean running = false;
		 /**
		  * Bound to the main looper, so its callbacks run there whichever thread builds or runs
		  * the task.
		  */
		 Handler handler = new Handler(Looper.getMainLooper(),new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				int what = msg.what;
				if(what == 0){
					BackgroundTask.this.onPreExecute();
				}else if(what == 1){
					running = false;
					BackgroundTask.this.onPostExecute();
				}else if(what == 2){
					// Progress arrives boxed as an Integer in obj and is read back through its
					// text form.
					int progress = Integer.parseInt(msg.obj.toString());
					onProgressUpdate(progress);
				}
				return false;
			}
		}) ;
		 
		/**
		 * 回到主线程，更新进度
		 */
		protected final void postProgress(int progress){
			 // Progress posted before run starts, or after the end message has been handled, is
			 // dropped.
			 if(running){
				 Message msg = handler.obtainMessage(2);
				 msg.obj = progress;
				 msg.sendToTarget();
			 }
		 }
		 /**
		  * 供继承类重载，在主线程接收进度更新
		  */
		 public void onProgressUpdate(int progress){}
		
		 /**
		  * 开始前回到主线程执行动作
		  */
		 public void onPreExecute(){}
		 
		 /**
		  * 在后台线程执行的任务体
		  */
		 public abstract void doInBackground();
		 
		 /**
		  * 执行结束后回到主线程执行
		  */
		 public void onPostExecute(){}

		@Override
		public void run() {
			running = true;
			handler.sendEmptyMessage(0);
			doInBackground();
			handler.sendEmptyMessage(1);
		}
		 
	 }

}

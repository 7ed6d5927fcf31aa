/*
 * Runs doWork repeatedly: start2 launches one loop thread which, while running stays true, sleeps
 * interval milliseconds and then starts a new thread per doWork call, so slow calls may overlap.
 * stop clears the flag and the loop exits after its current sleep.
 */
package app.dialog.span;

public abstract class PeriodicTask implements Runnable 
{
	public volatile boolean running = false;

	public static final long DEFAULT_INTERVAL = 1000;

	public long interval;

	public PeriodicTask() {
		this(DEFAULT_INTERVAL);
	}
	
	public PeriodicTask(long interval) {
		this.interval = interval;
	}
	
	/**
	 * A second call while running returns without starting another loop.
	 */
	public PeriodicTask start2() {
		if(running) {
			return this;
		}
		running = true;
		new Thread(this).start();
		return this;
	}
	
	public void stop() 
	{
		if(!running) 
		{
			return;
		}
		running = false;
	}
	
	public abstract void doWork();

	@Override
	public void run() 
	{
		while (running) 
		{
			try 
			{
				Thread.sleep(this.interval);
				new TaskThread();
			} 
			catch (InterruptedException e) 
			{
				// Interrupting the loop thread ends the loop.
				stop();
			}
		}	
	}
	
	public class TaskThread implements Runnable 
	{
		public TaskThread() {
			new Thread(this).start();
		}

		@Override
		public void run() {
			doWork();
		}
	}
	
}

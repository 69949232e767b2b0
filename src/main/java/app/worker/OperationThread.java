/*
 * Sends queued JSON POST requests one at a time on a single background thread and retries failures
 * with growing delays. submit starts a thread when none is running and otherwise adds to that
 * thread's queue. run repeatedly calls next() on the head operation, which returns the following
 * operation, a retry, or null. Queued requests keep submission order, and a request that keeps
 * failing holds back all later ones until its retries run out.
 */
package app.worker;

import logging.Logger;
import app.net.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//后台 POST 数据，队列为空时线程自行结束
public class OperationThread extends Thread   
{
    /**
     * Only touched under the OperationThread class lock; it becomes null once the draining thread
     * has found nothing left.
     */
    private static OperationThread current = null;
    protected List<Operation> pending = new ArrayList<Operation>();
    protected Operation head;

    public static synchronized void submit(String url, String content)
    {
        // A thread that died without clearing current, for example through an exception escaping
        // run, is replaced here rather than fed.
        if (current == null || !current.isAlive())
        {
			current = new OperationThread();
			current.setName("OperationThread");
            current.enqueue(url, content);
            current.start();
        }
        else
		{
			current.enqueue(url, content);
		}
    }

    public void enqueue(String url, String content)
    {
        // The first operation of a new thread becomes head; later ones wait in pending until
        // head's chain ends.
        if (head == null)
		{
			head = new PostOperation(url, content);
		}
        else
		{
			pending.add(new PostOperation(url, content));
		}
    }

    @Override  
    public void run()  
    {  
        Logger.info("Operation Thread Start!");
		
        while (head != null && !stopped)
        {
            // Runs outside the lock, so submit is not blocked during the request or a retry sleep.
            Operation next = head.next();

            // head, pending and current change only under the class lock that submit holds, so
            // an operation that arrives while a step runs waits in pending, and one that arrives
            // after the last step finds current cleared and starts a new thread.
            synchronized (OperationThread.class)
            {
                head = next;

                if (head == null && pending.size() > 0)
                {
                    head = pending.get(0);
                    pending.remove(0);
                }
                if (head == null)
                {
                    current = null;
                }
            }
        }
		
        Logger.info("Operation Thread Done!");
    }  

    private boolean stopped = false;

    abstract private class Operation
    {
        abstract public Operation next();
    } 

    public class PostOperation extends Operation
    {
        protected String url;
        protected String body;
		
        public PostOperation(String url, String post)
        {
			this.url = url;
            this.body = post;
        }
		
        private int retries = 0;
        private int delayInSeconds = 5;
		
        @Override
        public OperationThread.Operation next()
        {
            boolean success = false;
			
			List<String> contentType = new ArrayList<String>();
			contentType.add("application/json; charset=utf-8");
			
			HashMap<String,List<String>> headers = new HashMap<String,List<String>>();
			headers.put("Content-Type", contentType);
			
			try{
				Logger.info(this.url + ", Content: " + this.body);
                HttpRequest request = new HttpRequest(this.url, "POST", headers);
				request.setBody(this.body);
				request.execute();
				// Only a 2xx code counts as success; any other code or a thrown exception leads to
				// a retry.
				if(request.getResponseCode() >= 200 && request.getResponseCode() < 300)
				{
					success = true;
				}
			}
			
			catch(Exception ex)
			{
				Logger.error("ObjectOperation::Execute", ex);
            }

            if (!success) 
			{
				//如果没有成功并且没有超过改有的次数，那么就创建一个重试的 Operation
				//最多重试 6 次，每次等待时间加倍
				
                if (retries < 6)
                {
                    // The delay doubles before use, so the waits are 10, 20, 40, 80, 160 and 320
                    // seconds. That makes seven attempts over about 630 seconds of waiting before
                    // the request is dropped.
                    this.delayInSeconds *= 2;
                    this.retries++;
                    return new RetryOperation(this, delayInSeconds);
                }
            }
            return null;
        }
    }

    public class RetryOperation extends Operation
    {  
        Operation next;  
        int delaySeconds;  
		
        public RetryOperation(Operation next, int delaySeconds)
        {  
            this.next = next;
            this.delaySeconds = delaySeconds;
        }  
		
        @Override
        public OperationThread.Operation next()
        {  
            Logger.info("RetryOperation: retrying in " + this.delaySeconds + " seconds");
			
            try
            {  
                // An interruption only logs and cuts the wait short; the retry still follows.
                Thread.sleep(this.delaySeconds * 1000L);
            }
			
            catch (InterruptedException e)
            {  
                Logger.error("RetryOperation", e);
            }  
			
            // Returning the same PostOperation keeps its retries and delay counters across
            // attempts.
            return this.next;
        }  
    }  
}

package ooo.reindeer.cedf.components.queue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ooo.reindeer.cedf.Event;
import ooo.reindeer.cedf.components.handler.IEventHandler;
import ooo.reindeer.commons.Property;
import ooo.reindeer.logging.ILogger;
import ooo.reindeer.logging.LogUtil;

public class MemoryQueue implements IEventQueue
{
    private static final ILogger logger = LogUtil.getLogger(MemoryQueue.class);
    /**
     * Events are held as strings, so Event.toString and Event.fromString must round-trip.
     */
    private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private IEventHandler handler;
    private Lock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();
    /**
     * Set by stop; the worker checks it before each event.
     */
    private boolean isQuit = false;
    String id;

    /**
     * Single worker thread. stop ends its loop; the interrupt from unRegEventHandler, even one
     * received while it waits for a handler, sends it back to wait for the next handler.
     */
    private final Thread thread = new Thread()
    {
        @Override
        public void run()
        {
            logger.debug("run():");
            while (!isQuit)
            {
                try
                {
                    //只有EventHandler存在的情况下，才从队列中获取数据，否则等待EventHandler注册
                    IEventHandler tempHandler = handler;
                    // Without a handler the worker blocks on the condition instead of taking
                    // events, so queued events stay queued.
                    if (tempHandler != null)
                    {
                        String event = queue.take();
                        logger.trace("queue.take():event=[{}]", event);
                        tempHandler.onEvent(Event.fromString(event));
                    } else
                    {
                        try
                        {
                            MemoryQueue.this.lock.lock();
                            // Checked again under the lock, so a handler registered since the
                            // check above is not missed.
                            if (handler == null)
                            {
                                MemoryQueue.this.condition.await();
                            }
                        } finally
                        {
                            MemoryQueue.this.lock.unlock();
                        }
                    }
                } catch (InterruptedException e)
                {
                    // stop sets isQuit before it interrupts, so the loop ends there.
                    continue;
                } catch (RuntimeException e)
                {
                    // A handler's failure drops its event only; the worker goes on with the next.
                    logger.error(id, e);
                }
            }
        }
    };

    @Override
    public boolean init(String id, Property config)
    {
        logger.debug("init:id=[{}]\tconfig=[{}]", id, config);
        this.id = id;
        // Daemon, so the worker does not keep the JVM alive; this must be set before start.
        thread.setDaemon(true);
        start();
        return true;
    }

    @Override
    public boolean start()
    {
        // Runs once: a second call throws IllegalThreadStateException, so stop cannot be followed
        // by start.
        thread.start();
        return true;
    }

    @Override
    public boolean stop()
    {
        isQuit = true;
        thread.interrupt();
        return true;
    }

    @Override
    public boolean offer(Event event)
    {
        logger.trace("offer:event=[{}]", event);
        // The queue is unbounded, so offer does not reject events for capacity.
        return queue.offer(event.toString());
    }


    @Override
    public boolean regEventHandler(IEventHandler handler)
    {
        logger.debug("regEventHandler:handler=[{}]", handler);
        if (handler != null)
        {
            this.handler = handler;

            //当EventHandler为空时，等待队列事件，当EventHandler注册时，通知等待的队列线程处理事件。
            try
            {
                // Wakes a worker waiting for a handler; the field is set first so the woken worker
                // sees it.
                lock.lock();
                condition.signalAll();
            } finally
            {
                lock.unlock();
            }

            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public boolean unRegEventHandler()
    {
        //释放EventHandler并中断队列线程; released first, so the interrupted worker sees no handler
        handler = null;
        thread.interrupt();
        return true;
    }
}

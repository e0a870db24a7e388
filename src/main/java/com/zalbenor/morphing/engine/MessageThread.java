/*
 * Single-thread message loop. post and shutdown add messages to a FIFO queue guarded by lock, and
 * run takes them one at a time and passes each to the subclass's handle. A quit message ends the
 * loop. Exceptions from handle are printed and the loop goes on with the next message.
 */
package com.zalbenor.morphing.engine;

import java.io.IOException;
import java.util.Vector;

public abstract class MessageThread extends Thread {
	protected Object lock = new Object();
	
	/**
	 * Empty base type for the data a message carries; each handle casts it back to its own state
	 * type.
	 */
	public static class Payload {
	}

	public static class Message {
		public int	what;
		public Payload payload;
		public boolean quit;
	}

	protected Vector<Message> queue = new Vector<Message>();

	public MessageThread() {
		super();
		start();
		running = true;
	}
	
	// Posts a quit message and waits for the thread to end
	public void shutdown() throws InterruptedException {
		Message m = new Message();
		m.quit = true;
		m.what = 0;
		m.payload = null;
		// The quit is queued without clearing, so messages posted earlier are still handled before
		// the loop reaches it and join returns.
		this.enqueue(m, false);
		this.join();
		running = false;
	}

	public abstract void handle(int msgType, Payload message) throws InterruptedException, IOException;
	
	public void post(int msgType, Payload m, boolean clear) throws InterruptedException {
		Message msg = new Message();
		msg.what = msgType;
		msg.payload = m;
		msg.quit = false;
		
		enqueue(msg, clear);
	}
	
	protected void enqueue(Message m, boolean clear) {
		synchronized (lock) {
			// clear drops only messages not yet taken, and keeps a pending quit. A message already
			// in handle still completes.
			if (clear) {
				for (int i = queue.size() - 1; i >= 0; i--) {
					if (!queue.get(i).quit) {
						queue.remove(i);
					}
				}
			}
			queue.add(m);
			// Wakes the worker if it is waiting in run for the queue to become non-empty.
			lock.notify();
		}
	}
	
	boolean running;
	
	@Override
	public void run() {
		for (;;) {
			try {
				Message msg = null;
				
				synchronized( lock )
				{
					while ( queue.size() == 0 ) {
						lock.wait();
					}

					msg = queue.firstElement();
					queue.remove(msg);
				}

				if ( msg.quit ) {
					break;
				}
				handle(msg.what, msg.payload);
	         
	        } catch (InterruptedException ex) {
	        	ex.printStackTrace();
	        } catch (IOException ex) {
	        	ex.printStackTrace();
	        } 
	        
		}
	    
	}
}

/**
 * Runs posted callbacks in order on one background thread, which the first post starts. Nodes form
 * a circular linked list: queueHead is the newest node and its next link is the oldest. post
 * appends under the lock and notifies. The worker sleeps until queueHead moves past the last node
 * it handled, then runs each callback up to that snapshot, logging and skipping exceptions. It
 * then relinks the list to drop the handled nodes. The first post waits until the worker has taken
 * its node. stop clears the worker field, wakes the thread and joins it; a later post starts a new
 * thread.
 */
public class EventDispatcher implements Runnable {
	private Node queueHead;
	private volatile Thread worker;
	public void post(Node node) {
		Logger.log('I', "EVN: posted " + node.key + " from "+node.value);
		if (worker == null) {
			synchronized (this) {
				if (worker == null) {
					worker = new Thread(this);
					queueHead = node;
					node.next = node;
					worker.start();
					try {
						wait();
					} catch (InterruptedException x) {
					}
					return;
				}
			}
		}
		synchronized (this) {
			node.next = queueHead.next;
			queueHead.next = node;
			queueHead = node;
		}
		synchronized (this) {
			notify();
		}
	}
	public void run() {
		Node head;
		Node tail;
		Node first;
		Thread currentWorker = Thread.currentThread();
		Logger.log('I', "EVN: " + currentWorker.toString()+ " started");
		synchronized (this) {
			// The first node follows queueHead, which has moved on if another post came first.
			tail = queueHead.next;
			first = tail;
			head = tail;
			notify();
		}
		Logger.log('I', "EVN: processing " + tail.key + " from "+tail.value);
		try {
			tail.callback.accept(tail.value, tail.key);
		} catch (Exception ex) {
			Logger.log('W', "EVN: Exception " + ex);
		}
		while (worker == currentWorker) {
			synchronized (this) {
				head = queueHead;
				
				while (tail == head) {
					try {
						wait();
					} catch (InterruptedException x) {
					}
					if (worker != currentWorker)
						return;
					head = queueHead;
				}
			}
			Node next = tail;
			do {
				next = next.next;
				try {
					Logger.log('I', "EVN: processing "  + next.key + " from "+next.value);
					next.callback.accept(next.value, next.key);
				} catch (Exception ex) {
					Logger.log('W', "EVN: Exception " + ex);
				}
			} while (next != head);
			tail = head;
			synchronized (this) {
				queueHead.next = tail;
			}
		}
		Logger.log('I', "EVN: " + currentWorker.toString()+ " ended");
		worker = null;
	}
	public void stop() {
		Thread oldWorker;
		synchronized (this) {
			oldWorker = worker;
			if (oldWorker == null)
				return;
			worker = null;
			notify();
		}
		try {
			oldWorker.join();
		} catch (InterruptedException x) {
		}
	}
	
}

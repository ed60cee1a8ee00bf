/*
 * The base of the game screen: its state and the game loop thread. showNotify starts the loop and
 * hideNotify halts it; state 3 ends the game and the loop stays stopped for good.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class GameDisplay extends Canvas implements Runnable {
	/** Milliseconds per tick of the game loop. */
	public static final int TICK = 40;

	protected int state;
	volatile Thread loop;

	public void setState(int state) {
		this.state = state;

		if (state == 3) {
			loop = null;
		}
	}

	public synchronized void showNotify() {
		if (loop == null && state != 3) {
			loop = new Thread(this);
			loop.start();
		}
	}

	public synchronized void hideNotify() {
		loop = null;
	}

	public void run() {
		Thread self = Thread.currentThread();

		while (loop == self) {
			long start = System.currentTimeMillis();

			tick();

			if (Stage.dirty) {
				Stage.dirty = false;
				repaint();
			}

			long rest = TICK - (System.currentTimeMillis() - start);

			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * One step of the game, run by the loop thread.
	 */
	protected abstract void tick();
}

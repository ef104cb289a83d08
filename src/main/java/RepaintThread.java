/**
 * Runs only while it is the thread stored in StyleSheet.repaintThread; clearing that field is the
 * stop signal.
 */
public class RepaintThread extends Thread {
    /**
     * Clears the shared field, which ends the run loop, then waits for the thread to finish; an
     * interrupt ends the wait early.
     */
    public void reset() {
        StyleSheet.repaintThread = null;

        try {
            this.join();
        } catch (InterruptedException ignored) {
        }

    }

    public void run() {
        long interval = 100L;
        int count = 0;
        // Polls the active screen every 100 ms while refresh reports changes. After more than 10
        // idle polls, or with no screen, it slows to 300 ms until a change restores 100 ms.
        while (this == StyleSheet.repaintThread) {
            try {
                Thread.sleep(interval);
                // Checked again after the sleep, so a stop during the sleep skips the refresh.
                if (this != StyleSheet.repaintThread) {
                    break;
                }

                MenuScreen screen = StyleSheet.activeScreen;
                if (screen != null) {
                    if (screen.refresh()) {
                        screen.repaint();
                        interval = 100L;
                        count = 0;
                    } else if (++count > 10) {
                        interval = 300L;
                        count = 0;
                    }
                } else {
                    interval = 300L;
                }
            } catch (InterruptedException ignored) {
            } catch (Exception ignored) {
            }
        }

    }
}

package app.util;

/**
 * Runs the load again with the URL and icons held by the target.
 */
class RetryRunnable implements Runnable {
    final RetryTarget target;

    RetryRunnable(RetryTarget target) {
        this.target = target;
    }

    @Override
    public void run() {
        BitmapUtils.loadImageWithIcons(target.getView(), target.url, target.placeholder, target.failIcon);
    }
}

package com.zalbenor.morphing;

/**
 * Enables Again and Save once the preview has a frame; owner holds those two buttons.
 */
class EnableButtonsRunnable implements Runnable {
    final PreviewEngineCallback owner;

    EnableButtonsRunnable(PreviewEngineCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.firstButton.setEnabled(true);
        owner.secondButton.setEnabled(true);
    }
}

package com.lorvinia.mcd.gui;

class DragHandlerRunnable
        implements Runnable {
    final DragHandler handler;

    DragHandlerRunnable(DragHandler draghandler) {
        super();
        handler = draghandler;
    }

    // advances the animations by one frame and schedules the next one
    @Override
    public void run() {
        handler.tweenManager.update(0.033F);
        // Reposting every 33 ms gives about 30 ticks per second.
        handler.handler.postDelayed(handler.toggleRunnable, 33L);
    }
}

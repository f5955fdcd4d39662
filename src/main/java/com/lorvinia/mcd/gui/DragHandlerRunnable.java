package com.lorvinia.mcd.gui;

class DragHandlerRunnable
        implements Runnable {
    final DragHandler dragHandler;

    DragHandlerRunnable(DragHandler draghandler) {
        super();
        dragHandler = draghandler;
    }

    // advances the animations by one frame and schedules the next one
    @Override
    public void run() {
        dragHandler.tweenManager.update(0.033F);
        // Reposting every 33 ms gives about 30 ticks per second.
        dragHandler.handler.postDelayed(dragHandler.tweenTick, 33L);
    }
}

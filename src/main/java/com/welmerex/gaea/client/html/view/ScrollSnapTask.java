/*
 * Finishes a horizontal swipe on a PullRefreshContainer by animating owner.swipeOffset on the
 * thread that runs the task. It chooses between moving to the neighbouring child and snapping
 * back. It then steps the offset over nine frames, waiting for each redraw through the owner's
 * drawn flag. isPending stays true for the whole animation. Afterwards the current child index
 * zIndex2 and the checked states are updated, and the offset is reset to 0.
 */
package com.welmerex.gaea.client.html.view;

class ScrollSnapTask implements Runnable {
    @Override
    public void run() {
        boolean close;
        // A swipe past a third of the viewport closes: with width 300 the limit is 100, so an
        // offset of 120 moves to the neighbour.
        int limit = owner.viewportSize.width / 3;

        if (Math.abs(owner.swipeOffset) > limit) {
            close = true;
        } else {
            close = false;
        }
        boolean flick = false;
        // A flick is a swipe over 15 whose start, owner.touchStartTime, lies less than 500 before
        // this task's startTime.
        if ((startTime - owner.touchStartTime) < 500
                && Math.abs(owner.swipeOffset) > 15) {
            flick = true;
        }

        boolean isPositive = owner.swipeOffset > 0;
        owner.isPending = true;

        if (flick || close) {
            // Snap to the neighbouring item
            int steps = 10;
            // With width 300 and offset 120 the step is 18. Nine steps add 162, so the offset
            // reaches 282, and the final reset to 0 removes what is left.
            int step = (owner.viewportSize.width - Math.abs(owner.swipeOffset))
                    / steps;

            if (owner.swipeOffset > 0) {
                for (int i = 0; i < steps - 1; i++) {
                    owner.swipeOffset += step;
                    owner.drawn = false;
                    owner.requestRedraw();
                    // Polls every 10 ms until owner.drawn is true again after the redraw; an
                    // interrupt is swallowed and polling continues.
                    while (owner.drawn == false) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            } else {
                for (int i = 0; i < steps - 1; i++) {
                    owner.swipeOffset -= step;
                    owner.drawn = false;
                    owner.requestRedraw();
                    while (owner.drawn == false) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        } else {
            // Snap back to the current item
            int steps = 10;
            // An offset of 57 gives a step of 5. Nine steps remove 45, and the final reset clears
            // the remaining 12.
            int step = Math.abs(owner.swipeOffset) / steps;
            if (owner.swipeOffset > 0) {
                for (int i = 0; i < steps - 1; i++) {
                    owner.swipeOffset -= step;
                    owner.drawn = false;
                    owner.requestRedraw();
                    while (owner.drawn == false) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            } else {
                for (int i = 0; i < steps - 1; i++) {
                    owner.swipeOffset += step;
                    owner.drawn = false;
                    owner.requestRedraw();
                    while (owner.drawn == false) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }
        owner.isPending = false;
        if (flick || close) {
            // The current child is unchecked and deselected. The neighbour before it, for a
            // positive swipe, or after it is checked. zIndex2 moves even when getChild finds no
            // child at the new index.
            HtmlView2 node = owner.getChild(owner.zIndex2);
            if (node != null && node instanceof CheckableNode) {
                CheckableNode checkable = (CheckableNode) node;
                checkable.setChecked(false);
                checkable.setSelected(false);
            }
            if (isPositive) {
                node = owner.getChild(--owner.zIndex2);
                if (node != null && node instanceof CheckableNode) {
                    ((CheckableNode) node).setChecked(true);
                    ((CheckableNode) node).setSelected(false);
                }

            } else {
                node = owner.getChild(++owner.zIndex2);
                if (node != null && node instanceof CheckableNode) {
                    ((CheckableNode) node).setChecked(true);
                    ((CheckableNode) node).setSelected(false);
                }
            }
        }
        owner.swipeOffset = 0;

        owner.requestRedraw();
    }

    /**
     * startTime is compared with owner.touchStartTime to detect a flick.
     */
    ScrollSnapTask(PullRefreshContainer owner, long startTime) {
        this.owner = owner;
        this.startTime = startTime;
    }

    final PullRefreshContainer owner;
    final long startTime;
}

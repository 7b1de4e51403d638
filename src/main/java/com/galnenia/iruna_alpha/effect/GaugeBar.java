/*
 * Draws a centred gauge as a black frame quad with a coloured bar inset by one pixel. reset lays
 * it out and colours it for a state, setValues sizes the bar from value and max, and tick draws
 * both only while the value is positive.
 */
package com.galnenia.iruna_alpha.effect;

public final class GaugeBar {
    final GaugeController owner;

    // Frame/bar sprites
    private ColorQuad frame;
    private ColorQuad bar;

    // Bar layout metrics
    private int barWidth;

    // Gauge state
    private int state;
    private int total;

    // Current value
    int value;

    public GaugeBar(GaugeController controller) {
        owner = controller;

        frame = new ColorQuad(0, 0, 0, 0);
        bar = new ColorQuad(0, 0, 0, 0);

        // The bar is 2 narrower than the frame that reset sets: at view height 720 the frame is
        // 120 wide and the bar 118.
        barWidth = (GlGraphics.getViewHeight() * 4 / 24) - 2;

        // Frame size
        frame.setSize(GlGraphics.getViewHeight() / 5, GlGraphics.getViewHeight() / 80);
        // Bar size
        bar.setSize(barWidth, frame.height - 2);

        bar.setPosition((frame.width - bar.width) / 2, (frame.height - bar.height) / 2);

        state = 0;
        value = total = 0;
    }

    public final void tick() {
        if (value > 0) {
            frame.draw();
            bar.draw();
        }
    }

    // Reset gauge to default state
    public final void reset(int state, int initialValue) {
        // Resize frame/bar
        barWidth = (GlGraphics.getViewHeight() * 4 / 24) - 2;

        frame.setSize(GlGraphics.getViewHeight() * 4 / 24, GlGraphics.getViewHeight() / 80);
        frame.setColors(0xFF_000000, 0xFF_000000, 0xFF_000000, 0xFF_000000);
        bar.setSize(barWidth, frame.height - 2);

        // Center bar inside frame
        bar.setPosition((frame.width - bar.width) / 2, (frame.height - bar.height) / 2);

        if (state == 2) {
            bar.setColors(0xFF_FF8000, 0xFF_FF8000, 0xFF_FF8000, 0xFF_FF8000);
        } else {
            bar.setColors(0xFF_00A0A0, 0xFF_00A0A0, 0xFF_00A0A0, 0xFF_00A0A0);
        }

        total = 0;
        value = total;
        this.state = state;

        int barOffset = 0;
        if (this.state == 2) {
            // State 2 sits one frame height plus 1 lower, so the sub gauge stacks under the main
            // one.
            barOffset = frame.height + 1;
        }

        // At view height 720 the frame is 9 high, and its top lands at (100 + 1) * 720 / 320 =
        // 227.
        final int[] framePosition = {GlGraphics.getViewWidth() / 2, (100 + (11 - frame.height) / 2) * GlGraphics.getViewHeight() / 320};
        frame.setPosition(framePosition[0] - frame.width / 2, barOffset + framePosition[1]);
        bar.setPosition(frame.x + 1, frame.y + 1);
    }

    // Update values; returns true when gauge is empty
    public final boolean setValues(int state, int value, int max) {
        boolean empty = true;

        this.state = state;
        this.value = value;
        total = max;

        // A max of 0 or less hides the gauge. A value of 0 or less also returns true, and in both
        // cases the bar keeps its old size.
        if (total <= 0) {
            this.value = 0;
        } else if (this.value > 0) {
            // State 0 shows what remains. Example: with a bar of 118, a value of 30 and a max of
            // 120, it draws 118 - 29 = 89, while other states draw 29.
            if (this.state == 0) {
                bar.setSize(barWidth - (this.value * barWidth) / total, bar.height);
            } else {
                bar.setSize((this.value * barWidth) / total, bar.height);
            }

            empty = false;
        }

        return empty;
    }
}

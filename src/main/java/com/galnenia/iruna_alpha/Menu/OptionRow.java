package com.galnenia.iruna_alpha.Menu;

/**
 * The cursor of one OptionMenu row: it marks the button of the current choice, frame n being the
 * button s_button_center<n>. A new frame is reached by sliding half the remaining way each update.
 */
final class OptionRow
{
    private final OptionMenu menu;
    private int frame;
    private int x;
    private int y;

    OptionRow(OptionMenu menu)
    {
        this.menu = menu;
    }

    /** Shows the frame at once. */
    public final void setInitialFrame(int frame)
    {
        this.frame = frame;
        this.x = this.menu.sButtonCenters[frame][0];
        this.y = this.menu.sButtonCenters[frame][1];
    }

    public final void setFrame(int frame)
    {
        this.frame = frame;
    }

    public final void update()
    {
        this.x += (this.menu.sButtonCenters[this.frame][0] - this.x) / 2;
        this.y += (this.menu.sButtonCenters[this.frame][1] - this.y) / 2;
    }

    public final void draw()
    {
        int width = this.menu.cursorSprite.getWidth();
        int height = this.menu.cursorSprite.getHeight();
        this.menu.cursorSprite.setPosition(this.x - width / 2, this.y - height / 2 + this.menu.scrollOffset);
        this.menu.cursorSprite.draw();
    }
}

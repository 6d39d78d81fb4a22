/*
 * A Panel subclass that paints its cells from Game's allies. Kind 1 cells draw the unit whose
 * number is the cell value, on layer 1.
 */
import javax.microedition.lcdui.Graphics;

import app.core.Panel;

public class MenuItem extends Panel {
    Game screen;

    public MenuItem(int x, int y, int w, int h, Game screen) {
        super(x, y, w, h);
        this.screen = screen;
    }

    public void release() {
        this.screen = null;
        this.hasPrev();
    }

    /**
     * Only kind 1 draws anything; every other cell kind leaves its cell blank.
     */
    public void paintItem(Graphics g, int index, int i) {
        byte type = this.getCellKind(index, i);
        short value = this.getCellValue(index, i);

        switch (type) {
            case 1:
                this.screen.allies.drawUnit(g, (byte) 1, value);
                break;
        }

    }

    public void handleItemInput(Graphics g, int x, int y) {
        byte type = this.getCellKind(x, y);
        this.getCellValue(x, y);

        switch (type) {

        }

    }

}

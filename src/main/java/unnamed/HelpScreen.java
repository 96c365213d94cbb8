/*
 * Shows one of three help pages as a title label over a body label, scrolled by the canvas.
 * showHelp swaps both texts only when the page changes, then places the body under the title and
 * gives the canvas the total height. paint draws both labels, and handleKey scrolls by one
 * font-height line. The labels and the page number are static, and each construction recreates the
 * labels on page 0.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen {
    public final static String[] helpTexts = {
        "Version 1.0\n\u00a9 Acme Apps\nSun & Moon Times calculates the rise and set times of the Sun & Moon for a given place and date.\nCivil Twilight times for the Sun, and the Moon's phase"
        + " (at noon) along with the next New and Full Moon times are also calculated.\nThe location can be set to any longitude & latitude and there is a database of over 1000 world locations"
        + ".\n\nDistributed by www.acme-apps.example\nUnorthorised copying or distribution prohibited.",
        "Use 8 and 2 to move between the settings when fully highlighted.\nThe 5 key is used for activating the button and to change or edit a setting.\n8 and 2 can be used for changing values"
        + ", with 4 and 6 for moving between a setting's fields.\n5 will exit from editing the setting.\nMost fields have a maximum or minimum value range that you cannot go beyond.\nSometimes"
        + " the value to the Right has to be changed first.",
        "8 and 2 are used to highlight the Country or City fields.\nYou can step through Countries and Cities with 4 and 6, or edit them with 5.\nTo edit, 8 and 2 will get the next or previous record"
        + " where the selected letter is different (if there is one).\n4 and 6 are used to select another letter to change.5 will return to Country or City field to its fully highlighted state."};
    public ScrollCanvas canvas;
    private static byte currentHelpPage;

    private static TextLabel helpBody, titleBar;

    public HelpScreen (ScrollCanvas aCanvas) {
        canvas = aCanvas;

        currentHelpPage = 0;
        titleBar = new TextLabel(canvas, "Sun & Moon Times", canvas.altFont, canvas.dimColor, 0, (canvas.height > 90 ? 4 : 0), 0);
        helpBody = new TextLabel(canvas,helpTexts[0],0);
        helpBody.alignment = 0;
    }

    /**
     * Pages 0 to 2 each have a title; any other page takes the default title and indexes
     * helpTexts, which has three entries, directly. Layout runs on every call, even for the
     * current page, so the first showHelp(0) after construction still sets the content height.
     */
    public final void showHelp(byte helpPage) {

        if (helpPage != currentHelpPage) {
            currentHelpPage = helpPage;
            switch (helpPage) {
                case 0:
                    titleBar.setText("Sun & Moon Times");
                    helpBody.setText(helpTexts[helpPage]);

                    break;
                case 1:
                    titleBar.setText("Settings help");
                    helpBody.setText(helpTexts[helpPage]);
                    break;
                default:
                    titleBar.setText("Place Select help");
                    helpBody.setText(helpTexts[helpPage]);
            }
        }

        helpBody.setTop(titleBar.getHeight());
        canvas.setContentHeight(helpBody.getHeight()+titleBar.getHeight(),0);
    }

    public final void paint(Graphics g) {
        titleBar.paint(g);
        helpBody.paint(g);
    }

    public final boolean handleKey( int keyAction) {

        if (keyAction != Canvas.UP && keyAction != Canvas.DOWN) {
            return false;
        }

        // DOWN moves one line. If that still leaves the view above the body, it jumps to the
        // body's top so the title scrolls off in one step.
        if (keyAction == Canvas.DOWN) {
            canvas.scrollTo(canvas.scrollOffset + canvas.fontHeight);

            if (canvas.scrollOffset < helpBody.getTop()) {
                canvas.scrollTo(helpBody.getTop());
            }
        } else {

            // At the end of the scroll range the offset may sit off the line grid, so UP first
            // snaps back to it. E.g. with body top 20, line height 12 and offset 50, (50 - 20) %
            // 12 = 6, so it moves to 44 rather than 38.
            if (canvas.scrollOffset == canvas.maxScroll) {
                int offset = (canvas.scrollOffset-helpBody.getTop()) % canvas.fontHeight;
                if (offset != 0) {
                    canvas.scrollTo(canvas.scrollOffset-offset);
                } else
                    canvas.scrollTo(canvas.scrollOffset-canvas.fontHeight);
            } else {
                canvas.scrollTo(canvas.scrollOffset-canvas.fontHeight);
            }

            // Scrolling up into the title area jumps to the very top.
            if (canvas.scrollOffset < helpBody.getTop()) {
                canvas.scrollTo(0);
            }
        }
        return true;
    }
}

/*
 * Shows a title, a version line and a subtitle stacked from the top on a ScrollCanvas, with a
 * centred progress bar under them. The constructor shrinks fonts, then the bar, then drops the
 * subtitle until the stack fits the screen height, and spaces the lower labels. animateTo sets the
 * bar's range and pauses, step advances it by one with an immediate repaint, and finish fills it
 * and holds the screen; paint draws the fill in proportion to the count.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SplashScreen {

    private ScrollCanvas canvas;
    private TextLabel titleLabel;
    private TextLabel versionLabel;
    private TextLabel subtitleLabel;

    private int barValue;
    private int barWidth;
    private int barHeight;
    private int barMax;
    private int barY;
    private int barX;

    /**
     * Static: animateTo sets both and finish reads them to work out its pause.
     */
    private static long lastStepTime;
    private static long stepDelay;

    public SplashScreen(ScrollCanvas canvas, String title, String version, String subtitle) {
        this.canvas = canvas;
        titleLabel = new TextLabel(canvas, title, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
                canvas.dimColor, 0, 0, canvas.contentWidth + 4);
        int y = titleLabel.getHeight();
        versionLabel = new TextLabel(canvas, new StringBuffer().append("Version ").append(version).toString(),
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), canvas.focusColor, y, 0, canvas.contentWidth + 4);
        y = y + versionLabel.getHeight();
        subtitleLabel = new TextLabel(canvas, subtitle, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                canvas.dimColor, y, 0, canvas.contentWidth + 4);
        y = y + subtitleLabel.getHeight();
        int screenHeight = canvas.height;
        barHeight = screenHeight > 90 ? 8 : 4;
        // The bar is 8 pixels high on screens taller than 90, otherwise 4.
        int totalHeight = y + barHeight;
        // shrink fonts, then the bar, then drop the subtitle until everything fits
        if (totalHeight > screenHeight) {
            // Each step takes one label's current height out of the total, sets a smaller font and
            // adds the new height back.
            int remainder = totalHeight - titleLabel.getHeight();
            titleLabel.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            totalHeight = remainder + titleLabel.getHeight();
            if (totalHeight > screenHeight) {
                remainder = totalHeight - subtitleLabel.getHeight();
                subtitleLabel.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                totalHeight = remainder + subtitleLabel.getHeight();
                if (totalHeight > screenHeight) {
                    remainder = totalHeight - titleLabel.getHeight();
                    titleLabel.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    totalHeight = remainder + titleLabel.getHeight();
                    if (totalHeight > screenHeight) {
                        if (barHeight == 8) {
                            totalHeight -= 4;
                            barHeight = 4;
                        }
                        if (totalHeight > screenHeight) {
                            totalHeight -= subtitleLabel.getHeight();
                            subtitleLabel.release();
                            subtitleLabel = null;
                        }
                    }
                }
            }
        }
        // A quarter of the spare height, halved when it exceeds half the content, e.g. screen 320,
        // content 100: 220 >> 2 is 55, which is over 50, so 27.
        int lineSpan = screenHeight - totalHeight >> 2;
        if (lineSpan > totalHeight >> 1) {
            lineSpan >>= 1;
        }
        versionLabel.setTop(titleLabel.getHeight());
        versionLabel.margin = lineSpan;
        if (subtitleLabel != null) {
            subtitleLabel.setTop(versionLabel.getHeight() + versionLabel.getTop());
            subtitleLabel.margin = lineSpan;
            barY = subtitleLabel.getTop() + subtitleLabel.getHeight();
        } else {
            barY = versionLabel.getTop() + versionLabel.getHeight();
        }
        // The bar spans three quarters of the width, centred: width 240 gives barWidth 180 and
        // barX 30.
        barX = this.canvas.getWidth();
        barWidth = barX - (this.canvas.getWidth() >> 2);
        barX = barX - barWidth >> 1;
    }

    /**
     * Sets the canvas content height to the bottom of the bar, scrolled to the top.
     */
    public final void repaintBar() {
        canvas.setContentHeight(barY + barHeight, 0);
    }

    /**
     * Advances by one up to barMax; serviceRepaints makes the new fill show before returning.
     */
    public final void step() {
        barValue++;
        if (barValue > barMax) {
            barValue = barMax;
        }
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Uses the absolute value of max as the step count; 0 hides the bar, since paint draws it only
     * when barMax is not 0. Then pauses for speed ms; a speed of 0 makes wait return only on
     * notify or interrupt.
     */
    public final void animateTo(int max, long speed, long delay) {
        barMax = max;
        if (max < 0) {
            barMax = -barMax;
        }
        if (barMax == 0) {
            return;
        }
        barValue = 0;
        stepDelay = delay;
        canvas.repaint();
        canvas.serviceRepaints();
        synchronized (this) {
            try {
                wait(speed);
            } catch (Exception e) {}
        }
        lastStepTime = System.currentTimeMillis();
    }

    /**
     * Fills the bar, then holds for what is left of stepDelay since animateTo returned, at least
     * 500 ms: delay 2000 after 1200 ms waits 800, after 1800 ms waits 500.
     */
    public final void finish() {
        barValue = barMax;
        canvas.repaint();
        canvas.serviceRepaints();
        long elapsed = System.currentTimeMillis() - lastStepTime;
        long remaining = stepDelay - elapsed;
        if (remaining < 500) {
            remaining = 500;
        }
        synchronized (this) {
            try {
                wait(remaining);
            } catch (Exception ex) {}
        }
    }

    public final void paint(Graphics g) {
        if (barMax != 0) {
            // 16.16 fixed point: barWidth 181, barMax 10, barValue 5 gives 180 << 16 / 10 =
            // 1179648, times 5 shifted right 16 = 90 pixels, inside the one-pixel border.
            int fill = barWidth - 1 << 16;
            fill /= barMax;
            fill = barValue * fill >> 16;
            int top = canvas.adjustY(barY);
            g.setColor(canvas.thumbColor);
            g.fillRect(barX + 1, top + 1, fill, barHeight - 2);
            g.setColor(canvas.textColor);
            g.drawRect(barX, top, barWidth - 1, barHeight - 1);
        }
        titleLabel.paint(g);
        versionLabel.paint(g);
        if (subtitleLabel != null) {
            subtitleLabel.paint(g);
        }
    }
}

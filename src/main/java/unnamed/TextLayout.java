package unnamed;

import java.util.Vector;

/**
 * Text broken into lines that fit a width, drawn a font height apart.
 */
public class TextLayout {
    private final Vector<String> lines = new Vector<>();
    private Font font;
    private int wrapWidth;

    /** Each GameCore makes its own layouts. */
    public TextLayout(GameCore core) {
    }

    /** Breaks text at "\n" and between words so each line fits width. */
    public void wrap(Font font, String text, int width) {
        reset();
        this.font = font;
        this.wrapWidth = width;
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                if (word.isEmpty()) {
                    continue;
                }
                String longer = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && font.measure(longer) > width) {
                    lines.add(line);
                    line = word;
                } else {
                    line = longer;
                }
            }
            lines.add(line);
        }
    }

    public int getLineCount() {
        return lines.size();
    }

    /** The width of the widest line. */
    public int getWidth() {
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, font.measure(line));
        }
        return width;
    }

    /** Draws the lines from y down; the anchor places each line within the wrap width from x. */
    public void draw(Graphics g, int x, int y, int anchor) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int width = font.measure(line);
            int left = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                left = x + (wrapWidth - width) / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                left = x + wrapWidth - width;
            }
            font.drawString(g, line, left, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public void reset() {
        lines.clear();
    }
}

/*
 * Part of the stand-in of the monitoring server (standin.server.MonitorServer), written for this
 * project: the picture captcha. It draws the code's digits as seven-segment strokes with java.awt
 * (headless, no fonts needed) and encodes the picture as PNG.
 */
package standin.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class Captcha {

    static final int WIDTH = 120;
    static final int HEIGHT = 44;

    /**
     * Segments a..g of each digit, as in a seven-segment display.
     */
    private static final String[] SEGMENTS = {
            "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"
    };

    private Captcha() {
    }

    static String newCode(Random random) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append((char) ('0' + random.nextInt(10)));
        }
        return code.toString();
    }

    static byte[] png(String code, Random random) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235 + random.nextInt(20), 235 + random.nextInt(20), 225 + random.nextInt(30)));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(90), 150 + random.nextInt(90), 150 + random.nextInt(90)));
            g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT));
        }
        g.setStroke(new BasicStroke(3.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        int cell = WIDTH / code.length();
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(110), random.nextInt(110), random.nextInt(110)));
            int x = i * cell + 8 + random.nextInt(6);
            int y = 7 + random.nextInt(6);
            drawDigit(g, code.charAt(i) - '0', x, y, 14, 13, random.nextInt(5) - 2);
        }
        for (int i = 0; i < 60; i++) {
            image.setRGB(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(0xffffff));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Draws one digit with its top-left corner at (x, y); w is the width, h the height of each half,
     * slant moves the top of the digit sideways.
     */
    private static void drawDigit(Graphics2D g, int digit, int x, int y, int w, int h, int slant) {
        int[] xs = {x + slant, x + w + slant, x + slant / 2, x + w + slant / 2, x, x + w};
        int[] ys = {y, y, y + h, y + h, y + 2 * h, y + 2 * h};
        String on = SEGMENTS[digit];
        // Corners: 0 top-left, 1 top-right, 2 middle-left, 3 middle-right, 4 bottom-left, 5 bottom-right.
        int[][] lines = {{0, 1}, {1, 3}, {3, 5}, {4, 5}, {2, 4}, {0, 2}, {2, 3}};
        for (int s = 0; s < 7; s++) {
            if (on.indexOf('a' + s) >= 0) {
                int[] l = lines[s];
                g.drawLine(xs[l[0]], ys[l[0]], xs[l[1]], ys[l[1]]);
            }
        }
    }
}

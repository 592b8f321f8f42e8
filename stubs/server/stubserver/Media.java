// Server stand-in: the placeholder files it serves, made in code (solid PNGs, silent MP3s).
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import javax.imageio.ImageIO;

final class Media {

    private Media() {
    }

    /** A colour that tells one name from another and keeps dark text on it readable. */
    static Color colorOf(String name) {
        return Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f);
    }

    /** Solid bands of colour from the top, each one height tall, one for each name (one name gives a plain picture). */
    static byte[] stripes(List<String> names, int width, int height) {
        BufferedImage image = new BufferedImage(width, Math.max(1, names.size() * height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < names.size(); i++) {
            g.setColor(colorOf(names.get(i)));
            g.fillRect(0, i * height, width, height);
        }
        g.dispose();
        return encode(image);
    }

    /** The captcha picture: its code in dark letters on a light ground. */
    static byte[] text(String text) {
        BufferedImage image = new BufferedImage(160, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2F2E6));
        g.fillRect(0, 0, 160, 50);
        g.setColor(new Color(0x202040));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(text, 20, 35);
        g.dispose();
        return encode(image);
    }

    private static byte[] encode(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Silent MPEG-1 Layer III audio: 128 kbit/s, 44.1 kHz, mono frames of 417 bytes whose side
     * information is all zero, which decoders play as silence. About 38 frames make a second.
     */
    static byte[] mp3(int seconds) {
        int frames = Math.max(1, seconds) * 38, length = 144 * 128000 / 44100;
        byte[] data = new byte[frames * length];
        for (int f = 0; f < frames; f++) {
            int at = f * length;
            data[at] = (byte) 0xFF;
            data[at + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
            data[at + 2] = (byte) 0x90; // 128 kbit/s, 44.1 kHz, no padding
            data[at + 3] = (byte) 0xC0; // mono
        }
        return data;
    }
}

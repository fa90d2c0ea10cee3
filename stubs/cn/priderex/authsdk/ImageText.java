package cn.priderex.authsdk;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in servers' recognition: reads the "key=value" lines that a picture made for them
 * carries in its pixels (the first pixel's RGB is the text's length in bytes, each next pixel's
 * RGB three bytes of UTF-8 text, row by row). A picture without such text reads as no fields.
 */
public class ImageText {

    public static Map<String, String> read(byte[] picture) {
        Map<String, String> fields = new HashMap<>();
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
            if (image == null) {
                return fields;
            }
            int width = image.getWidth();
            int length = image.getRGB(0, 0) & 0xffffff;
            if (length > (width * image.getHeight() - 1) * 3) {
                return fields;
            }
            byte[] text = new byte[length];
            for (int i = 0; i < length; i++) {
                int pixel = 1 + i / 3;
                text[i] = (byte) (image.getRGB(pixel % width, pixel / width) >> (16 - 8 * (i % 3)));
            }
            for (String line : new String(text, StandardCharsets.UTF_8).split("\n")) {
                String[] field = line.split("=", 2);
                if (field.length == 2) {
                    fields.put(field[0], field[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fields;
    }
}

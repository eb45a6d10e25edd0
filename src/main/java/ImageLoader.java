/*
 * Loads images from application resources into a Hashtable supplied by the caller and keyed by
 * path, so each path is read at most once per table. When encrypted is set, the resource at the
 * path plus the suffix 9 is read whole. Its first 4 bytes serve as a repeating XOR key over the
 * rest, and the image is decoded from the bytes after the key. Otherwise Image.createImage reads
 * the path directly.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageLoader
{
    /**
     * One switch covers every load. It is false unless other code sets it.
     */
    public static boolean encrypted;

    static {
        ImageLoader.encrypted = false;
    }

    public static byte[] readResource(final String path) {
        final InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Reads one byte at a time until read returns a negative value. An IOException is
            // rethrown unchecked, carrying only its message.
            while (true) {
                int read;
                try {
                    read = resourceAsStream.read();
                }
                catch (IOException ex) {
                    throw new RuntimeException(ex.getMessage());
                }
                if (read < 0) {
                    break;
                }
                byteArrayOutputStream.write(read);
            }
        }
        finally {
            try {
                resourceAsStream.close();
            }
            catch (IOException ex) {
                // Closing a jar resource has nothing left to report.
            }
        }
        return byteArrayOutputStream.toByteArray();
    }
    
    public static Image loadImage(final Hashtable hashtable, final String key) {
        Image value = null;
        // A cached image is returned without reading resources. A miss is loaded and stored under
        // the key without the suffix.
        if ((value = (Image)hashtable.get(key)) == null) {
            if (ImageLoader.encrypted) {
                value = loadEncryptedImage(key + "9");
                hashtable.put(key, value);
            } else {
                try {
                    value = Image.createImage(key);
                    hashtable.put(key, value);
                } catch (IOException ex) {
                    // A failed plain load becomes an unchecked exception that names the path.
                    throw new RuntimeException("can't find image: " + key);
                }
            }
        }
        return value;
    }
    
    // the first 4 bytes of the file are the XOR key for the image data that follows
    private static Image loadEncryptedImage(final String path) {
        final byte[] resource = readResource(path);
        final byte[] key = new byte[4];
        System.arraycopy(resource, 0, key, 0, key.length);
        xorDecrypt(resource, 4, key);
        // Decoding starts at offset 4, skipping the key bytes that remain at the front.
        return Image.createImage(resource, key.length, resource.length - key.length);
    }
    
    /**
     * XORs every byte from offset on with the key repeated. With 10 data bytes and a 4-byte key
     * there are 2 full passes, then 2 bytes using key[0] and key[1].
     */
    private static void xorDecrypt(final byte[] data, final int offset, final byte[] key) {
        final int count = data.length - offset;
        final int length = key.length;
        final int passes = count / length;
        final int rest = count % length;
        int i = 0;
        for (int j = 0; j < passes; ++j) {
            for (int k = 0; k < length; ++k) {
                data[offset + j * length + k] ^= key[k];
            }
        }
        if (rest > 0) {
            while (i < rest) {
                data[offset + passes * length + i] ^= key[i];
                ++i;
            }
        }
    }
}

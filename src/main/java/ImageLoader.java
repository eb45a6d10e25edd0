import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Caches each image in the caller's table under its path, so a path is created once per table
 * until that table is cleared.
 */
public final class ImageLoader
{
    /**
     * When true, images are read from the path with "9" appended and decoded. The cache key stays
     * the plain path.
     */
    public static boolean encrypted;

    static {
        ImageLoader.encrypted = false;
    }

    public static byte[] readResource(final String s) {
        final InputStream resourceAsStream = s.getClass().getResourceAsStream(s);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            while (true) {
                int read;
                try {
                    read = resourceAsStream.read();
                }
                catch (IOException ex) {
                    // Read failures keep only the exception message.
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
        if ((value = (Image)hashtable.get(key)) == null) {
            if (ImageLoader.encrypted) {
                // Failures on this path are not turned into the "can't find image" error.
                value = loadEncryptedImage(key + "9");
                hashtable.put(key, value);
            } else {
                try {
                    value = Image.createImage(key);
                    hashtable.put(key, value);
                } catch (IOException ex) {
                    throw new RuntimeException("can't find image: " + key);
                }
            }
        }
        return value;
    }
    
    // the first 4 bytes of the file are the XOR key for the image data that follows
    private static Image loadEncryptedImage(final String s) {
        final byte[] resource = readResource(s);
        final byte[] array = new byte[4];
        System.arraycopy(resource, 0, array, 0, array.length);
        xorDecrypt(resource, 4, array);
        // The image is decoded from offset 4, which skips the key bytes.
        return Image.createImage(resource, array.length, resource.length - array.length);
    }
    
    /**
     * XORs every byte from offset n with the key repeated. With 10 data bytes and a 4-byte key
     * there are 2 full passes, then 2 bytes using key[0] and key[1].
     */
    private static void xorDecrypt(final byte[] array, final int n, final byte[] array2) {
        final int n2 = array.length - n;
        final int length = array2.length;
        final int n3 = n2 / length;
        final int n4 = n2 % length;
        int i = 0;
        final int n5 = 0;
        for (int j = 0; j < n3; ++j) {
            for (int k = 0; k < length; ++k) {
                final int n6 = n + n5 + j * length + k;
                array[n6] ^= array2[k];
            }
        }
        if (n4 > 0) {
            while (i < n4) {
                final int n7 = n + n5 + n3 * length + i;
                array[n7] ^= array2[i];
                ++i;
            }
        }
    }
}

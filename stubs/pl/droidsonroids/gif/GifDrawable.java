/*
 * Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), whose decoder is a native
 * library that cannot load on the JVM that runs this app here: it shows the GIF's first frame
 * (decoded by BitmapFactory), counts the frames by reading the GIF's blocks, and keeps the
 * playing state that start and stop set.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable implements Animatable {
    private final int mFrames;
    private boolean mPlaying = true;

    GifDrawable(File file, int sampleSize) throws IOException {
        super(decode(file, sampleSize));
        mFrames = countFrames(file);
    }

    private static Bitmap decode(File file, int sampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not a GIF: " + file);
        }
        return bitmap;
    }

    private static int countFrames(File file) throws IOException {
        int frames = 0;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.skipBytes(10);
            int flags = in.readUnsignedByte();
            in.skipBytes(2);
            if ((flags & 0x80) != 0) {
                in.skipBytes(3 << ((flags & 7) + 1));
            }
            for (int block = in.read(); block != -1 && block != 0x3B; block = in.read()) {
                if (block == 0x21) {
                    in.readUnsignedByte();
                } else if (block == 0x2C) {
                    frames++;
                    in.skipBytes(8);
                    int local = in.readUnsignedByte();
                    if ((local & 0x80) != 0) {
                        in.skipBytes(3 << ((local & 7) + 1));
                    }
                    in.readUnsignedByte();
                } else {
                    break;
                }
                for (int size = in.readUnsignedByte(); size > 0; size = in.readUnsignedByte()) {
                    in.skipBytes(size);
                }
            }
        } catch (java.io.EOFException e) {
            // a cut file: the frames read so far
        }
        return Math.max(frames, 1);
    }

    public int getNumberOfFrames() {
        return mFrames;
    }

    @Override
    public void start() {
        mPlaying = true;
    }

    @Override
    public void stop() {
        mPlaying = false;
    }

    @Override
    public boolean isRunning() {
        return mPlaying;
    }

    public boolean isPlaying() {
        return mPlaying;
    }
}

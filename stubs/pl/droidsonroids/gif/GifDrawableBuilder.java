/*
 * Stand-in for android-gif-drawable's GifDrawableBuilder (see GifDrawable here): builds the
 * stand-in GifDrawable from a file with a sample size.
 */
package pl.droidsonroids.gif;

import java.io.File;
import java.io.IOException;

public class GifDrawableBuilder {
    private File mFile;
    private int mSampleSize = 1;

    public GifDrawableBuilder from(File file) {
        mFile = file;
        return this;
    }

    public GifDrawableBuilder sampleSize(int sampleSize) {
        mSampleSize = sampleSize;
        return this;
    }

    public GifDrawable build() throws IOException {
        return new GifDrawable(mFile, mSampleSize);
    }
}

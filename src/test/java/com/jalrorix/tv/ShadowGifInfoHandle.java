/*
 * Serves GifDrawable's native decoder calls on the host. Each open call decodes the whole GIF up
 * front with ImageIO into one ARGB int array per frame and a delay in milliseconds. It stores the
 * result in a static map under a fresh long id and returns that id as the handle. Every other call
 * looks the handle up and reads or moves the playback state kept beside the frames: renderFrame
 * steps and wraps the frame index and counts loops, the seek calls set it directly, reset rewinds
 * it, and free drops the entry.
 */
package com.jalrorix.tv;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * The host's part of android-gif-drawable: on a device its GIF decoder is a native library built for Android, which this
 * host can't load. Here the same calls decode the GIF with the JDK's ImageIO and hand its frames to GifDrawable.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /**
     * Ids start at 1 and only grow, so 0 is never handed out as a handle and a freed id is not
     * reused.
     */
    private static final AtomicLong NEXT = new AtomicLong(1);
    /**
     * Live handles shared by every call; free removes an entry, after which lookups see null.
     */
    private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<>();

    /** A decoded GIF and where its playback stands. */
    private static final class Gif {
        final int width;
        final int height;
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        /**
         * -1 means nothing drawn yet: the first renderFrame moves it to 0, and draw and
         * getCurrentFrameIndex treat -1 as frame 0.
         */
        int index = -1;
        /**
         * Counts wraps from the last frame back to the first; reset sets it to 0.
         */
        int loop;
        /**
         * Divides each delay renderFrame returns, e.g. 100 ms at 2f gives 50.
         */
        float speed = 1f;

        Gif(int width, int height) {
            this.width = width;
            this.height = height;
        }

        void draw(Bitmap buffer) {
            // Copies one whole frame of width times height pixels, with a row stride of width,
            // into the buffer from its top-left corner.
            buffer.setPixels(frames.get(Math.max(index, 0)), 0, width, 0, 0, width, height);
        }

        /**
         * Sums the delays of the frames before the current one, so frame 2 of delays 100, 200, 300
         * starts at 300 ms; at index -1 or 0 the loop adds nothing.
         */
        int position() {
            int time = 0;
            for (int i = 0; i < index; i++) {
                time += delays.get(i);
            }
            return time;
        }
    }

    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor) throws IOException {
        // Reads from offset to the end of the file; the loop repeats until the array is full or
        // read returns no more, since one read may return fewer bytes than asked.
        try (FileInputStream in = new FileInputStream(fd)) {
            FileChannel channel = in.getChannel();
            channel.position(offset);
            byte[] bytes = new byte[(int) (channel.size() - offset)];
            int read = 0;
            for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; ) {
                read += n;
            }
            return decode(bytes);
        }
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws IOException {
        return decode(bytes);
    }

    private static long decode(byte[] bytes) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            reader.setInput(in);
            // With true, ImageIO scans the whole stream to count the frames.
            int count = reader.getNumImages(true);
            BufferedImage first = reader.read(0);
            // Every frame is painted onto this one canvas sized by the first frame, so pixels of
            // earlier frames stay wherever a later, smaller or offset frame does not cover them.
            BufferedImage canvas = new BufferedImage(first.getWidth(), first.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Gif gif = new Gif(canvas.getWidth(), canvas.getHeight());
            for (int i = 0; i < count; i++) {
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                // Places the frame at its own left and top offset taken from its image descriptor.
                canvas.getGraphics().drawImage(reader.read(i), Integer.parseInt(descriptor.getAttribute("imageLeftPosition")),
                        Integer.parseInt(descriptor.getAttribute("imageTopPosition")), null);
                // getRGB with a null array allocates a new one, so each stored frame is its own
                // snapshot of the canvas at that step.
                gif.frames.add(canvas.getRGB(0, 0, gif.width, gif.height, null, 0, gif.width));
                // GIF delays are in hundredths of a second: 5 becomes 50 ms, 1 is raised to the 20
                // ms floor, and a frame with no graphic control extension gets 100 ms.
                gif.delays.add(control == null ? 100 : Math.max(Integer.parseInt(control.getAttribute("delayTime")) * 10, 20));
            }
            // The handle is registered only after every frame is decoded; an exception leaves
            // nothing in the map.
            long id = NEXT.getAndIncrement();
            GIFS.put(id, gif);
            return id;
        } finally {
            reader.dispose();
        }
    }

    /** The GIF behind the handle; a recycled handle answers as an empty one. */
    private static Gif gif(long ptr) {
        Gif gif = GIFS.get(ptr);
        return gif != null ? gif : new Gif(0, 0);
    }

    /** Draws the next frame; returns the milliseconds it stays, or -1 once the GIF has finished (it loops forever). */
    @Implementation
    protected static long renderFrame(long ptr, Bitmap buffer) {
        Gif gif = GIFS.get(ptr);
        if (gif == null) {
            return -1;
        }
        // Step and wrap: with 3 frames the index runs 0, 1, 2, then back to 0 while loop goes up
        // by one.
        gif.index++;
        if (gif.index == gif.frames.size()) {
            gif.index = 0;
            gif.loop++;
        }
        gif.draw(buffer);
        // The result is truncated toward zero, e.g. 100 ms at 3f gives 33.
        return (long) (gif.delays.get(gif.index) / gif.speed);
    }

    @Implementation
    protected static void seekToFrame(long ptr, int frame, Bitmap buffer) {
        Gif gif = GIFS.get(ptr);
        if (gif == null) {
            return;
        }
        // Frames past the end stop on the last one.
        gif.index = Math.min(frame, gif.frames.size() - 1);
        gif.draw(buffer);
    }

    @Implementation
    protected static void seekToTime(long ptr, int position, Bitmap buffer) {
        Gif gif = GIFS.get(ptr);
        if (gif == null) {
            return;
        }
        int index = 0;
        // time holds the end of frame index; the loop moves on while that end is at or before
        // position and a later frame exists. With delays 100, 200, 300 and position 250, frame 0
        // ends at 100 so index becomes 1, which ends at 300, so it stops on frame 1; position 0
        // gives frame 0 and anything from 300 on gives frame 2.
        for (int time = gif.delays.get(0); time <= position && index < gif.frames.size() - 1; time += gif.delays.get(index)) {
            index++;
        }
        seekToFrame(ptr, index, buffer);
    }

    @Implementation
    protected static boolean reset(long ptr) {
        Gif gif = GIFS.get(ptr);
        if (gif == null) {
            return false;
        }
        // Back to the state right after decoding, so the next renderFrame draws frame 0 again.
        gif.index = -1;
        gif.loop = 0;
        return true;
    }

    @Implementation
    protected static void free(long ptr) {
        // After this, render, seek and reset return early for the handle and the getters see an
        // empty Gif.
        GIFS.remove(ptr);
    }

    @Implementation
    protected static void setSpeedFactor(long ptr, float factor) {
        // On an unknown handle this writes to a throwaway empty Gif, so it has no effect.
        gif(ptr).speed = factor;
    }

    @Implementation
    protected static int getWidth(long ptr) {
        return gif(ptr).width;
    }

    @Implementation
    protected static int getHeight(long ptr) {
        return gif(ptr).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long ptr) {
        return gif(ptr).frames.size();
    }

    @Implementation
    protected static int getDuration(long ptr) {
        int duration = 0;
        for (int delay : gif(ptr).delays) {
            duration += delay;
        }
        return duration;
    }

    @Implementation
    protected static int getCurrentPosition(long ptr) {
        return gif(ptr).position();
    }

    @Implementation
    protected static int getCurrentFrameIndex(long ptr) {
        return Math.max(gif(ptr).index, 0);
    }

    @Implementation
    protected static int getCurrentLoop(long ptr) {
        return gif(ptr).loop;
    }

    @Implementation
    protected static int getFrameDuration(long ptr, int index) {
        return gif(ptr).delays.get(index);
    }

    @Implementation
    protected static int getLoopCount(long ptr) {
        // A loop count of 0 is reported here, and the completed check below always answers false.
        return 0;
    }

    @Implementation
    protected static boolean isAnimationCompleted(long ptr) {
        return false;
    }

    @Implementation
    protected static boolean isOpaque(long ptr) {
        return false;
    }

    @Implementation
    protected static int getNativeErrorCode(long ptr) {
        return 0;
    }

    @Implementation
    protected static long getAllocationByteCount(long ptr) {
        Gif gif = gif(ptr);
        // Four bytes per ARGB pixel, e.g. 100 by 50 gives 20000; 4L makes the product a long so it
        // does not overflow int.
        return 4L * gif.width * gif.height;
    }

    @Implementation
    protected static long getMetadataByteCount(long ptr) {
        return 0;
    }

    @Implementation
    protected static void saveRemainder(long ptr) {
    }

    @Implementation
    protected static long restoreRemainder(long ptr) {
        // Answers the full delay of the frame now shown, since saveRemainder keeps nothing.
        return gif(ptr).delays.get(getCurrentFrameIndex(ptr));
    }

    @Implementation
    protected static void setOptions(long ptr, char sampleSize, boolean isOpaque) {
    }
}

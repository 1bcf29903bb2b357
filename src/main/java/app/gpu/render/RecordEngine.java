package app.gpu.render;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.resolution.PreviewResolver;
import app.resolution.VideoRecorder;

import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.utils.BitmapUtil;
import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.baselibrary.utils.MediaFileUtils;

import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.BicubicResampler;
import org.jcodec.scale.RgbToYuv420j;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Records the pushed frames into an MP4 file: H.264 at PreviewResolver's width x height and the
 * set frame rate, encoded in software (jcodec) on a thread of its own, with the audio of the
 * music file (.m4a) given by setSource as the sound track of the recording that starts next (a stop drops it). Callbacks
 * come on the main thread; failures go to VideoRecorder.reportError.
 */
public class RecordEngine {

    public interface Callback {
        void onStart();

        void onStop();
    }

    private static RecordEngine instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Frames per second until setFrameRate is called.
     */
    private int frameRate = 25;
    private String source;
    private Callback callback;
    private volatile Recording recording;

    public static synchronized RecordEngine getInstance() {
        if (instance == null) {
            instance = new RecordEngine();
        }
        return instance;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /** The music file (.m4a) whose audio is the sound track of the next recording. */
    public void setSource(String path) {
        source = path;
    }

    /**
     * Starts writing path. Only the software encoder and no microphone are supported: the
     * callers pass false for both.
     */
    public synchronized void startRecording(String path, boolean microphone, boolean useHardware, Callback callback) {
        // A recording still under way is dropped, unfinished, before the new one starts.
        reset();
        this.callback = callback;
        // The rate is at least 1, because frame timing and the audio cut divide by it.
        Recording started = new Recording(new File(path), PreviewResolver.width, PreviewResolver.height,
                Math.max(1, frameRate), source);
        // The sound track applies to this recording only.
        source = null;
        recording = started;
        started.start();
        // onStart comes before any frame is encoded.
        post(callback, true);
    }

    /** Queues the frame while recording; does nothing otherwise. */
    public void pushFrame(DataPacket packet) {
        Recording current = recording;
        if (current != null && packet != null) {
            // offer, not put: with a full queue the frame is dropped instead of blocking the
            // caller.
            current.frames.offer(packet);
        }
    }

    /**
     * Returns at once: the encoder's thread finishes the file (every queued frame is written) and
     * then reports onStop, unless a newer recording is under way by then.
     */
    public synchronized void stopRecording() {
        Recording current = recording;
        recording = null;
        if (current != null) {
            current.finish(callback);
        } else {
            // With no recording, onStop is still posted, and delivered only if nothing has started
            // by then.
            post(callback, false);
        }
        source = null;
        callback = null;
    }

    /** Drops the recording under way, unfinished. */
    public synchronized void reset() {
        Recording current = recording;
        recording = null;
        if (current != null) {
            // The interrupt wakes take() with InterruptedException, and run deletes the file. No
            // stop callback was given, so no onStop follows.
            current.interrupt();
        }
    }

    private void post(final Callback target, final boolean start) {
        if (target != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (start) {
                        target.onStart();
                    } else if (recording == null) {
                        target.onStop();
                    }
                }
            });
        }
    }

    private class Recording extends Thread {
        /**
         * The end mark is compared by identity, never by content.
         */
        private static final DataPacket END = new DataPacket();

        /** Frames wait here for the encoder; while it is behind by a full queue, new frames are dropped. */
        final BlockingQueue<DataPacket> frames = new LinkedBlockingQueue<>(100);
        private final File file;
        private final int width;
        private final int height;
        private final int fps;
        private final String sound;
        private volatile boolean stopping;
        private volatile Callback stopCallback;

        Recording(File file, int width, int height, int fps, String sound) {
            super("RecordEngine");
            this.file = file;
            // YUV 4:2:0 halves chroma in each direction, so sizes are made even: 1281 becomes
            // 1280.
            this.width = width & ~1;
            this.height = height & ~1;
            this.fps = fps;
            this.sound = sound;
        }

        /** The encoder writes what is queued, ends the file and then reports to callback. */
        void finish(Callback callback) {
            // The callback is set before the stopping flag, and both before the end mark, so the
            // encoder sees them when it stops.
            stopCallback = callback;
            stopping = true;
            // With a full queue there is no room for the end mark: the encoder then stops once
            // the queue is empty.
            frames.offer(END);
        }

        @Override
        public void run() {
            try {
                DemuxerTrack soundTrack = sound == null ? null
                        : MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(sound))).getAudioTracks().get(0);
                SeekableByteChannel out = NIOUtils.writableChannel(file);
                SinkImpl sink = SinkImpl.createWithStream(out, Format.MOV, Codec.H264,
                        soundTrack != null ? soundTrack.getMeta().getCodec() : null);
                sink.init();
                int frameNo = 0;
                DataPacket frame;
                // take() blocks while recording. Once stopping, poll() returns null on an empty
                // queue, so the loop ends even without the end mark.
                while ((frame = stopping ? frames.poll() : frames.take()) != null && frame != END) {
                    // pts is the frame number on a timescale of fps, each frame lasting 1: frame
                    // 50 at 25 fps is at 2.0 s.
                    Packet timing = Packet.createPacket(null, frameNo, fps, 1, frameNo, Packet.FrameType.KEY, null);
                    sink.outputVideoFrame(new VideoFrameWithPacket(timing, new PixelStore.LoanerPicture(toPicture(frame), 0)));
                    frameNo++;
                }
                if (frameNo == 0) {
                    // Nothing was recorded: the file is not left behind, and nothing is scanned.
                    out.close();
                    file.delete();
                    return;
                }
                if (soundTrack != null) {
                    // The track's own packets, as long as the video at most.
                    AudioCodecMeta meta = soundTrack.getMeta().getAudioCodecMeta();
                    // The cut is at the video's length: 100 frames at 25 fps stop the audio at 4.0
                    // s.
                    for (Packet packet = soundTrack.nextFrame(); packet != null && packet.getPtsD() < (double) frameNo / fps;
                         packet = soundTrack.nextFrame()) {
                        sink.outputAudioPacket(packet, meta);
                    }
                }
                sink.finish();
                // Makes the finished file visible to the media store.
                MediaFileUtils.scanMedia(file.getPath());
            } catch (InterruptedException e) {
                file.delete();
            } catch (IOException | RuntimeException e) {
                DebugLog.error(e);
                VideoRecorder.reportError(e);
            } finally {
                // stopCallback is null unless finish was called, so an interrupted recording
                // reports no onStop. An error after finish still reports one.
                post(stopCallback, false);
            }
        }

        /** The frame as YUV 4:2:0 at the recording's size. */
        private Picture toPicture(DataPacket packet) {
            Picture picture = Picture.create(width, height, ColorSpace.YUV420J);
            if (!packet.isYuv()) {
                // Bitmaps are scaled to the recording size before conversion.
                Bitmap scaled = BitmapUtil.scaleBitmap(packet.getBitmap(), width, height);
                int[] argb = new int[width * height];
                scaled.getPixels(argb, 0, width, 0, 0, width, height);
                scaled.recycle();
                Picture rgb = Picture.create(width, height, ColorSpace.RGB);
                byte[] data = rgb.getPlaneData(0);
                for (int i = 0; i < argb.length; i++) {
                    // Each channel is centred as centre() does: 255 becomes 127.
                    data[i * 3] = (byte) (((argb[i] >> 16) & 0xFF) - 128);
                    data[i * 3 + 1] = (byte) (((argb[i] >> 8) & 0xFF) - 128);
                    data[i * 3 + 2] = (byte) ((argb[i] & 0xFF) - 128);
                }
                new RgbToYuv420j().transform(rgb, picture);
                return picture;
            }
            // The planes are taken as YUV 4:2:0 at the packet's own size.
            Picture source = Picture.createPicture(packet.getWidth(), packet.getHeight(), new byte[][]{
                    centre(packet.getY()), centre(packet.getU()), centre(packet.getV())}, ColorSpace.YUV420J);
            // At the recording size the frame is used without resampling.
            if (packet.getWidth() == width && packet.getHeight() == height) {
                return source;
            }
            new BicubicResampler(source.getSize(), new Size(width, height)).resample(source, picture);
            return picture;
        }

        /** jcodec keeps samples as value - 128. */
        private static byte[] centre(byte[] plane) {
            byte[] centred = new byte[plane.length];
            for (int i = 0; i < plane.length; i++) {
                // Read unsigned before centring: 200 becomes 72 and 0 becomes -128.
                centred[i] = (byte) ((plane[i] & 0xFF) - 128);
            }
            return centred;
        }
    }
}

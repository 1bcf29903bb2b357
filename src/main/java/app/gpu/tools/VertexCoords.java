package app.gpu.tools;

/**
 * Screen quad coordinates, four (x, y) pairs in strip order top-left, bottom-left, top-right,
 * bottom-right; texture v = 0 is the top of the picture.
 */
public class VertexCoords {

    /**
     * Pairs line up by index with textureCoords: vertex (-1, 1), top-left, gets texture (0, 0).
     */
    public static final float[] vertexCoords = {-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f};
    public static final float[] textureCoords = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    /** Mirrored left to right. */
    public static final float[] POSITIVE_MIRROR_COORDS = {1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f};
    /** Mirrored top to bottom. */
    public static final float[] REVERSE_MIRROR_COORDS = {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};
    /** The single stream of a mirrored camera, left to right. */
    public static final float[] SINGLE_STREAM_MIRROR_COORDS = POSITIVE_MIRROR_COORDS;
}

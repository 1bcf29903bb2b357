/*
 * Runs a list of child filters as one filter, each child reading the previous child's output
 * texture. onInit allocates one framebuffer with an attached RGBA texture per child, sized from
 * the width and height fields; releaseBuffers deletes them and nulls both arrays, and every render
 * method returns early while they are null. renderChain draws every child offscreen and returns
 * the last texture, while renderTexture and renderBuffers draw all but the last child offscreen
 * and the last one with the output viewport. onOutputSizeChanged forwards the size to the
 * children, may release the buffers, and then calls onInit to rebuild them.
 */
package app.gpu.base;

import android.opengl.GLES20;

import app.gpu.config.FilterConfig;
import app.gpu.tools.ScaleCenterMode;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：滤镜组
 */
abstract public class FilterNode extends BaseFilter {
    /**
     * filters
     */
    protected List<BaseFilter> filters = new ArrayList<>();

    // 绘制过程用到的framebuffers
    private int[] framebuffers;
    // 绘制过程用到的textures
    private int[] textures;
    // 当前纹理ID
    private int currentTexture;

    /**
     * 设置绘制尺寸
     *
     * @param width  绘制宽度
     * @param height 绘制高度
     */
    public abstract void setSize(float width, float height);

    /**
     * @param type   缩放模式
     * @param params 参数
     */
    public abstract void setScale(ScaleCenterMode type, float params);

    /**
     * 初始化输入图像
     *
     * @param config 图像配置
     */
    public abstract void setFilterKind(FilterConfig config);

    /**
     * 得到渲染链中最后的一层纹理ID
     *
     * @param texture 输入纹理ID
     * @return texture ID
     */
    public int renderChain(int texture) {
        // Returns the input untouched before onInit has allocated buffers, after releaseBuffers,
        // or when the list is empty.
        if (framebuffers == null || textures == null || filters.size() <= 0) {
            return texture;
        }
        int filterSize = filters.size();
        currentTexture = texture;
        // One viewport serves every pass because each offscreen texture is allocated at width by
        // height in createBuffers.
        GLES20.glViewport(0, 0, width, height);
        int index = 0;
        while (index < filterSize) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[index]); // 设置渲染到帧缓冲区
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // The texture advances only when the child reports it drew; for example, if child 1
            // returns false, child 2 samples the texture written by child 0.
            if (filters.get(index).renderTexture(currentTexture)) {
                currentTexture = textures[index];
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            index++;
        }
        // The result is an offscreen texture owned by this node, so it stays valid only until
        // releaseBuffers deletes it.
        return currentTexture;
    }

    /**
     * 创建图像配置
     *
     * @return 图像配置
     */
    public abstract FilterConfig getFilterKind();

    /**
     * 释放Buffer
     */
    @Override
    public void releaseBuffers() {
        if (textures != null) {
            // Nulling the arrays lets onInit allocate again and makes the render methods fall back
            // to their guard.
            GLES20.glDeleteTextures(textures.length, textures, 0);
            textures = null;
        }
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            framebuffers = null;
        }
    }

    @Override
    public boolean renderTexture(int texture) {
        if (framebuffers == null || textures == null || filters.size() <= 0) {
            return false;
        }
        int filterSize = filters.size();
        currentTexture = texture;
        for (int index = 0; index < filterSize; index++) {
            BaseFilter filter = filters.get(index);
            // Every child except the last draws offscreen at the internal size; the last child
            // draws with the output size into whatever framebuffer is bound then, which is the
            // default framebuffer 0 whenever an offscreen pass came before it.
            if (index < filterSize - 1) {
                GLES20.glViewport(0, 0, width, height);
                // 设置渲染到帧缓冲区
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[index]);
                GLES20.glClearColor(0, 0, 0, 0);
                if (filter.renderTexture(currentTexture)) {
                    currentTexture = textures[index];
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            } else {
                GLES20.glViewport(0, 0, outputWidth, outputHeight);
                // The last child's result is ignored, so this method returns true whenever the
                // guard passes.
                filter.renderTexture(currentTexture);
            }
        }
        return true;
    }

    @Override
    public boolean renderBuffers(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (framebuffers == null || textures == null || filters.size() <= 0) {
            return false;
        }
        int filterSize = filters.size();
        currentTexture = texture;
        for (int index = 0; index < filterSize; index++) {
            BaseFilter filter = filters.get(index);
            if (index < filterSize - 1) {
                GLES20.glViewport(0, 0, width, height);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[index]);
                GLES20.glClearColor(0, 0, 0, 0);
                filter.renderBuffers(currentTexture, vertexBuffer, textureBuffer);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // Unlike renderTexture, the texture advances here even if the child reports that
                // it did not draw.
                currentTexture = textures[index];
            } else {
                GLES20.glViewport(0, 0, outputWidth, outputHeight);
                filter.renderBuffers(currentTexture, vertexBuffer, textureBuffer);
            }
        }
        return true;
    }

    /**
     * 创建缓冲区
     *
     * @param start 开始索引
     * @param end   结束索引
     */
    private void createBuffers(int start, int end) {
        for (int index = start; index < end; index++) {
            // Names are generated one at a time into slot index, so a start and end range can fill
            // only part of the arrays.
            GLES20.glGenFramebuffers(1, framebuffers, index);  // 获取FrameBuffer
            GLES20.glGenTextures(1, textures, index); // 获取图像纹理
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]); // 绑定纹理到OpenGL
            // 生成Gl_TEXTURE_2D默认图片
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, // target
                    0, // level
                    GLES20.GL_RGBA,
                    width,
                    height,
                    0, // border
                    GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE,
                    null);
            // 设置放大缩小时的滤波效果
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR);
            // 边界模式
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[index]); // 绑定frame显存
            // Attaching the texture as color attachment 0 makes anything drawn while this
            // framebuffer is bound land in the texture that the next child samples.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D,
                    textures[index],
                    0);
            // Unbinding both keeps later GL calls from changing this texture or drawing into this
            // framebuffer by accident.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);   // 解绑纹理
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0); // 设置帧缓冲0
        }
    }

    @Override
    public void onInit(int width, int height) {
        int filterSize = filters.size();
        // Allocation happens only on the first call or after releaseBuffers; the parameters are
        // not read, so sizes come from the width and height fields.
        if (framebuffers == null) {
            framebuffers = new int[filterSize];
            textures = new int[filterSize];
            createBuffers(0, filterSize);
        }
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        // The parent updates this node's fields first; each child is then told the same input
        // size.
        super.onInputSizeChanged(width, height);
        if (filters.size() <= 0) {
            return;
        }
        int filterSize = filters.size();
        for (int index = 0; index < filterSize; index++) {
            filters.get(index).onInputSizeChanged(width, height);
        }
    }

    @Override
    public void onOutputSizeChanged(int outputWidth, int outputHeight) {
        super.onOutputSizeChanged(outputWidth, outputHeight);
        if (filters.size() <= 0) {
            return;
        }
        int filterSize = filters.size();
        for (int index = 0; index < filterSize; index++) {
            filters.get(index).onOutputSizeChanged(outputWidth, outputHeight);
        }
        // The pre-decrement compares the array length with one less than the filter count; with 3
        // filters and 3-slot arrays, 3 differs from 2, so the buffers are released even when the
        // size is unchanged.
        if (framebuffers != null && (!(width == outputWidth) || !(height == outputHeight)
                || framebuffers.length != --filterSize)) {
            releaseBuffers();
            // The internal size is taken from the output size, so the textures rebuilt by onInit
            // match the output.
            width = outputWidth;
            height = outputHeight;
        }
        // Rebuilds the buffers if they were just released; otherwise onInit leaves the existing
        // ones alone.
        onInit(outputWidth, outputHeight);
    }

    @Override
    public void destroy() {
        // Children are destroyed and the list emptied, so later render calls hit the guard and
        // return early.
        if (filters != null) {
            for (BaseFilter filter : filters) {
                filter.destroy();
            }
            filters.clear();
        }
        releaseBuffers();
    }
}

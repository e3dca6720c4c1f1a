/*
 * Turns the input image into a polar projection on the GPU. Each output pixel's angle around the
 * center picks a source column, and its distance from the center picks a source row. The class
 * gives its two GLSL sources to GPUImageFilter, looks up the uniform locations in onInit, and then
 * pushes every cached parameter. Each setter stores its value in a field and forwards it as a
 * float uniform, so values set before initialization are kept and re-sent by onInit. Booleans are
 * sent as 1.0 or 0.0 because the shader compares floats.
 */
package com.melsalio.planetical;

import android.graphics.Point;
import android.opengl.GLES20;
import android.util.Log;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Planet effects transform
 */
public class GPUImagePlanetFilter extends GPUImageFilter {
    /**
     * Passes the vertex position and the texture coordinate through unchanged; all of the mapping
     * happens per fragment.
     */
    public final static String PLANET_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform float orientation;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * For each fragment, measures the offset from the image center in pixel units and takes angle
     * = 1.5π + rotate (degrees turned into radians) + atan(y/x). It subtracts π when x is negative
     * and wraps once above 2π, then takes the radius r. The sampled x reduces to (angle + blur) /
     * (2π + blur), because r cancels between parts and partsPixels, while y = r / height. At
     * height 4000 and zoom 2.5, an r below 1600 is multiplied, so r 1000 becomes 2500 and y
     * becomes 0.625.
     */
    public final static String PLANET_FRAGMENT_SHADER =
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform highp sampler2D inputImageTexture;\n" +
                    "uniform highp float orientation;\n" +
                    "uniform highp float width;\n" +
                    "uniform highp float height;\n" +
                    "uniform highp float zoom;\n" +
                    "uniform highp float rotate;\n" +
                    "uniform highp float blur;\n" +
                    "uniform highp float linear;\n" +
                    "uniform highp float fromTop;\n" +
                    "uniform highp float horizont;\n" +
                    "\n" +
                    "void main()\n" +
                    " {\n" +
                    "    highp float _width = 0.0;" +
                    "    highp float _height = 0.0;" +
                    "    if (orientation != 0.0){" +
                    "        _width = height;" +
                    "        _height = width;" +
                    "    } else {" +
                    "        _width = width;" +
                    "        _height = height;" +
                    "    }" +
                    "    highp float ratio = _width/_height;\n" +
                    "    highp float MPI = 3.14159265358979323846;\n" +
                    "    highp float xSd = _height*ratio/2.0 - textureCoordinate.x * _height*ratio;\n" +
                    "    highp float ySd = _height/2.0 - textureCoordinate.y * _height;\n" +
                    "    highp float angle = MPI * 1.5 + rotate * MPI/180.0 + atan(ySd / xSd);\n" +
                    "     \n" +
                    "    if (xSd < 0.0)\n" +
                    "    {\n" +
                    "        angle -= MPI ;\n" +
                    "    }\n" +
                    "    if (angle > MPI * 2.0){\n" +
                    "        angle -= MPI * 2.0;\n" +
                    "    }\n" +
                    "     \n" +
                    "    highp float r = sqrt(xSd * xSd + ySd * ySd);\n" +
                    "     \n" +
                    "    if (linear == 0.0){\n" +
                    "        r-= r*(r/(_height * 2.0));\n" +
                    "    }\n" +
                    " \n" +
                    "    if ((r  > (_height / zoom)) && (zoom > 1.0))\n" +
                    "    {\n" +
                    "        r = (((_height - zoom) - (r * zoom - _height) / 7.0));\n" +
                    "    }\n" +
                    "    else\n" +
                    "    {\n" +
                    "        r *= zoom;\n" +
                    "    }\n" +
                    " \n" +
                    "    highp float parts = r * 8.0;\n" +
                    "    highp float partsPixels = _width/parts;\n" +
                    "    highp float angleShift1 = ((MPI * 2.0 + blur) / parts);\n" +
                    "    highp float ownPart1 = (angle +blur) / angleShift1;\n" +
                    "    highp float y = r/_height;\n" +
                    "     if (horizont  > 0.0){\n" +
                    "         y -= (horizont * angle * r/(MPI*2.0)) / _height;\n" +
                    "     }\n" +
                    "     if (horizont < 0.0){\n" +
                    "         y -= (horizont * angle * (_height - r)/(MPI*2.0)) / _height;\n" +
                    "     }\n" +
                    "\n" +
                    "    if (fromTop < 1.0){\n" +
                    "        y =  1.0 - y;\n" +
                    "    }\n" +
                    "    if (angle > MPI*2.0 - blur)\n" +
                    "    {\n" +
                    "        highp float angle1 = angle + blur - MPI * 2.0;\n" +
                    "        highp float y1 = r/_height;\n" +
                    "        if (horizont  > 0.0){\n" +
                    "y1 -= (horizont * (angle1 - blur) * r/(MPI*2.0)) / _height;\n" +
                    "        }\n" +
                    "if (horizont < 0.0){\n" +
                    "y1 -= (horizont * (angle1 - blur) * (_height - r)/(MPI*2.0)) / _height;\n" +
                    "        }\n" +
                    "        if (fromTop < 1.0){\n" +
                    "y1 =  1.0- y1;\n" +
                    "        }\n" +
                    "\n" +
                    "        highp float ownPart2 = angle1 / angleShift1;\n" +
                    "        highp float blurStrange = (MPI*2.0 - angle)/blur;\n" +
                    "        if (orientation != 0.0){" +
                    "           gl_FragColor = (texture2D(inputImageTexture, vec2(y, (ownPart1 * partsPixels)/_width))*blurStrange) + " +
                    "(texture2D(inputImageTexture, vec2(y1,(ownPart2 * partsPixels)/_width))*(1.0-blurStrange)); \n" +
                    "        } else {" +
                    "           gl_FragColor = (texture2D(inputImageTexture, vec2((ownPart1 * partsPixels)/_width, y))*blurStrange) + " +
                    "(texture2D(inputImageTexture, vec2((ownPart2 * partsPixels)/_width, y1))*(1.0-blurStrange));\n" +
                    "        }" +
                    "    }else {\n" +
                    "        if (orientation != 0.0){" +
                    "           gl_FragColor = texture2D(inputImageTexture, vec2(y, (ownPart1 * partsPixels)/_width));\n" +
                    "        } else {" +
                    "           gl_FragColor = texture2D(inputImageTexture, vec2((ownPart1 * partsPixels)/_width, y));\n" +
                    "        }" +
                    "    }\n" +
                    " }";

    /**
     * Uniform handles, which are valid only after onInit has looked them up in the linked program.
     */
    private int orientationLocation;
    private int widthLocation;
    private int heightLocation;
    private int zoomLocation;
    private int rotateLocation;
    private int blurLocation;
    private int linearLocation;
    private int fromTopLocation;
    private int horizontLocation;
    /**
     * Last values sent to each uniform; these defaults are what onInit uploads if no setter has
     * been called.
     */
    private float orientation = 0f;
    private float width = 4000f;
    private float height = 4000f;
    private float zoom = 2.5f;
    private float rotate = 0f;
    private float blur = 0.5f;
    private boolean linear = false;
    private boolean fromTop = false;
    private float horizont = 0f;

    public GPUImagePlanetFilter() {
        super(PLANET_VERTEX_SHADER, PLANET_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        // super.onInit links the program, and that must happen before the uniform lookups below
        // can succeed.
        super.onInit();
        orientationLocation = GLES20.glGetUniformLocation(getProgram(), "orientation");
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        zoomLocation = GLES20.glGetUniformLocation(getProgram(), "zoom");
        rotateLocation = GLES20.glGetUniformLocation(getProgram(), "rotate");
        blurLocation = GLES20.glGetUniformLocation(getProgram(), "blur");
        linearLocation = GLES20.glGetUniformLocation(getProgram(), "linear");
        fromTopLocation = GLES20.glGetUniformLocation(getProgram(), "fromTop");
        horizontLocation = GLES20.glGetUniformLocation(getProgram(), "horizont");

        // Re-sends every cached value now that the locations exist, so values chosen before
        // initialization reach the shader.
        setOrientation(orientation);
        setHeight(height);
        setWidth(width);
        setZoom(zoom);
        setRotate(rotate);
        setBlur(blur);
        setLinear(linear);
        setFromTop(fromTop);
        setHorizont(horizont);
    }

    /**
     * Only logs and delegates; the shader's width and height uniforms keep the values set by
     * setWidth, setHeight or setSize.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        Log.i("Kestrel", "onOutputSizeChanged " + width + " " + height + "  localwidth" + this.width);
        super.onOutputSizeChanged(width, height);
    }

    /**
     * Sends the point's x as the width uniform and its y as the height uniform; the shader derives
     * its aspect ratio and pixel-unit radius from both.
     */
    public void setSize(Point size) {
        Log.i("Kestrel", "Set size " + size.x + "x" + size.y);
        setWidth(size.x);
        setHeight(size.y);
    }

    /**
     * Any non-zero value makes the shader swap width and height and swap the two texture
     * coordinates, so the angle then sweeps the source vertically.
     */
    public void setOrientation(final float orientation) {
        this.orientation = orientation;
        setFloat(orientationLocation, orientation);
    }

    public void setWidth(final float width) {
        this.width = width;
        setFloat(widthLocation, width);
    }

    public void setHeight(final float height) {
        this.height = height;
        setFloat(heightLocation, height);
    }

    /**
     * The shader divides height by zoom and multiplies the radius by it, so values below 0.1,
     * including zero and negatives, are raised to 0.1. Above 1, radii beyond height/zoom are
     * folded to (height − zoom) − (r·zoom − height)/7 instead of being scaled.
     */
    public void setZoom(final float zoom) {
        this.zoom = zoom;
        if (this.zoom < 0.1f){
            this.zoom = 0.1f;
        }
        setFloat(zoomLocation, this.zoom);
    }

    public void setRotate(final float rotate) {
        this.rotate = rotate;
        setFloat(rotateLocation, rotate);
    }

    /**
     * Width in radians of the band just below the 2π seam. There the shader mixes the normal
     * sample with one taken from the start of the sweep, weighted by (2π − angle)/blur. That
     * weight is 1 at angle 2π − blur and falls to 0 at 2π, which hides the seam.
     */
    public void setBlur(final float blur) {
        this.blur = blur;
        setFloat(blurLocation, blur);
    }

    /**
     * The shader compresses the radius only when this is 0: r becomes r − r²/(2·height), so at
     * height 4000 an r of 2000 turns into 1500.
     */
    public void setLinear(final boolean linear) {
        this.linear = linear;
        setFloat(linearLocation, linear?1f:0f);
    }

    /**
     * The shader flips y to 1 − y when this uniform is below 1. With true, the center samples
     * source row y = 0; with false, it samples y = 1.
     */
    public void setFromTop(final boolean fromTop) {
        this.fromTop = fromTop;
        setFloat(fromTopLocation, fromTop?1f:0f);
    }

    /**
     * Tilts the sampled row in proportion to the angle. A positive value subtracts
     * horizont·angle·r/(2π·height), so the shift grows with radius. A negative value uses (height
     * − r) instead, so the shift grows toward the center. Zero leaves y unchanged.
     */
    public void setHorizont(final float horizont) {
        this.horizont = horizont;
        setFloat(horizontLocation, horizont);
    }

}

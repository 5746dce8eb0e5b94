/*
 * Shows a LightPin payload on screen as a sequence of grey levels, one symbol per frame, using
 * OpenGL ES 3. The view redraws only on request until start hands the payload to the renderer and
 * switches to continuous drawing. stop clears the message, so frames turn black, but leaves the
 * render mode as it is. The message is written only through queueEvent, so the renderer's state is
 * touched on the render thread alone.
 */
package com.zalvenix.k11.sdk

import android.content.Context
import android.opengl.GLES30
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class BSSurfaceView : GLSurfaceView {
    private var mRenderer: BSGLRenderer

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(applicationContext: Context) : super(applicationContext)

    init {
        // Must come before setRenderer, which fixes the context version when it starts the render
        // thread.
        setEGLContextClientVersion(3)
        mRenderer = BSGLRenderer()
        setRenderer(mRenderer)
        // Only allowed after setRenderer.
        this.renderMode = RENDERMODE_WHEN_DIRTY
    }

    fun start(lightPin: LightPin) {
        this.renderMode = RENDERMODE_CONTINUOUSLY
        queueEvent { mRenderer.message = lightPin.payload }
    }

    fun stop() {
        queueEvent { mRenderer.message = "" }
    }

    private class BSGLRenderer : Renderer {
        // Set only on the render thread (through queueEvent); a new message starts at its first symbol.
        var message: String = ""
            set(value) {
                field = value
                index = 0
            }
        private var index: Int = 0

        // Shows one symbol of the message per frame as a grey level, looping over the message.
        override fun onDrawFrame(gl: GL10?) {
            // Clears with the colour chosen in the previous frame, so each symbol shows one frame
            // after it is read.
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT)
            if (message.length > 0 && message.length > index) {
                // Any other symbol sets no colour, so the previous grey stays.
                when (message[index]) {
                    '0' -> GLES30.glClearColor(0.9f, 0.9f, 0.9f, 1.0f)
                    '-' -> GLES30.glClearColor(0.7f, 0.7f, 0.7f, 1.0f)
                    '+' -> GLES30.glClearColor(1f, 1f, 1f, 1.0f)
                }

                // Example: for "0-+" (length 3), index 2 passes the test, becomes 3 and is reset
                // to 0, so the loop restarts.
                if (index++ >= message.length - 1) index = 0
            } else {
                GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
            }
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            GLES30.glViewport(0, 0, width, height)
            GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        }

        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        }
    }
}

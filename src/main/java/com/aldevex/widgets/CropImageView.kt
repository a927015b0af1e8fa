package com.aldevex.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

/**
 * Shows a photo with its crop area, the largest centred square, marked; the parts outside it are
 * dimmed. While an upload runs it draws the upload's progress as a ring over the crop area.
 */
class CropImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var source: Bitmap? = null
    private var progressEnabled = false
    private var progressComplete = false
    private var progress = 0.0

    private val dimPaint = Paint().apply { color = Color.argb(140, 0, 0, 0) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 4f
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.rgb(0x2e, 0x7d, 0x32)
        strokeWidth = 12f
    }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun setImageBitmap(bm: Bitmap?) {
        source = bm
        super.setImageBitmap(bm)
    }

    fun setProgressEnabled(enabled: Boolean) {
        progressEnabled = enabled
        if (enabled) progressComplete = false
        invalidate()
    }

    fun setProgressComplete(complete: Boolean) {
        progressComplete = complete
        if (complete) progress = 100.0
        invalidate()
    }

    /**
     * percent: from 0 to 100.
     */
    fun setProgress(percent: Double) {
        progress = percent.coerceIn(0.0, 100.0)
        invalidate()
    }

    /**
     * The crop area of the photo: its largest centred square.
     */
    fun getCroppedBitmap(): Bitmap? {
        val bitmap = source ?: return null
        val side = min(bitmap.width, bitmap.height)
        return Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = source ?: return
        // The photo's bounds on screen, from the image matrix of FIT_CENTER.
        val shown = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        imageMatrix.mapRect(shown)
        shown.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        val side = min(shown.width(), shown.height())
        val crop = RectF(shown.centerX() - side / 2, shown.centerY() - side / 2, shown.centerX() + side / 2, shown.centerY() + side / 2)
        canvas.drawRect(shown.left, shown.top, shown.right, crop.top, dimPaint)
        canvas.drawRect(shown.left, crop.bottom, shown.right, shown.bottom, dimPaint)
        canvas.drawRect(shown.left, crop.top, crop.left, crop.bottom, dimPaint)
        canvas.drawRect(crop.right, crop.top, shown.right, crop.bottom, dimPaint)
        canvas.drawRect(crop, framePaint)
        if (progressEnabled || progressComplete) {
            val ring = RectF(crop).apply { inset(side / 4, side / 4) }
            canvas.drawArc(ring, -90f, (360 * progress / 100).toFloat(), false, progressPaint)
        }
    }
}

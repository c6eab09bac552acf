/*
 * Both library paths draw through drawRounded, which paints the source through a clamped
 * BitmapShader into an ARGB_8888 bitmap of the same size, so pixels outside the rounded rectangle
 * stay transparent. Picasso gets a newly created bitmap, and Glide gets one from its pool. key,
 * the disk cache key, equals and hashCode all depend only on radius, so each radius is cached
 * separately.
 */
package app.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.squareup.picasso.Transformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Rounds the corners of an image by [radius] pixels. Usable as a Picasso Transformation and as a
 * Glide transformation.
 */
class RoundedCornerTransform(private val radius: Int) : BitmapTransformation(), Transformation {

    /** Draws [source] into [target] (same size) clipped to a rounded rectangle. */
    private fun drawRounded(source: Bitmap, target: Bitmap): Bitmap {
        target.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rect = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        Canvas(target).drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        return target
    }

    // Picasso: the source must be recycled when another bitmap is returned.
    override fun transform(source: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        drawRounded(source, output)
        // createBitmap returns a new bitmap, so the source is recycled here.
        if (output != source) source.recycle()
        return output
    }

    override fun key(): String = "rounded_corners(radius=$radius)"

    // Glide: the output comes from the pool; Glide recycles the source itself.
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // outWidth and outHeight are not used, so the output keeps the input's size.
        val output = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        return drawRounded(toTransform, output)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(CHARSET))
        // CHARSET comes from Glide's Key; the radius is also hashed as four big-endian bytes.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array())
    }

    override fun equals(other: Any?): Boolean = other is RoundedCornerTransform && other.radius == radius

    override fun hashCode(): Int = key().hashCode()
}

/*
 * Turns a vector drawable into a map-marker icon: the icon is painted over a filled, anti-aliased
 * shape in the given color. If the drawable resource cannot be loaded, the standard default marker
 * is returned instead.
 */
package pt.gov.garlanix.mobile.android.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.content.res.AppCompatResources
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

/**
 * Converting a Vector Asset given by its drawable to a netive bitmap on Android
 */
fun vectorToBitmap(context: Context, @DrawableRes icon: Int, @ColorRes color: Int): BitmapDescriptor {
    val drawable = AppCompatResources.getDrawable(
        context,
        icon
    )

    return drawable?.let {
        // The bitmap takes the drawable's intrinsic size, so a 48×48 icon gives a 48×48 marker.
        val bitmap = Bitmap.createBitmap(
            it.intrinsicWidth,
            it.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val p = Paint()
        p.style = Paint.Style.FILL
        p.color = ContextCompat.getColor(context, color)
        p.isAntiAlias = true
        val r = RectF(0f, 0f,
            it.intrinsicWidth.toFloat(), it.intrinsicHeight.toFloat())
        // The corner radii are half the width and half the height, which makes the background an
        // ellipse; for 48×48, radius 24 gives a circle.
        canvas.drawRoundRect(r,
            it.intrinsicWidth / 2f, it.intrinsicHeight / 2f, p)
        // A 5-pixel inset on every side lets the colored shape show as a ring around the icon; for
        // 48 pixels, the icon spans 5 to 43.
        it.setBounds(5, 5, canvas.width - 5, canvas.height - 5)
        it.draw(canvas)
        bitmap
    }?.let { BitmapDescriptorFactory.fromBitmap(it) } ?: BitmapDescriptorFactory.defaultMarker()
}

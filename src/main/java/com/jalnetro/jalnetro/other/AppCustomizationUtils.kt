/*
 * Turns an optional customization bean (gradient colors, background image and filter, logo, font
 * color, icon shape, banner color) into concrete Android colors, drawables, corner radii and view
 * backgrounds. Each public method accepts a possibly null bean and falls back to a fixed app
 * resource when the bean, the field it reads, or the parse of that field is missing or fails.
 * Drawable selection goes through four private predicates that compare fontColor and iconShape by
 * exact string equality, so most pickers share one decision table of shape first, then black,
 * white or other. Color getters instead parse the field with Color.parseColor, so any valid color
 * string takes effect there. The two image methods start Picasso loads and return at once,
 * applying results later in callbacks.
 */
package com.jalnetro.jalnetro.other

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton

import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

object AppCustomizationUtils {

    /**
     * Compared with fontColor by exact string equality, so a lowercase "#ffffff" or an "#AARRGGBB"
     * form matches neither black nor white and takes each picker's fallback branch.
     */
    private val WHITE_COLOR = "#FFFFFF"
    private val BLACK_COLOR = "#000000"
    /**
     * Matched exactly against iconShape; "round" in lowercase matches neither shape and leads to
     * the default drawables and DEFAULT_RADIUS_DIPS.
     */
    private val ROUND_STRING = "Round"
    private val SQUARE_STRING = "Square"
    private val LIGHT_ALPHA = 26
    private val DARK_ALPHA = (0.40f * 255).toInt()
    private val DEFAULT_ALPHA = (1.0f * 255).toInt()

    /**
     * Corner radii in dips, turned into pixels by getRadius through convertDipToPixels.
     */
    private val DEFAULT_RADIUS_DIPS = 5f
    private val SQUARE_RADIUS_DIPS = 10f
    private val ROUND_RADIUS_DIPS = 25f

    /**
     * Builds a top-left to bottom-right two-color gradient. A null bean or field (the !! throws)
     * or a string Color.parseColor rejects is caught and gives two transparent colors, so a
     * drawable is always returned and it draws nothing in that case.
     */
    @JvmStatic
    fun createGradient(appCustomizationBean: AppCustomizationBean?): GradientDrawable {
        val colors = try {
            intArrayOf(
                    Color.parseColor(appCustomizationBean!!.backgroundGradientFirst!!),
                    Color.parseColor(appCustomizationBean.backgroundGradientSecond!!))
        } catch (e: Exception) {
            intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT)
        }
        val gd = GradientDrawable(GradientDrawable.Orientation.TL_BR, colors)
        // Zero radius keeps square corners so the gradient fills the view edge to edge.
        gd.cornerRadius = 0f
        return gd
    }

    /**
     * Tints the given drawable in place with the white_90_opacity or black_80_opacity color when
     * backgroundFilter is exactly "Lighten" or "Darken"; SRC_ATOP keeps the image's own alpha, so
     * transparent pixels stay transparent. Any other value or a null bean leaves it untouched, and
     * the same instance is returned.
     */
    @JvmStatic
    fun createDrawableOpacity(context: Context, drawable: Drawable, appCustomizationBean: AppCustomizationBean?) : Drawable {
        if (appCustomizationBean?.backgroundFilter == "Lighten") {
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.white_90_opacity), PorterDuff.Mode.SRC_ATOP)
        } else if (appCustomizationBean?.backgroundFilter == "Darken") {
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.black_80_opacity), PorterDuff.Mode.SRC_ATOP)
        }
        return drawable
    }

    /**
     * Picks the background source in priority order: a backgroundImage URL wins, then a gradient
     * when both colors are set, otherwise the view keeps its current background. Precondition:
     * view must be non-null on either of the first two paths, since both dereference it with !!.
     */
    @JvmStatic
    fun implementBackground(context: Context, appCustomizationBean: AppCustomizationBean?, view: View?) {
        if (appCustomizationBean?.backgroundImage != null) {
            val target = object : Target {

                // Runs once Picasso delivers the bitmap; the filter is set on this new
                // BitmapDrawable, not on the loaded bitmap.
                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    val drawable = BitmapDrawable(context.resources, bitmap)
                    view!!.background = createDrawableOpacity(context, drawable, appCustomizationBean)
                }

                // A failed load and the placeholder phase both leave the view's existing
                // background in place.
                override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {

                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                }
            }

            // Asynchronous: this returns before the image arrives, and the view only changes
            // inside onBitmapLoaded.
            Picasso.get().load(appCustomizationBean.backgroundImage).into(target)
            // Keeps a reference to the target on the view while the image loads
            view!!.setTag(target)
        } else if (appCustomizationBean?.backgroundGradientFirst != null && appCustomizationBean?.backgroundGradientSecond != null) {
            // Both fields are known non-null here, but createGradient can still fall back to
            // transparent if either string fails to parse.
            view!!.background = createGradient(appCustomizationBean)
        }
    }

    /**
     * Loads homeScreenLogo into the image view asynchronously; on a load error the bundled ic_logo
     * replaces it. With no logo URL nothing is loaded and the view keeps its current image.
     */
    @JvmStatic
    fun implementLogo(context: Context, appCustomizationBean: AppCustomizationBean?, imageView: ImageView?) {
        if (appCustomizationBean?.homeScreenLogo != null) {
            Picasso.get().load(appCustomizationBean.homeScreenLogo).into(imageView, object : Callback {
                override fun onSuccess() {

                }

                override fun onError(e: Exception) {
                    imageView!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_logo))
                }
            })
        }
    }

    /**
     * Starts from orange_main_color and replaces it only when offerBannerColor parses: "#1A2B3C"
     * yields that color, a named color such as "red" is also accepted, while "1A2B3C" without the
     * hash throws and is swallowed, leaving the default.
     */
    @JvmStatic
    fun getBannerColor(context: Context, appCustomizationBean: AppCustomizationBean?) : Int {
        var color = ContextCompat.getColor(context, R.color.orange_main_color)
        if (appCustomizationBean?.offerBannerColor != null) {
            try {
                color = Color.parseColor(appCustomizationBean.offerBannerColor)
            } catch (e: Exception) {}
        }
        return color
    }

    /**
     * Chooses by shape, then font color. Round: black gives the round black button, white the
     * round white one, any other color the square white one. Square: black gives square black,
     * otherwise square white. Any other shape or a null bean gives square white.
     */
    @JvmStatic
    fun getCollectionButton(context: Context, appCustomizationBean: AppCustomizationBean?): Drawable {
        if (appCustomizationBean != null) {
            if (isRoundIcons(appCustomizationBean)) {
                if (isBlackColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.custom_round_black_collection_btn)
                } else if (isWhiteColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.custom_round_white_collection_btn)
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.custom_square_white_collection_btn)
                }
            } else if (isSquareIcons(appCustomizationBean)) {
                if (isBlackColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.custom_square_black_collection_btn)
                } else if (isWhiteColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.custom_square_white_collection_btn)
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.custom_square_white_collection_btn)
                }
            }
        }

        return ContextCompat.getDrawable(context, R.drawable.custom_square_white_collection_btn)
    }

    /**
     * Same shape and color table as getCollectionButton, using the delivery button drawables.
     */
    @JvmStatic
    fun getDeliveryButton(context: Context, appCustomizationBean: AppCustomizationBean?) : Drawable {
        if (appCustomizationBean != null) {
            if (isRoundIcons(appCustomizationBean)) {
                if (isBlackColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.custom_round_black_delivery_btn)
                } else if (isWhiteColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.custom_round_white_delivery_btn)
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.custom_square_white_delivery_btn)
                }
            } else if (isSquareIcons(appCustomizationBean)) {
                if (isBlackColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.custom_square_black_delivery_btn)
                } else if (isWhiteColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.custom_square_white_delivery_btn)
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.custom_square_white_delivery_btn)
                }
            }
        }

        return ContextCompat.getDrawable(context, R.drawable.custom_square_white_delivery_btn)
    }

    /**
     * Always starts from the same white arrow; only a font color of exactly "#000000" tints it
     * black with SRC_ATOP, and every other case returns it untinted.
     */
    @JvmStatic
    fun getSeeMenuArrow(context: Context, appCustomizationBean: AppCustomizationBean?) : Drawable {
        var drawable : Drawable? = null
        if (appCustomizationBean != null) {
            if (isBlackColor(appCustomizationBean)) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_white_right)
                drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_white_right)
            }
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_white_right)
        }
        return drawable
    }

    /**
     * Same shape and color table as getCollectionButton, with the menu icons; the square white
     * icon covers every fallback case.
     */
    @JvmStatic
    fun getSeeMenuButton(context: Context, appCustomizationBean: AppCustomizationBean?): Drawable {
        if (appCustomizationBean != null) {
            if (isRoundIcons(appCustomizationBean)) {
                if (isBlackColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.ic_menu_round_black)
                } else if (isWhiteColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.ic_menu_round_white)
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.ic_menu_square_white)
                }
            } else if (isSquareIcons(appCustomizationBean)) {
                if (isBlackColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.ic_menu_square_black)
                } else if (isWhiteColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.ic_menu_square_white)
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.ic_menu_square_white)
                }
            }
        }

        return ContextCompat.getDrawable(context, R.drawable.ic_menu_square_white)
    }

    /**
     * Two-way choice: only a black font color selects the black background; white, any other
     * value, or a null bean give the white one.
     */
    @JvmStatic
    fun getReorderBackground(context: Context, appCustomizationBean: AppCustomizationBean?) : Drawable {
        val drawable : Drawable
        if (appCustomizationBean != null) {
            if (isBlackColor(appCustomizationBean)) {
                drawable = ContextCompat.getDrawable(context, R.drawable.custom_black_reorder_background)
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.custom_white_reorder_background)
            }
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.custom_white_reorder_background)
        }
        return drawable
    }

    /**
     * Same two-way rule as getReorderBackground, applied to the thunderbolt icon.
     */
    @JvmStatic
    fun getReorderThunderboltIcon(context: Context, appCustomizationBean: AppCustomizationBean?) : Drawable {
        val drawable : Drawable
        if (appCustomizationBean != null) {
            if (isBlackColor(appCustomizationBean)) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_black_thunderbolt_icon)
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_white_thunderbolt_icon)
            }
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_white_thunderbolt_icon)
        }
        return drawable
    }

    /**
     * Black font color gives the black clock; white, any other color, or a null bean all give the
     * white clock.
     */
    @JvmStatic
    fun getClockIcon(context: Context, appCustomizationBean: AppCustomizationBean?) : Drawable {
        val drawable : Drawable
        if (appCustomizationBean != null) {
            if (isBlackColor(appCustomizationBean)) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_clock_black)
            } else if (isWhiteColor(appCustomizationBean)) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_clock_white)
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_clock_white)
            }
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_clock_white)
        }
        return drawable
    }

    /**
     * Same rule as getClockIcon, applied to the bike icon.
     */
    @JvmStatic
    fun getBikeIcon(context: Context, appCustomizationBean: AppCustomizationBean?) : Drawable {
        val drawable : Drawable
        if (appCustomizationBean != null) {
            if (isBlackColor(appCustomizationBean)) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_bike_black)
            } else if (isWhiteColor(appCustomizationBean)) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_bike_white)
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_bike_white)
            }
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_bike_white)
        }
        return drawable
    }


    /**
     * A null fontColor or iconShape simply compares unequal, so these predicates return false
     * rather than throw.
     */
    private fun isBlackColor(appCustomizationBean: AppCustomizationBean) = appCustomizationBean.fontColor == BLACK_COLOR

    private fun isWhiteColor(appCustomizationBean: AppCustomizationBean) = appCustomizationBean.fontColor == WHITE_COLOR

    private fun isRoundIcons(appCustomizationBean: AppCustomizationBean) = appCustomizationBean.iconShape == ROUND_STRING

    private fun isSquareIcons(appCustomizationBean: AppCustomizationBean) = appCustomizationBean.iconShape == SQUARE_STRING

    /**
     * Defaults to iwaiter_white and takes fontColor whenever it parses. Unlike the drawable
     * pickers, any valid color works here, so "#FF0000" turns text red while icons fall back to
     * their white variants.
     */
    @JvmStatic
    fun getTextColor(context: Context, appCustomizationBean: AppCustomizationBean?) : Int {
        var color = ContextCompat.getColor(context, R.color.iwaiter_white)

        if (appCustomizationBean?.fontColor != null) {
            try {
                color = Color.parseColor(appCustomizationBean.fontColor)
            } catch (e: Exception) {}
        }
        return color
    }

    /**
     * First gradient color, or main_menu_color when it is absent or fails to parse;
     * setupCustomCheckRadioButton takes its enabled tint from here.
     */
    @JvmStatic
    fun getTopCustomizationColor(context: Context, appCustomizationBean: AppCustomizationBean?) : Int {
        var color = ContextCompat.getColor(context, R.color.main_menu_color)

        if (appCustomizationBean?.backgroundGradientFirst != null) {
            try {
                color = Color.parseColor(appCustomizationBean.backgroundGradientFirst)
            } catch (e: Exception) {}
        }
        return color
    }

    /**
     * Mirror of getTopCustomizationColor for the second gradient color, with the same
     * main_menu_color fallback.
     */
    @JvmStatic
    fun getButtomCustomizationColor(context: Context, appCustomizationBean: AppCustomizationBean?) : Int {
        var color = ContextCompat.getColor(context, R.color.main_menu_color)

        if (appCustomizationBean?.backgroundGradientSecond != null) {
            try {
                color = Color.parseColor(appCustomizationBean.backgroundGradientSecond)
            } catch (e: Exception) {}
        }
        return color
    }

    /**
     * Reads the same field as getTopCustomizationColor but falls back to new_order_need_more_items
     * instead.
     */
    @JvmStatic
    fun getOrderFromColor(context: Context, appCustomizationBean: AppCustomizationBean?) : Int {
        var color = ContextCompat.getColor(context, R.color.new_order_need_more_items)

        if (appCustomizationBean?.backgroundGradientFirst != null) {
            try {
                color = Color.parseColor(appCustomizationBean.backgroundGradientFirst)
            } catch (e: Exception) {}
        }
        return color
    }

    /**
     * Guards on fontColor rather than the bean, so a bean with a null fontColor returns the
     * default even when iconShape is set. Round: black gives the black 25dip button, anything else
     * the white 25dip one. Square: black gives black 10dip, white gives white 10dip, another color
     * gives white 25dip.
     */
    @JvmStatic
    fun getContinueBackground(context: Context, appCustomizationBean: AppCustomizationBean?) : Drawable {
        if (appCustomizationBean?.fontColor != null) {
            if (isRoundIcons(appCustomizationBean)) {
                if (isBlackColor(appCustomizationBean)) {
                        return ContextCompat.getDrawable(context, R.drawable.custom_continue_btn_black_25dip)
                } else if (isWhiteColor(appCustomizationBean)) {
                        return ContextCompat.getDrawable(context, R.drawable.custom_continue_btn_white_25dip)
                } else {
                        return ContextCompat.getDrawable(context, R.drawable.custom_continue_btn_white_25dip)
                }
            } else if (isSquareIcons(appCustomizationBean)) {
                if (isBlackColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.custom_continue_btn_black_10dip)
                } else if (isWhiteColor(appCustomizationBean)) {
                    return ContextCompat.getDrawable(context, R.drawable.custom_continue_btn_white_10dip)
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.custom_continue_btn_white_25dip)
                }
            }
        }
        return ContextCompat.getDrawable(context, R.drawable.custom_continue_btn_white_25dip)
    }

    /**
     * Pixel radius by icon shape. At density 2.0, round gives 25 × 2 + 0.5 = 50.5, square 20.5,
     * and the default 10.5 (other shapes or a null bean).
     */
    @JvmStatic
    fun getRadius(context: Context, appCustomizationBean: AppCustomizationBean?) : Float {
        if (appCustomizationBean != null) {
            if (isRoundIcons(appCustomizationBean)) {
                return convertDipToPixels(ROUND_RADIUS_DIPS, context)
            } else if (isSquareIcons(appCustomizationBean)) {
                return convertDipToPixels(SQUARE_RADIUS_DIPS, context)
            } else {
                return convertDipToPixels(DEFAULT_RADIUS_DIPS, context)
            }
        } else {
            return convertDipToPixels(DEFAULT_RADIUS_DIPS, context)
        }
    }

    private fun convertDipToPixels(dips : Float, context: Context) : Float {
        val scale = context.resources.displayMetrics.density
        // The 0.5 is the usual rounding offset before truncating to int, but the Float is returned
        // as is, so callers receive it: 5 dips at density 1.5 give 7.5 + 0.5 = 8.0.
        return (dips * scale + 0.5f)
    }

    /**
     * Checks white before black; only a black font color yields the black basket, and every other
     * case, including a null bean, yields the white one.
     */
    @JvmStatic
    fun getBasketImage(context: Context, appCustomizationBean: AppCustomizationBean?) : Drawable {
        val drawable : Drawable
        if (appCustomizationBean != null) {
            if (isWhiteColor(appCustomizationBean)) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_bottom_basket_separate_white)
            } else if (isBlackColor(appCustomizationBean)) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_bottom_basket_separate_black)
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_bottom_basket_separate_white)
            }
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_bottom_basket_separate_white)
        }
        return drawable
    }

    /**
     * Tints the radio button white when disabled and with the first gradient color (or
     * main_menu_color) when enabled. The negated attribute in the first state set matches states
     * where enabled is false; ColorStateList uses the first set that matches, so this order
     * matters. Below API 21 buttonTintList is unavailable and the call does nothing.
     */
    @JvmStatic
    fun setupCustomCheckRadioButton(context: Context, radioButton: RadioButton, appCustomizationBean: AppCustomizationBean?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val colorStateList = ColorStateList(
                    arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_enabled)),
                    intArrayOf(Color.WHITE, getTopCustomizationColor(context, appCustomizationBean)))
            radioButton.buttonTintList = colorStateList
            // Requests a redraw so the new tint shows without waiting for another state change.
            radioButton.invalidate()
        }

    }


}

/*
 * A compound view that gives live feedback on a password against two rules: more than six
 * characters, and at least one Latin letter plus one digit with no whitespace anywhere.
 * checkPassword is the only public entry point. It sets isPasswordReadyForUse and colors the
 * title, then either resets every row to grey for empty input or updates the length row and the
 * letter-and-digit row. wasGoodType and isButtonPressed together decide whether a failing rule is
 * shown as neutral grey or as a red error. initView runs from every constructor, so the lateinit
 * child views exist before checkPassword can touch them.
 */
package com.jalnetro.jalnetro.views

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.jalnetro.jalnetro.R

class CustomPasswordCheckingView : LinearLayout {

    /**
     * Set once both rules pass and cleared only by empty input; while set, any later failure shows
     * red instead of grey.
     */
    private var wasGoodType = false
    private lateinit var firstCheckingTv: CustomTextView
    private lateinit var secondCheckingTv: CustomTextView
    private lateinit var titleCheckingTv: CustomTextView
    private lateinit var checkIv: ImageView
    private lateinit var checkNumberIv: ImageView
    /**
     * Reflects only the most recent checkPassword call and stays false until the first call.
     */
    var isPasswordReadyForUse: Boolean = false

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        // Inflated without a root and then attached with addView, so the layout's root view sits
        // nested inside this LinearLayout.
        val mainView = View.inflate(context, R.layout.custom_password_checking_view, null)
        checkIv = mainView.findViewById(R.id.check_iv) as ImageView
        checkNumberIv = mainView.findViewById(R.id.check_number_iv) as ImageView
        firstCheckingTv = mainView.findViewById(R.id.first_checking_tv) as CustomTextView
        secondCheckingTv = mainView.findViewById(R.id.second_checking_tv) as CustomTextView
        titleCheckingTv = mainView.findViewById(R.id.title_checking_tv) as CustomTextView

        addView(mainView)
    }

    fun checkPassword(userPassword: String, isButtonPressed: Boolean) {
        // Example: "abcdef1" has seven characters plus a letter and a digit, so this is true,
        // while "abc123" has only six characters, so it is false.
        isPasswordReadyForUse = isMoreThanSixChars(userPassword) && containsNumber(userPassword)
        if (isPasswordReadyForUse) {
            wasGoodType = true
            titleCheckingTv.setTextColor(ContextCompat.getColor(context, R.color.iwaiter_green))
        } else {
            titleCheckingTv.setTextColor(ContextCompat.getColor(context, R.color.menu_grey))
        }

        // Clearing the field also resets wasGoodType, so typing starts again in the neutral grey
        // state.
        if (userPassword.length > 0) {
            setupPasswordLengthView(isMoreThanSixChars(userPassword), isButtonPressed)
            setupNumberCheckingView(userPassword, isButtonPressed)
        } else {
            setupDefaultViewState()
        }
    }

    private fun setupDefaultViewState() {
        wasGoodType = false
        checkIv.visibility = View.GONE
        val colorGrey = ContextCompat.getColor(context, R.color.menu_grey)
        firstCheckingTv.setTextColor(colorGrey)
        secondCheckingTv.setTextColor(colorGrey)
        titleCheckingTv.setTextColor(colorGrey)
        checkNumberIv.visibility = View.GONE
    }

    // Matches a whitespace-free password holding at least one Latin letter and one digit
    private fun containsNumber(userPassword: String): Boolean {
        // Letter and digit may come in either order: "a1" matches through the first branch and
        // "1a" through the second.
        val numericPattern = "\\S*(\\S*([a-zA-Z]\\S*[0-9])|([0-9]\\S*[a-zA-Z]))\\S*"
        return userPassword.matches(numericPattern.toRegex())
    }

    private fun isMoreThanSixChars(userPassword: String): Boolean {
        // The test is strictly greater than six, so the shortest accepted length is seven.
        return userPassword.length > 6
    }

    private fun setupNumberCheckingView(userPassword: String, isButtonPressed: Boolean) {
        if (containsNumber(userPassword)) {
            secondCheckingTv.setTextColor(ContextCompat.getColor(context, R.color.iwaiter_green))
            checkNumberIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_address))
            checkNumberIv.visibility = View.VISIBLE
        } else {
            // A failing rule stays grey with no icon while the user types, until a button press or
            // an earlier full pass turns it into a red block icon.
            if (!wasGoodType && !isButtonPressed) {
                secondCheckingTv.setTextColor(ContextCompat.getColor(context, R.color.menu_grey))
                checkNumberIv.visibility = View.GONE
            } else {
                secondCheckingTv.setTextColor(ContextCompat.getColor(context, R.color.red))
                checkNumberIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_block_address))
                checkNumberIv.visibility = View.VISIBLE
            }
        }
    }

    private fun setupPasswordLengthView(isMoreThanSixChars: Boolean, isButtonPressed: Boolean) {
        if (isMoreThanSixChars) {
            firstCheckingTv.setTextColor(ContextCompat.getColor(context, R.color.iwaiter_green))
            checkIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_address))
            checkIv.visibility = View.VISIBLE
        } else {
            // Reads wasGoodType after checkPassword has already updated it for the current input.
            if (!wasGoodType && !isButtonPressed) {
                firstCheckingTv.setTextColor(ContextCompat.getColor(context, R.color.menu_grey))
                checkIv.visibility = View.GONE
            } else {
                firstCheckingTv.setTextColor(ContextCompat.getColor(context, R.color.red))
                checkIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_block_address))
                checkIv.visibility = View.VISIBLE
            }
        }
    }
}

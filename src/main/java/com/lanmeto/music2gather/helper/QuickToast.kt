/*
 * Shows short toasts through the application instance from M2GApp.getInstance(), so callers need
 * no Context of their own. Plain messages go through Toast.makeText. The correct, wrong and
 * success variants each build a fresh card, an icon above the text, through createCustomView and
 * install it as the toast's view, centred vertically on screen.
 */
package com.lanmeto.music2gather.helper

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.lanmeto.music2gather.M2GApp
import com.lanmeto.music2gather.R

object QuickToast {
    @JvmStatic
    fun show(messageId: Int) {
        val msg = M2GApp.getInstance().getString(messageId)
        show(msg)
    }

    @JvmStatic
    fun show(message: String) {
        Toast.makeText(M2GApp.getInstance(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * 顯示答對
     */
    @JvmStatic
    fun showCorrect() {
        val context = M2GApp.getInstance()
        val msg = M2GApp.getInstance().getString(R.string.corrent_answer)
        val layout = createCustomView(R.drawable.icon_pass, msg)

        // CENTER_VERTICAL with zero x and y offsets puts the card in the vertical middle of the
        // screen; showWrong and showSuccess repeat this same setup with their own icon and text.
        val toast = Toast(context).apply {
            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            duration = Toast.LENGTH_SHORT
            view = layout
        }
        toast.show()
    }

    /**
     * 顯示答錯
     */
    @JvmStatic
    fun showWrong() {
        val context = M2GApp.getInstance()
        val msg = M2GApp.getInstance().getString(R.string.wrong_answer)
        val layout = createCustomView(R.drawable.icon_wrong, msg)

        val toast = Toast(context).apply {
            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            duration = Toast.LENGTH_SHORT
            view = layout
        }
        toast.show()
    }

    @JvmStatic
    fun showSuccess(messageId: Int) {
        // Looks up the resource text and passes it to the String overload, which pairs it with the
        // check icon.
        val msg = M2GApp.getInstance().getString(messageId) ?: ""
        showSuccess(msg)
    }

    @JvmStatic
    fun showSuccess(message: String) {
        val context = M2GApp.getInstance()
        val layout = createCustomView(R.drawable.icon_check, message)

        val toast = Toast(context).apply {
            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            duration = Toast.LENGTH_SHORT
            view = layout
        }
        toast.show()
    }

    // 創建彈窗View
    private fun createCustomView(imageResId: Int, message: String): View {
        // A new view tree is built on every call, so no two toasts share views; the root is a
        // vertical LinearLayout whose height wraps the icon and the text.
        val context: Context = M2GApp.getInstance()

        // 創建根視圖 (LinearLayout)
        val root = LinearLayout(context).apply {
            setBackgroundResource(R.drawable.bg_white_rounded_corner_5dp)
            // A fixed 200 dp width keeps every card the same size whatever the message length, so
            // longer text wraps onto more lines inside it.
            val param = LinearLayout.LayoutParams(CommonUtils.dp2Px(context, 200), ViewGroup.LayoutParams.WRAP_CONTENT)
            param.gravity = Gravity.CENTER_HORIZONTAL

            // Elevation exists only from API 21, so older devices show the card without a shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.elevation = 10f
            }

            // 8 dp of padding on every side keeps the icon and text clear of the rounded
            // background's edges.
            val paddingSize = CommonUtils.dp2Px(context, 8)
            setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
            layoutParams = param
            orientation = LinearLayout.VERTICAL
        }

        // 創建圖片視圖 (ImageView)
        val imageView = ImageView(context).apply {
            val param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            param.gravity = Gravity.CENTER_HORIZONTAL

            setImageResource(imageResId)
            layoutParams = param
        }

        // 創建文字視圖 (TextView)
        val textView = TextView(context).apply {
            text = message
            setTextColor(Color.BLACK)

            val param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // An 8 dp top margin separates the text from the icon above it.
            param.setMargins(0, CommonUtils.dp2Px(context, 8), 0, 0)
            layoutParams = param
        }

        // 將 ImageView 和 TextView 添加到根視圖
        root.addView(imageView)
        // The icon was added first, so in the vertical layout it sits above this text.
        root.addView(textView)

        return root
    }
}

/*
 * Gathers UI helpers that activities call. They cover sharing the quiz dashboard to in-app friends
 * or to other apps, keeping the system bars hidden, and routing app-scheme and web links. They
 * also show an about dialog with clickable URLs and open the friend-permission screen. Every
 * helper works on the Context or Activity it is passed, and none keeps state.
 */
package com.lanmeto.music2gather.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v7.app.AlertDialog
import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.EditFriendsActivity
import com.lanmeto.music2gather.activities.FriendPermissionActivity
import com.lanmeto.music2gather.activities.PackagesActivity
import com.lanmeto.music2gather.fragments.ShareContentDialog
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.rx.RxUserCenter
import timber.log.Timber

object ActivityHelper {

    fun shareQuizDashboard(activity: Activity, userCenter: RxUserCenter) {
        val title = activity.getString(R.string.invite_friends_to_play_together)
        val description = activity.getString(R.string.invite_friends_message)

        val shareContentDialog = ShareContentDialog.newInstance(title, description)
        // The dialog only stores these lambdas and runs one of them when the user picks an option,
        // so the activity and userCenter are captured until then.
        shareContentDialog.share2Circle = ( {
            shareQuizDashboard2Friends(activity, userCenter)
        })
        shareContentDialog.share2Social = ({
            shareQuizDashboard2Social(activity)
        })
        shareContentDialog.show(activity.fragmentManager, "ShareContentDialog")
    }

    fun shareQuizDashboard2Friends(activity: Activity, userCenter: RxUserCenter) {
        // Logged-out users get a cancelable login prompt instead of the friend picker.
        if (userCenter.isLoggedIn) {
            EditFriendsActivity.shareProduct(activity, ProductType.QUIZ_DASHBOARD, 0)
        } else {
            userCenter.presentCancelableLoginAlert(activity)
        }
    }

    fun shareQuizDashboard2Social(activity: Activity) {
        val shareUrl = activity.getString(R.string.quiz_king_share_slogan) + " " + activity.getString(R.string.quiz_king_share_url)
        shareText(activity, shareUrl)

    }

    fun configSystemUIVisibility(activity: Activity) {
        // Each change in system UI visibility, such as the bars reappearing after a touch, calls
        // hideStatusBar again, which hides them again.
        activity.window?.decorView?.setOnSystemUiVisibilityChangeListener {
            hideStatusBar(activity)
        }
    }

    /**
     * Hides the status bar and the navigation bar, using immersive sticky mode where available.
     */
    fun hideStatusBar(activity: Activity) {
        val decorView: View? = activity.window?.decorView
        // From API 19 the immersive flags keep the bars hidden during interaction; older versions
        // use only the basic hide and layout flags.
        decorView?.systemUiVisibility = if (Build.VERSION.SDK_INT >= 19) {
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    fun shareText(context: Context, text: String) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text)
        // The chooser lets the user pick the receiving app each time; the subject and chooser
        // title are both empty strings.
        context.startActivity(Intent.createChooser(sharingIntent, ""))
    }

    fun openUri(ctx: Context, uriString: String) {
        val uri = Uri.parse(uriString)
        openUri(ctx, uri)
    }

    /**
     * supported uri schemes: m2g, http/https
     * @param uri app link or outside url link
     */
    @JvmStatic
    fun openUri(ctx: Context, uri: Uri) {
        Timber.v("URI:%s", uri.toString())
        val scheme = uri.scheme
        if ("m2g" == scheme) {
            val host = uri.host
            if ("charity" == host) {
                val intent = Intent(ctx, PackagesActivity::class.java)
                intent.putExtra("charity", true)
                ctx.startActivity(intent)
            } else {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = uri
                ctx.startActivity(intent)
            }

        } else if ("http" == scheme || "https" == scheme) {
            // outside web
            CommonUtils.openWeb(ctx, uri.toString())
        }
    }

    @JvmStatic
    fun openAboutDialog(context: Context, message: String) {
        val alertDialogBuilder = AlertDialog.Builder(context)
        // Each CRLF, LFCR, CR or LF becomes <br /> because fromHtml treats raw newlines as spaces.
        // The two-character pairs are matched first, so "a\r\nb" gives "a<br />b" with one break,
        // not two.
        alertDialogBuilder.setMessage(Html.fromHtml(message.replace(Regex("(\r\n|\n\r|\r|\n)"), "<br />")))
                .setPositiveButton(R.string.action_understood) { dialog, id -> dialog.dismiss() }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()

        // The message view is looked up only after show(), when the dialog's layout exists.
        // Linkify marks the web URLs, and LinkMovementMethod makes them respond to taps.
        val textView = alertDialog.findViewById(android.R.id.message) as TextView?
        if (textView != null) {
            Linkify.addLinks(textView, Linkify.WEB_URLS)
            val m = LinkMovementMethod.getInstance()
            textView.movementMethod = m
        }
    }

    fun editFriendPermission(context: Context) {
        context.startActivity(Intent(context, FriendPermissionActivity::class.java))
    }
}

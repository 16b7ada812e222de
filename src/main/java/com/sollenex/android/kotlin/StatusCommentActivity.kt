/*
 * Editor screen that either composes a new status (post mode) or sends a comment on a status,
 * optionally as a reply to a comment, depending on the intent extras. onCreate reads the extras,
 * adds a Send text button to the action bar, picks the title, prefills the hint, shows an image
 * preview when one is given, and keeps Send enabled only while the text is non-empty. Send calls
 * publishStatus or sendComment. Each of these shows a progress dialog and calls CommunityApi; on a
 * non-null result it broadcasts the result locally under
 * "com.sollenex.android.action.commentSuccess" and finishes. Pressing back with unsent text asks
 * for confirmation first.
 */
package com.sollenex.android.kotlin

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import com.sollenex.android.R
import com.sollenex.android.base.AppManager
import com.sollenex.android.base.error.ErrorHandler
import com.sollenex.android.common.ThemedActivity
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.common.ui.widget.BackgroundParams
import com.sollenex.android.common.ui.widget.CommonDialog
import com.sollenex.android.common.ui.widget.XmlCustomTextView
import com.sollenex.android.community.CommunityApi
import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.model.Status
import com.sollenex.android.foundation.FoundationManager
import com.sollenex.android.foundation.request.RequestError
import com.sollenex.android.net.HostedCallback
import kotlinx.android.synthetic.main.activity_comment.*

class StatusCommentActivity : ThemedActivity() {
    private var status: Status? = null
    private var comment: Comment? = null
    private var actionButton: View? = null
    // True selects publishStatus and the compose title; in this mode no status is required.
    private var isPost = false
    private var hint: String? = null
    // Used only when imageFilename is also set, both for the preview and for the image embedded in
    // a post.
    private var imageUrl: String? = null
    private var imageFilename: String? = null
    // Defaults to true; the reply title needs this to be false and a comment to be present.
    private var isComment = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        setSwipe(false)
        status = intent.getParcelableExtra(extraStatus)
        comment = intent.getParcelableExtra(extraComment)
        isComment = intent.getBooleanExtra(extraIsCommentStatus, true)
        isPost = intent.getBooleanExtra(extraIsPostStatus, false)
        imageUrl = intent.getStringExtra(extraImageUrl)
        imageFilename = intent.getStringExtra(extraImageFilename)
        hint = intent.getStringExtra(extraHint)

        // Outside post mode a status is required, because sendComment dereferences it with !!.
        if (!isPost && status == null) {
            finish()
        }
        val params = BackgroundParams()
        params.textColor = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, this)
        params.textDisabledColor = ScreenUtils.getThemeColor(R.attr.attr_text_level4_color, this)
        // Send starts disabled and is enabled only by a non-empty hint or by the text watcher.
        actionButton = XmlCustomTextView(this, params)
        (actionButton as XmlCustomTextView).text = getString(R.string.status_send)
        actionButton!!.isEnabled = false
        (actionButton as XmlCustomTextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        layoutParams.rightMargin = ScreenUtils.dipToPx(this, 10f).toInt()
        actionButton!!.layoutParams = layoutParams
        actionButton!!.setOnClickListener {
            // The mode is checked at click time, so post mode never reads status.
            if (isPost) publishStatus() else sendComment()
        }
        snbActionBar.addView(actionButton)

        //set title
        title = when {
            isPost -> {
                getString(R.string.status_compose_title)
            }
            isComment -> {
                getString(R.string.status_comment) + " " + status?.user?.screenName
            }
            comment != null -> {
                getString(R.string.status_reply) + " " + comment?.user?.screenName
            }
            else -> {
                getString(R.string.status_comment)
            }
        }
        // The hint is set before the watcher below is attached, so Send is enabled here for a
        // prefilled hint.
        if (hint != null) {
            commentText.setText(hint)
            commentText.setSelection(commentText.text.length)
            actionButton!!.isEnabled = commentText.text.isNotEmpty()
        }
        if (imageUrl != null && imageFilename != null) {
            // The preview loads a sized variant by appending "!160x160.jpg" to "url/filename".
            FoundationManager.getInstance().getImageLoader()
                    .load(this, imageUrl + "/" + imageFilename + "!160x160.jpg")
                    .into(commentPreviewImage)
            commentPreviewImage.visibility = View.VISIBLE
        }

        // Recomputes the Send state on every edit, so clearing the text disables Send again.
        commentText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                actionButton!!.isEnabled = commentText.text.isNotEmpty()
            }
        })
    }

    private fun publishStatus() {
        showProgressDialog()

        var text = commentText.text.toString()
        // Appends the image as an HTML tag after a line break; for url "u" and file "f" the text
        // gains `<br/><img class="ke_img" src="u/f!custom.jpg" />`.
        if (imageUrl != null && imageFilename != null) {
            val quoteText = String.format("<br/><img class=\"ke_img\" src=\"%s/%s!custom.jpg\" />", imageUrl, imageFilename)
            text += quoteText
        }

        CommunityApi.postStatus(text, object : HostedCallback<Status>(this) {
            override fun onResponse(response: Status?) {
                dismissProgressDialog()
                // A null response only dismisses the dialog and keeps the screen open for another
                // attempt.
                if (response != null) {
                    val intent = Intent("com.sollenex.android.action.commentSuccess")
                    // A posted Status goes under the same extraComment key that sendComment uses
                    // for a Comment, so receivers of this action can get either type.
                    intent.putExtra(extraComment, response as Parcelable)
                    // Uses the application context's LocalBroadcastManager, so only receivers in
                    // this process see the result.
                    val manager = LocalBroadcastManager.getInstance(AppManager.getInstance().appContext)
                    manager.sendBroadcast(intent)
                    finish()
                }
            }
            override fun onErrorResponse(e: RequestError?) {
                dismissProgressDialog()
                ErrorHandler.handle(e)
            }
        })
    }

    private fun sendComment() {
        showProgressDialog()
        // A direct comment on the status sends reply id 0; a reply sends the id of the comment
        // being answered.
        val replyId = if (comment == null) 0L else comment!!.id
        CommunityApi.replyToStatus(status!!.statusId, replyId, commentText.text.toString(),
                object : HostedCallback<Comment>(this) {
                    override fun onResponse(response: Comment?) {
                        dismissProgressDialog()
                        if (response != null) {
                            val intent = Intent("com.sollenex.android.action.commentSuccess")
                            intent.putExtra(extraComment, response as Parcelable)
                            val manager = LocalBroadcastManager.getInstance(AppManager.getInstance().appContext)
                            manager.sendBroadcast(intent)
                            finish()
                        }
                    }
                    override fun onErrorResponse(e: RequestError?) {
                        dismissProgressDialog()
                        ErrorHandler.handle(e, true)
                    }
                })
    }

    // Empty text leaves at once; otherwise a confirmation dialog decides.
    override fun onBackPressed() {
        if (commentText.text.isEmpty()) {
            super.onBackPressed()
        } else {
            val dialog = CommonDialog.create(this)
            dialog.setLeftButton(getString(R.string.common_cancel))
            dialog.setRightButton(getString(R.string.common_confirm))
            dialog.setTitle(getString(R.string.tips_compose_dismiss) + "?")
            dialog.setListener(object : CommonDialog.ButtonClickListener{
                override fun click(dialog: CommonDialog, which: Int) {
                    when (which) {
                        // Only button value 2 leaves the screen; any other value does nothing in
                        // this listener.
                        2 -> {
                            // The qualified super call goes straight to ThemedActivity's handling,
                            // bypassing this override, which would open the dialog again.
                            super@StatusCommentActivity.onBackPressed()
                        }
                    }
                }

            })
            dialog.show()

        }
    }

    // Intent extra keys shared with callers and broadcast receivers; the setters are private, so
    // they are read-only from outside.
    companion object {

        var extraComment = "extra_comment"
            private set
        var extraStatus = "extra_status"
            private set
        var extraIsCommentStatus = "extra_is_comment_status"
            private set
        var extraIsPostStatus = "extra_is_post_status"
            private set
        var extraHint = "extra_hint"
            private set

        var extraImageUrl = "extra_image_url"
            private set
        var extraImageFilename = "extra_image_filename"
            private set
    }
}

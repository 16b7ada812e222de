// The view properties the kotlin-android-extensions plugin generates for layout activity_comment
// (the plugin is not run by this build).
package kotlinx.android.synthetic.main.activity_comment

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.sollenex.android.R

val Activity.snbActionBar: RelativeLayout get() = findViewById<RelativeLayout>(R.id.snbActionBar)!!
val Activity.commentText: EditText get() = findViewById<EditText>(R.id.commentText)!!
val Activity.commentPreviewImage: ImageView get() = findViewById<ImageView>(R.id.commentPreviewImage)!!

/*
 * Shows a login dialog when the stored last user name fails validation; otherwise it can ask a
 * logout question. All listeners and attemptLogin reach the form through the shared loginBinding,
 * which show assigns, so show must run before any of them fires. A saved password is kept in the
 * password field's tag and signalled by its hint. attemptLogin uses it only when nothing is typed.
 * A successful login stores a one-byte blob under the user name, and the username watcher reads it
 * later to restore the privacy checkbox.
 */
package app.cast.session

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.analytics.LoginTask
import app.analytics.StateListener
import app.database.AppSettings
import app.dialog.AlertType
import app.dialog.createAlertDialog
import app.dialog.emptyEditable
import app.dialog.hideKeyboard
import app.dialog.newEditable
import app.ui.binding.LoginBinding
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.LoadListener
import hu.pelviza.helper.widget.CheckableImageView
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.WebViewActivity

object LoginDialog {
    /**
     * Each display of the form reassigns this. The listeners read it when they fire, so callbacks
     * from an older dialog act on the newest binding.
     */
    lateinit var loginBinding: LoginBinding

    @JvmStatic
    fun show(context: Context, loginStateListener: StateListener, selfDestroy: Boolean) {
        // With a valid name and selfDestroy false, nothing is shown. With selfDestroy true,
        // answering yes calls onStarted.
        if (LoginTask.VALIDATOR.isValid(AppSettings.lastUserName)) {
            if (selfDestroy) {
                createAlertDialog(context, positiveButtonRes = R.string.ss_yes, negativeButtonRes = R.string.ss_no,
                    titleRes = R.string.ss_logout_question, alertType = AlertType.QUESTION,
                    positiveButtonCallback = { loginStateListener.onStarted() })
            }
        } else {
            loginBinding = LoginBinding.inflate(LayoutInflater.from(context))

            // The form starts masked: an unchecked toggle and a password transformation, matching
            // the listener's unchecked state below.
            loginBinding.passwordVisibility.isChecked = false
            loginBinding.password.transformationMethod = PasswordTransformationMethod()

            // Checked shows plain text by removing the transformation; unchecked masks it again.
            loginBinding.passwordVisibility.onCheckedChangeListener = object :
                CheckableImageView.OnCheckedChangeListener {
                override fun onCheckedChanged(view: CheckableImageView, isChecked: Boolean) {
                    if (isChecked) {
                        loginBinding.password.transformationMethod = null
                        return
                    }
                    loginBinding.password.transformationMethod = PasswordTransformationMethod()
                }
            }

            loginBinding.passwordVisibility.setOnClickListener { view -> LoginDialog.togglePasswordVisibility(view) }
            loginBinding.gateLink.setOnClickListener { view -> LoginDialog.openApp(context, view) }
            loginBinding.policyLink.setOnClickListener { view -> LoginDialog.openPrivacyPolicy(context, view) }

            val title = context.getString(R.string.ss_login)

            // Cancel hides the keyboard of whichever view has focus, then calls onFinish.
            val alertDialog = createAlertDialog(context, positiveButtonRes = R.string.ss_ok, negativeButtonRes = R.string.ss_cancel,
                titleRes = R.string.ss_login, alertType = AlertType.NONE, customView = loginBinding.root,
                negativeButtonCallback = {
                    val focusedView = loginBinding.root.findFocus()

                    if (focusedView != null) {
                        hideKeyboard(focusedView)
                    }

                    loginStateListener.onFinish()
                },
                title = title)

            // Replacing the OK button's click listener means a validation alert does not close the
            // form; the form is dismissed only when the login load finishes. If the dialog or its
            // button is null, no login handler is attached.
            alertDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener { view -> LoginDialog.attemptLogin(context, alertDialog, loginStateListener, view) }

            // Clearing the password field shows the saved-password hint and tag when the current
            // user has one. If there is none, the tag and hint stay as they were. Typed text
            // restores the normal hint but keeps the tag, which attemptLogin ignores while text is
            // present.
            val passwordWatcher = object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    if (editable == null || editable.isEmpty()) {
                        val savedPassword = AppSettings.getUserPassword(loginBinding.username.text?.toString())
                        if (savedPassword != null) {
                            loginBinding.password.tag = savedPassword
                            loginBinding.password.setHint(R.string.ss_use_saved_password)
                            return
                        }
                        return
                    }
                    loginBinding.password.setHint(R.string.ss_hint_password)
                }
            }

            loginBinding.password.addTextChangedListener(passwordWatcher)
            // Every username change refreshes the saved-password tag and hint, and the privacy
            // checkbox, for that name. Any exception during the lookup leaves the checkbox
            // unchecked.
            loginBinding.username.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                }

                override fun afterTextChanged(editable: Editable) {
                    try {
                        val cachedData = AppSettings.getCachedData(editable.toString(), Long.MAX_VALUE)
                        val savedPassword = AppSettings.getUserPassword(editable.toString())
                        if (savedPassword == null) {
                            loginBinding.password.tag = null
                            loginBinding.password.setHint(R.string.ss_hint_password)
                        } else {
                            loginBinding.password.tag = savedPassword
                            loginBinding.password.setHint(R.string.ss_use_saved_password)
                        }

                        // A stored single byte of 1 restores the privacy acceptance for this user.
                        val data = cachedData.data
                        loginBinding.acceptPrivacy.isChecked = data != null && data.size == 1 && data[0].toInt() == 1
                    } catch (e: Exception) {
                        loginBinding.acceptPrivacy.isChecked = false
                    }
                }
            })

            // Setting the text fires the username watcher registered above, so the last user's
            // tag, hint and privacy state are filled in. That is why this step comes after the
            // registration.
            loginBinding.username.text = AppSettings.lastUserName.newEditable()

            // Clearing the field fires the password watcher; the tag and hint are then set
            // explicitly for the last user.
            AppSettings.getUserPassword(AppSettings.lastUserName)?.let {password ->
                loginBinding.password.text = emptyEditable()
                loginBinding.password.tag = password
                loginBinding.password.setHint(R.string.ss_use_saved_password)
            }
        }
    }

    private fun openPrivacyPolicy(context: Context, view: View) {
        // The URL is the API base plus a string resource. It travels in the intent's action, not
        // its data.
        val policyUrl = ApiUrls.baseUrl + context.getString(R.string.ss_login_policy_link_url)
        val intent = Intent(context, WebViewActivity::class.java)
        intent.action = policyUrl

        context.startActivity(intent)
    }

    /**
     * The typed password wins. An empty field falls back to the tag's string, and with no tag the
     * password stays empty. The checks then run in order (privacy accepted, username not blank,
     * password not empty), and each failure shows an alert while the form stays open.
     */
    private fun attemptLogin(
        context: Context,
        alertDialog: AlertDialog,
        loginListener: StateListener,
        view: View
    ) {
        var password: String
        val savedPasswordTag: Any?

        if (loginBinding.password.text?.toString().isNullOrEmpty()) {
            password = ""
            savedPasswordTag = loginBinding.password.tag

            if (savedPasswordTag != null) {
                password = savedPasswordTag.toString()
            }
        } else {
            password = ""
            loginBinding.password.text?.toString()?.let {
                password = it
            }
        }

        if (!loginBinding.acceptPrivacy.isChecked) {
            createAlertDialog(context, positiveButtonRes = R.string.ss_ok, titleRes = R.string.ss_not_accepted_privacy)
        } else {
            val userName = loginBinding.username.text?.toString()

            if (userName.isNullOrBlank()) {
                createAlertDialog(context, positiveButtonRes = R.string.ss_ok, titleRes = R.string.als_error_message_username_missing)
            } else if (password.isEmpty()) {
                createAlertDialog(context, positiveButtonRes = R.string.ss_ok, titleRes = R.string.als_error_message_password_missing)
            } else {
                // The store-password checkbox decides whether the task keeps the password. The
                // name is passed untrimmed; only the blank check above uses it.
                LoginTask(loginBinding.username.text.toString(), password, loginBinding.storePassword.isChecked, object : LoadListener<LoginTask>() {
                    override fun onLoadFinished(loader: DataLoader<LoginTask>) {
                        // The form is dismissed and the progress bar hidden before the outcome is
                        // inspected, on success and failure alike.
                        alertDialog.dismiss()
                        loginBinding.progressBar.visibility = View.GONE

                        val result = (loader as? LoginTask)?.let { loginTask ->
                            if (!loginTask.isSuccessful) {
                                // On failure the task's own error message is shown and the
                                // listener gets onFinish.
                                createAlertDialog(context, message = loginTask.errorMessage, negativeButtonRes = R.string.quit_message_close,
                                    titleRes = R.string.ss_login_failed)
                                loginListener.onFinish()
                                Unit
                            } else {
                                // A single byte 1 marks this user as having accepted the privacy
                                // terms, which the username watcher turns back into a checked box.
                                AppSettings.putBlob(loginTask.userName, byteArrayOf(1))

                                // Both the OK button and dismissal of the confirmation call
                                // onCancel.
                                createAlertDialog(context, message = context.getString(R.string.ss_logged_in, loginTask.userName),
                                    positiveButtonRes = R.string.ss_ok, titleRes = R.string.ss_empty, alertType = AlertType.INFORMATION,
                                    positiveButtonCallback = { loginListener.onCancel() }, dismissCallback = { loginListener.onCancel() })
                            }
                        }

                        // Also reached when the success dialog could not be created.
                        if (result == null) {
                            createAlertDialog(context, negativeButtonRes = R.string.quit_message_close, titleRes = R.string.ss_login_failed)
                            loginListener.onFinish()
                        }
                    }

                    // Runs before the request: it closes the soft keyboard and shows the progress
                    // bar until onLoadFinished hides it.
                    override fun onLoadStarted() {
                        val focusedView = loginBinding.root.findFocus()

                        if (focusedView != null) {
                            hideKeyboard(focusedView)
                        }

                        loginBinding.progressBar.visibility = View.VISIBLE
                    }
                }).load()
            }
        }
    }

    /**
     * Views that are not a CheckableImageView are ignored.
     */
    private fun togglePasswordVisibility(view: View) {
        (view as? CheckableImageView)?.let {  checkableImageView ->
            checkableImageView.isChecked = !checkableImageView.isChecked
        }
    }

    // Tries the companion app, then its store page, then the gate web page.
    private fun openApp(context: Context, view: View) {
        // The inner onFailure runs only if opening the app throws. The outer fallback runs only if
        // the store page also throws, since an exception inside onFailure reaches the outer
        // runCatching.
        runCatching {
            runCatching {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("exampleapp://app.example")

                context.startActivity(intent)
            }.onFailure {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("market://details?id=com.example.companion")

                context.startActivity(intent)
            }

        }.onFailure {
            // The web fallback is the API base plus a string resource.
            val gateLinkUrl = ApiUrls.baseUrl + context.getString(R.string.ss_gate_link_url)
            val intent = Intent(Intent.ACTION_VIEW)

            intent.data = Uri.parse(gateLinkUrl)
            context.startActivity(intent)
        }
    }
}

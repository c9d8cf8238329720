/*
 * Logs a user in on a background task through three server round trips. registerUser fetches a
 * per-user hash, registerDevice sends a signed description of this device, and a final
 * authentication call confirms the login. Each step returns null on success or a localized error
 * text, and a later step runs only when the earlier one returned null. Database carries state
 * between the steps: the hash written by registerUser is read back for the signatures, and a
 * successful run marks the user active. doInBackground stores the outcome in isAuthenticated and
 * errorMessage, and a listener, when set, is told before and after the work.
 */
package hu.pelviza.online.v4.tasks

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build

import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.Server
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.utils.Downloader
import hu.pelviza.online.v4.utils.ReportSender

import org.json.JSONException
import org.json.JSONObject

class AuthenticationTask(
    @field:SuppressLint(
        "StaticFieldLeak"
    ) private val context: Context, val userName: String?, private val passwordString: String?,
    private val storePassword: Boolean, private val loaderListener: DataLoaderListener<AuthenticationTask>?
) :
    DataLoader<AuthenticationTask?>(null, "", -1, false, loaderListener) {
    /**
     * Set only by doInBackground; it is false when either credential is blank or any step failed.
     */
    var isAuthenticated: Boolean = false
        private set
    /**
     * Starts empty and is replaced only on failure, so after blank credentials it stays empty
     * while isAuthenticated is false.
     */
    var errorMessage: String? = ""
        private set

    /**
     * The downloaded bytes are ignored; the result is the task itself, whose fields hold the
     * outcome.
     */
    override fun transform(bs: ByteArray?): AuthenticationTask {
        return transformData(bs)
    }

    override fun onPreExecute() {
        if (loaderListener != null) loaderListener.onLoadStarted()
    }

    /**
     * Both credentials must be non-blank before any network call; otherwise the task fails without
     * an error text. The return value is always null, because onPostExecute hands the listener
     * this task instead.
     */
    override fun doInBackground(vararg objects: Any?): AuthenticationTask? {
        if (!userName.isNullOrBlank() && !passwordString.isNullOrBlank()) {
            val errorMessage = authenticateUser()
            if (errorMessage != null) {
                isAuthenticated = false
                this.errorMessage = errorMessage
            } else {
                isAuthenticated = true
            }
        } else {
            isAuthenticated = false
        }
        return null
    }

    /**
     * result is always null here; the listener receives the task and reads isAuthenticated and
     * errorMessage from it.
     */
    override fun onPostExecute(result: AuthenticationTask?) {
        if (loaderListener != null) loaderListener.onLoadFinished(this)
    }

    /**
     * Registers the user name with the MD5 of the password and, on code 200, stores the returned
     * "h" value as the user's hash in Database. Returns null on success, otherwise the generic
     * authentication error text, with details appended for non-200 codes.
     */
    private fun registerUser(): String? {
        var errorMessage: String? = null
        try {
            val address: String = Server.getRegisterUserAddress(
                userName ?: "",
                Database.generateMD5(passwordString ?: "")
            )
            val bsreguser: ByteArray? = Downloader.download(address)
            // A null download fails the non-null assertion and, like malformed JSON, ends in the
            // catch below with the generic error.
            val json = JSONObject(String(bsreguser!!, Charsets.UTF_8))
            var data: JSONObject? = null
            if (json.has("data")) {
                data = json.getJSONObject("data")
            }
            // A missing data object counts as failure before result is even inspected, and it is
            // not logged.
            if (data == null) {
                errorMessage =
                    context.getString(R.string.internal_authentification_error)
            } else if (json.has("result")) {
                val result = json.getJSONObject("result")
                if (result.has("code")) {
                    val errorCode = result.getInt("code")
                    if (errorCode == 200) {
                        if (data.has("h")) {
                            val hash = data.getString("h")
                            if (null != userName) {
                                Database.setHash(userName, hash)
                            }
                        } else {
                            Logger.logError(Exception("registeruser: data missing"), ReportSender)
                            errorMessage =
                                context.getString(R.string.internal_authentification_error)
                        }
                    } else {
                        // For 403 the server's data.message is appended on a new line when
                        // present, else the access-denied text; any other code is appended after a
                        // colon, so 500 gives the generic text followed by ": 500".
                        errorMessage =
                            context.getString(R.string.internal_authentification_error) + if (errorCode == 403) if (data.has("message")) "\n" + data["message"] else "\n" + context.getString(
                                R.string.ss_access_denied
                            ) else ": $errorCode"
                    }
                } else {
                    errorMessage =
                        context.getString(R.string.internal_authentification_error)
                }
            } else {
                Logger.logError(Exception("registeruser: result missing"), ReportSender)
                errorMessage =
                    context.getString(R.string.internal_authentification_error)
            }
        } catch (e: Exception) {
            Logger.logError(e, ReportSender)
            errorMessage = context.getString(R.string.internal_authentification_error)
        }
        return errorMessage
    }

    /**
     * Builds a device description and registers it for the user, signed with an MD5 over all sent
     * fields plus the stored hash. It requires the user name, the password MD5 and a hash stored
     * earlier. On code 200 it stores the password, or clears it when storePassword is false.
     */
    private fun registerDevice(): String? {
        var errorMessage: String? = null
        val pswmd5 = Database.generateMD5(passwordString ?: "")
        val hash = Database.getHash(userName)
        val manufactor: String
        val deviceString: String
        val osString: String
        // Every non-word character in a device field becomes an underscore, so "Sony Ericsson"
        // becomes "Sony_Ericsson"; if reading or cleaning the value throws, a fixed placeholder is
        // used instead.
        manufactor = try {
            Build.MANUFACTURER.replace("\\W".toRegex(), "_").replace(
                "[^\\x00-\\x7F]".toRegex(), "_"
            )
        } catch (e: Exception) {
            Logger.logError(e, ReportSender)
            "UNKNOWN_DEVICE"
        }
        deviceString = try {
            Build.MODEL.replace("\\W".toRegex(), "_").replace("[^\\x00-\\x7F]".toRegex(), "_")
        } catch (e: Exception) {
            Logger.logError(e, ReportSender)
            "UNKNOWN_MODEL"
        }
        // Release and codename are joined before cleaning, so "9" and "REL" give "9REL".
        osString = try {
            (Build.VERSION.RELEASE + Build.VERSION.CODENAME).replace("\\W".toRegex(), "_").replace(
                "[^\\x00-\\x7F]".toRegex(), "_"
            )
        } catch (e: Exception) {
            Logger.logError(e, ReportSender)
            "UNKNOWN_OS"
        }
        // Without a stored hash the user counts as not registered; the message is formatted with
        // the user name, or "0" when it is null.
        if (userName.isNullOrBlank() || pswmd5.isBlank() || hash.isNullOrBlank()) {
            errorMessage = String.format(
                context.getString(R.string.ss_user_not_registered),
                userName ?: 0.toString()
            )
        } else {
            val deviceUuid: String = Database.getDeviceId()
            if (deviceUuid.isEmpty()) {
                Logger.logError(Exception("Error generating device uuid"), ReportSender)
                errorMessage = context.getString(R.string.internal_authentification_error)
            } else {
                // The signature covers the request values in the same order, followed by the hash,
                // which is not itself passed to the address builder.
                val signatureSource =
                    userName + pswmd5 + deviceUuid + manufactor + deviceString + osString + hash
                val md5 = Database.generateMD5(signatureSource)
                val address: String = Server.getRegisterDeviceAddress(
                    userName, pswmd5, deviceUuid, manufactor, deviceString, osString,
                    md5
                )
                try {
                    val bsRegDevice: ByteArray? = Downloader.download(address)
                    val jsonRegDevice = JSONObject(String(bsRegDevice!!, Charsets.UTF_8))
                    val result = jsonRegDevice.optJSONObject("result")
                    if (result != null) {
                        if (result.has("code")) {
                            try {
                                val errorCode = result.getInt("code")
                                if (errorCode == 200) {
                                    // The password is stored only after the server has accepted
                                    // the device.
                                    if (storePassword) {
                                        Database.setPassword(userName, passwordString)
                                    } else {
                                        Database.setPassword(userName, null)
                                    }
                                } else {
                                    // Unlike registerUser, a 403 here always appends the
                                    // access-denied text and never a server message.
                                    errorMessage =
                                        context.getString(R.string.internal_authentification_error) + if (errorCode == 403) "\n" + context.getString(
                                            R.string.ss_access_denied
                                        ) else ": $errorCode"
                                }
                            } catch (ex: JSONException) {
                                Logger.logError(ex, ReportSender)
                                errorMessage =
                                    context.getString(R.string.internal_authentification_error)
                            }
                        } else {
                            Logger.logError(Exception("registerdevice: result->code missing"), ReportSender)
                            errorMessage =
                                context.getString(R.string.internal_authentification_error)
                        }
                    } else {
                        Logger.logError(Exception("registerdevice: result missing"), ReportSender)
                        errorMessage =
                            context.getString(R.string.internal_authentification_error)
                    }
                } catch (e: Exception) {
                    Logger.logError(e, ReportSender)
                    errorMessage = context.getString(R.string.internal_authentification_error)
                }
            }
        }
        return errorMessage
    }

    /**
     * Makes sure the user name is listed locally, then runs registerUser and registerDevice. Only
     * if both succeed does it ask the server to authenticate, using a signature over the user
     * name, password MD5, device id and hash. On success the user becomes active.
     */
    private fun authenticateUser(): String? {
        var errorMessage: String? = null
        if (null != userName && !Database.getUserNames().contains(userName)) {
            Database.addUsername(userName)
        }
        val newUserErrorMessage = registerUser()
        if (newUserErrorMessage != null) {
            errorMessage = newUserErrorMessage
        } else {
            val newDeviceErrorMessage = registerDevice()
            errorMessage = newDeviceErrorMessage
            // These values are read after registration, so the hash stored by registerUser goes
            // into the signature.
            val pswmd5: String = Database.generateMD5(passwordString ?: "")
            val hash: String? = Database.getHash(userName)
            val deviceUuid: String = Database.getDeviceId()
            if (newDeviceErrorMessage == null) {
                errorMessage = registerDevice()
            }
            if (errorMessage == null) {
                // no problem with local records
                // request new authentication key from server
                val signatureSource: String = userName + pswmd5 + deviceUuid + hash
                val md5 = Database.generateMD5(signatureSource)
                val address: String = Server.getUserAuthenticationAddress(
                    userName ?: "", pswmd5, deviceUuid,
                    md5
                )
                try {
                    val bsAuthUser: ByteArray? = Downloader.download(address)
                    val jsonAuthUser = JSONObject(String(bsAuthUser!!, Charsets.UTF_8))
                    val result = jsonAuthUser.optJSONObject("result")
                    if (result != null) {
                        if (result.has("code")) {
                            // Stays -1 when code cannot be read as an int, which then counts as a
                            // failure.
                            var errorCode = -1
                            try {
                                errorCode = result.getInt("code")
                            } catch (e: JSONException) {
                                Logger.logError(e, ReportSender)
                            }
                            if (errorCode == 200) {
                                errorMessage = null
                            } else {
                                errorMessage =
                                    context.getString(R.string.internal_authentification_error)
                            }
                        } else {
                            // A result without a code, or no result at all, deletes the local
                            // registration; a non-200 code or an exception leaves it in place.
                            errorMessage =
                                context.getString(R.string.internal_authentification_error)
                            if (userName != null) Database.deleteRegistration(userName)
                        }
                    } else {
                        errorMessage =
                            context.getString(R.string.internal_authentification_error)
                        if (userName != null) Database.deleteRegistration(userName)
                    }
                } catch (e: Exception) {
                    Logger.logError(e, ReportSender)
                    errorMessage = context.getString(R.string.internal_authentification_error)
                }
            } else {
                // deviceregistration problem
                errorMessage = context.getString(R.string.internal_authentification_error)
                // Whatever device error was returned is replaced by the generic text, and the
                // local registration is deleted.
                if (userName != null) Database.deleteRegistration(userName)
            }
            // errorMessage is null here only after a 200 from the authentication call.
            if (errorMessage == null) {
                Database.setActiveUser(userName)
            }
        }
        return errorMessage
    }

    protected fun transformData(data: ByteArray?): AuthenticationTask {
        return this
    }

    companion object {
        /**
         * True only for a non-null name that has a hash in Database, such as one stored by
         * registerUser.
         */
        fun isRegistered(username: String?): Boolean {
            return if (null != username) {
                Database.getHash(username)?.let {
                    true
                } ?: false
            } else false
        }
    }
}

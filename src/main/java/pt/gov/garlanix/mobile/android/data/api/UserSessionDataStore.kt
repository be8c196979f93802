/*
 * Keeps the signed-in user's session as JSON under one key in the default shared preferences. Each
 * read of session parses the stored JSON again and returns a new object. Changes to that object
 * are saved only through storeSession.
 */
package pt.gov.garlanix.mobile.android.data.api

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.gson.Gson

import pt.gov.garlanix.mobile.android.data.api.model.Session
import pt.gov.garlanix.mobile.android.data.api.model.User

class UserSessionDataStore(val context: Context) {
    val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    val session: Session?
        get() {
            val sessionJSON = sharedPreferences.getString(USER_SESSION_KEY, "")
            return when {
                // A missing key and an empty stored string both mean that no session exists.
                sessionJSON.isNullOrEmpty() -> null
                else -> Gson().fromJson(sessionJSON, Session::class.java)
            }
        }

    fun storeSession(session: Session) {
        val sessionJson = Gson().toJson(session)
        // apply writes to disk later, but the in-memory preferences change at once, so a read of
        // session right after sees the new value.
        sharedPreferences.edit().putString(USER_SESSION_KEY, sessionJson).apply()
    }

    /**
     * Only name and email are copied over; if no session is stored, the call does nothing.
     */
    fun updateUserData(user: User) {
        val session = this.session
        if (session != null) {
            session.name = user.name
            session.email = user.email
            storeSession(session)
        }
    }

    fun deleteSession() {
        sharedPreferences.edit().remove(USER_SESSION_KEY).apply()
    }

    companion object {
        private const val USER_SESSION_KEY = "preferences:user_session"
    }

}

package com.soldalia.kiosk

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.view.KeyEvent
import android.widget.EditText
import android.widget.Toast

/**
 * Dialog click handler that either copies coordinates to the clipboard
 * or saves the API URL, depending on type.
 */
class DialogClickHandler(
    private val target: KeyEvent.Callback,
    private val payload: Any?,
    private val type: Int
) : DialogInterface.OnClickListener {
    /**
     * Any type other than TYPE_COPY_COORDINATES saves the API URL. Then target must be an
     * EditText and payload a MainActivity.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            TYPE_COPY_COORDINATES -> {
                // These casts throw ClassCastException if the constructor arguments do not match
                // the type.
                val dashboard: DashboardActivity = target as DashboardActivity
                val loc: Location = payload as Location
                val cm: ClipboardManager = dashboard.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copied as "latitude, longitude" in decimal degrees.
                cm.setPrimaryClip(ClipData.newPlainText("coordinates", "${loc.latitude}, ${loc.longitude}"))
                Toast.makeText(dashboard, "Coordinates copied to clipboard", Toast.LENGTH_SHORT).show()
            }
            else -> (payload as MainActivity).saveApiUrl(target as EditText)
        }
    }

    companion object {
        const val TYPE_COPY_COORDINATES = 0
    }
}

/*
 * A click handler that asks the given AwardMapViewModel to revoke awards and shows a short toast
 * on the activity when revoking completes.
 */
package com.lanmeto.music2gather.view.activities

import android.view.View
import android.widget.Toast

import com.lanmeto.music2gather.viewmodels.AwardMapViewModel

internal class RevokeAwardsClickListener (private val activity: AwardsMapActivity, private val model: AwardMapViewModel): View.OnClickListener {
    override fun onClick(view: View) {
        model.revokeAwards{
            val toast = Toast.makeText(activity, "Awards are revoked!", Toast.LENGTH_SHORT)
            toast.show()
        }
    }
}

/*
 * Screen for setting accompaniment volumes. The lead track row is fixed to start at 100, and user
 * changes to it are only logged. The other tracks are listed by the adapter. Its callback forwards
 * each new volume to AccompanimentPlayer.setVolume, which applies it to that track's player.
 */
package com.lanmeto.music2gather.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.AccompanimentVolumeAdapter
import com.lanmeto.music2gather.helper.AccompanimentPlayer
import kotlinx.android.synthetic.main.activity_accompaniment.*
import timber.log.Timber

class AccompanimentVolumeActivity : BaseActivity() {

    companion object {
        @JvmStatic fun open(context: Context) {
            val intent = Intent(context, AccompanimentVolumeActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The adapter passes (volume, player), and setVolume takes them in the reverse order.
     */
    private val volumeAdapter = AccompanimentVolumeAdapter { volume, player ->
        AccompanimentPlayer.setVolume(player, volume)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accompaniment)

        navigationBar.setLeftAction { finish() }
        // Both navigation actions just close the screen, so volume changes made before leaving are
        // not rolled back here.
        navigationBar.setRightAction { finish() }

        leadVolumeView.hideBottomDivider()
        leadVolumeView.setIcon(R.drawable.icon_track_main)
        leadVolumeView.setTitle("主旋律")
        // The lead row always opens at 100, whatever volume was set before.
        leadVolumeView.setVolume(100)

        // Only logs the value; nothing passes the lead volume to a player.
        leadVolumeView.setOnUserChangeVolumeListener { volume -> Timber.d("Volume:%d", volume) }


        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = volumeAdapter
    }

}

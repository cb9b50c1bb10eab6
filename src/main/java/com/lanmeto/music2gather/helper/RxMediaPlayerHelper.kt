/*
 * Chains RxMediaPlayer operations into single Observables. Each chain uses the player's state or
 * its can* checks to choose between acting directly and rebuilding playback from the data source.
 * Each step is a flatMap on the player emitted by the step before it, so an error in any step
 * skips the steps after it.
 */
package com.lanmeto.music2gather.helper

import com.lanmeto.music2gather.rx.RxMediaPlayer

import rx.Observable

import timber.log.Timber

object RxMediaPlayerHelper {
    @JvmStatic
    fun resetStart(player: RxMediaPlayer, dataSource: String): Observable<RxMediaPlayer> {
        Timber.d("resetStart player")
        // This is the full reload sequence of reset, setDataSource, prepare and start, used
        // whenever the player cannot simply start.
        return player.reset()
                .flatMap {
                    it.setDataSource(dataSource)
                }
                .flatMap {
                    it.prepare()
                }
                .flatMap {
                    it.start()
                }
    }

    @JvmStatic
    fun start(player: RxMediaPlayer, dataSource: String): Observable<RxMediaPlayer> {
        // When canStart() is false, the source is loaded again through resetStart before playback
        // begins.
        val o = if (player.canStart()) {
            Timber.d("start player")
            player.start()
        } else {
            resetStart(player, dataSource)
        }

        return o
    }

    @JvmStatic
    fun seekPlay(player: RxMediaPlayer, dataSource: String, position: Int): Observable<RxMediaPlayer> {
        val current = player.state
        // A started or paused player is started and then moved to position, with the Int widened
        // to Long. Any other state goes through the full reset chain before the seek.
        return if (current.isStarted or current.isPaused) {
            player.start().flatMap {
                it.seekTo(position.toLong())
            }
        } else {
            player
                    .reset()
                    .flatMap {
                        it.setDataSource(dataSource)
                    }
                    .flatMap {
                        it.prepare()
                    }
                    .flatMap {
                        it.start()
                    }
                    .flatMap {
                        it.seekTo(position.toLong())
                    }
        }
    }

    @JvmStatic
    fun togglePausePlay(player: RxMediaPlayer, dataSource: String): Observable<RxMediaPlayer> {
        val state = player.state
        // Pauses when the player is playing; otherwise start either starts it directly or reloads
        // dataSource first.
        return if (state.isStarted)
            pause(player)
        else
            start(player, dataSource)
    }

    @JvmStatic
    fun stop(player: RxMediaPlayer): Observable<RxMediaPlayer> {
        // When stopping isn't allowed, the player is emitted unchanged so callers can chain on the
        // result either way; pause follows the same rule.
        return if (player.canStop())
            player.stop()
        else
            Observable.just(player)
    }

    @JvmStatic
    fun pause(player: RxMediaPlayer): Observable<RxMediaPlayer> {
        return if (player.canPause())
            player.pause()
        else
            Observable.just(player)
    }

}

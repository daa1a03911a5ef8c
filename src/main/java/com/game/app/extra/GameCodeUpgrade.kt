/*
 * Starts a download of newer game code for "cha" only once two events have happened: the server
 * config has arrived and the player has entered the game. The two events can come in either order.
 * `upgradeConfig` and `status` hold what has happened so far, and whichever event comes second
 * calls `execute()`. `onDestroy` clears both fields.
 */
package com.game.app.extra

import android.text.TextUtils
import com.game.app.model.GameExtraData
import org.json.JSONObject
import resource.DownLoadTaskManager
import resource.GameResourceManager
import resource.JsVersionManager
import video.game.commom.lab.logger.DebugLog

/**
 * 更新游戏代码资源
 * 规则说明：
 *   进入游戏时，如果远程配置还没有到达，游戏代码按内置代码[127]执行
 */
class GameCodeUpgrade private constructor() {

    companion object {

        /**
         * 这里是 懒汉模式 (双重锁验证，保证线程安全性)
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            GameCodeUpgrade()
        }

        /**
         * 初始状态
         * */
        private const val StatusInit = 0

        /**
         * 已进入游戏
         */
        private const val StatusAlreadyEnterGame = 1
    }

    /**
     * 游戏更新配置信息
     */
    private var upgradeConfig: JSONObject? = null

    /**
     * 当前状态
     */
    private var status = StatusInit

    /**
     * 回收处理
     * */
    fun onDestroy() {
        // Resetting both fields means the next session must receive both events again before it
        // can download anything.
        upgradeConfig = null
        status = StatusInit
    }

    /**
     * 获得服务端配置数据
     */
    fun onGetUpgradeConfig(jsonObject: JSONObject?) {
        upgradeConfig = jsonObject
        if (DebugLog.isDebug()) {
            DebugLog.i("tag", "onGetUpgradeConfig : $status == $upgradeConfig")
        }
        // If the config arrives before the player enters the game, it is only stored here.
        // `onEnterGame` picks it up later.
        if (status == StatusAlreadyEnterGame && upgradeConfig != null) {
            execute()
        }
    }

    /**
     * 进入游戏
     */
    fun onEnterGame() {
        status = StatusAlreadyEnterGame
        if (DebugLog.isDebug()) {
            DebugLog.i("tag", "onGetUpgradeConfig onEnterGame : $status == $upgradeConfig")
        }
        if (status == StatusAlreadyEnterGame && upgradeConfig != null) {
            execute()
        }
    }

    /**
     * 执行下载动作
     */
    private fun execute() {
        if (upgradeConfig == null) return
        val config = upgradeConfig
        config?.let {
            val version = it.optInt("version", 0)
            val url = it.optString("url")
            val md5 = it.optString("md5")
            if (DebugLog.isDebug()) {
                DebugLog.w("tag", "onGetUpgradeConfig execute : $version == 127")
            }
            // `optString` returns "" for a missing key, so a config without url or md5 stops here.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
                return
            }
            // 内置代码版本为 127
            if (version <= 127) {
                // For example, version 127 is skipped and 128 continues.
                return
            }
            // Skips a version that is not newer than the one recorded locally. For example, local
            // 130 and remote 130 skips.
            if (version <= JsVersionManager.getInstance().getVersion("cha")) {
                return
            }
            val extraData = GameExtraData().apply {
                setGameId("cha")
                setType("js")
                setVersion(version)
                setMd5(md5)
                setUrl(url)
            }
            val task = GameResourceManager.createDownloadTask(0, extraData, null)
            DownLoadTaskManager.getInstance().addTask(task)
        }
    }

}

/*
 * Shows the system splash screen, keeps it until startup work finishes, then passes through the
 * privacy dialog before opening MainActivity. A coroutine clears keepSplash and sets
 * readyToNavigate, and onResume then shows the dialog. Agreeing, or the dialog not being shown,
 * leads to navigateToLauncher; refusing closes the activity.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.base.BaseActivity
import com.talratia.inzboiehjo.zihghtz.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

    private lateinit var mCoroutineScope: CoroutineScope
    private lateinit var mSplashScreen: SplashScreen
    private var readyToNavigate = false
    /**
     * Starts true; the splash screen stays while its condition reads true.
     */
    private val keepSplash = AtomicBoolean(true)

    /**
     * Both buttons remove the splash view when a provider is given; from onResume it is null, so
     * only finishing or navigating takes effect.
     */
    class PrivacyClickListener(
        private val splashScreenViewProvider: SplashScreenViewProvider?,
        private val activity: StartActivity
    ) : PrivacyDialog.OnClickBottomListener {
        override fun onNegtiveClick() {
            splashScreenViewProvider?.remove()
            activity.finish()
        }

        override fun onPositiveClick() {
            splashScreenViewProvider?.remove()
            activity.navigateToLauncher()
        }
    }

    /**
     * init reads the lateinit mSplashScreen, so this must run before init.
     */
    override fun installSplash() {
        super.installSplash()
        mSplashScreen = installSplashScreen()
    }

    override fun init() {
        mSplashScreen.setKeepOnScreenCondition(object: SplashScreen.KeepOnScreenCondition {
            override fun shouldKeepOnScreen(): Boolean {
                return keepSplash.get()
            }
        })
        mCoroutineScope = CoroutineScope(
            SupervisorJob() + Dispatchers.Main
        )
        // the splash screen stays until this job clears keepSplash
        mCoroutineScope.launch(
            context = Dispatchers.Unconfined
        ) {
            // With Dispatchers.Unconfined the block runs at once on the calling thread, and
            // because it never suspends, both fields are set before init returns.
            readyToNavigate = true
            keepSplash.compareAndSet(true, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCoroutineScope.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Every resume after startup shows the privacy dialog again.
        if (readyToNavigate) showPrivacyDialog(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    private fun showPrivacyDialog(splashScreenViewProvider: SplashScreenViewProvider?) {
        // When showPrivacy returns false the app navigates at once; otherwise the listener
        // decides.
        if (!PrivacyDialog.showPrivacy(this, PrivacyClickListener(splashScreenViewProvider, this))) {
            splashScreenViewProvider?.remove()
            navigateToLauncher()
        }
    }

    private fun navigateToLauncher() {
        // Reports the policy as granted to UMConfigure, then opens MainActivity and closes this
        // screen; passing 0, 0 turns off the transition animation.
        UMConfigure.submitPolicyGrantResult(App.getContext(), true)
        startActivity<MainActivity>()
        finish()
        overridePendingTransition(0, 0)
    }
}

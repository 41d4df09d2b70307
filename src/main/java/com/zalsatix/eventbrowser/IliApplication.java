/*
 * Application object that builds the app-wide services once in onCreate and exposes them through a
 * static instance, so callers reach them with getInstance(). It also fetches and caches the
 * balance configuration on demand.
 */
package com.zalsatix.eventbrowser;

import android.app.Application;

import com.zalsatix.billing.BillingManager;
import com.zalsatix.eventbrowser.balance.BalanceConfig;
import com.zalsatix.eventbrowser.balance.BalanceConfigUser;
import com.zalsatix.network.IliRequester;
import com.zalsatix.network.NetworkResponseHandler;

public class IliApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance() must not be called before then.
     */
    private static IliApplication instance;

    private PreferencesManager preferencesManager;
    private IliRequester iliRequester;
    private Dispatcher dispatcher;
    private NotificationTracker notificationTracker;
    private BillingManager billingManager;
    private BalanceConfig balanceConfig;

    public static IliApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The services are created here rather than lazily, so they exist before any activity asks
        // for them.
        preferencesManager = new PreferencesManager(this);
        iliRequester = new IliRequester(this);
        dispatcher = new Dispatcher();
        notificationTracker = new NotificationTracker(this);
        billingManager = new BillingManager();
    }

    public PreferencesManager getPreferencesManager() {
        return preferencesManager;
    }

    public IliRequester getIliRequester() {
        return iliRequester;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public NotificationTracker getNotificationTracker() {
        return notificationTracker;
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    /**
     * The config is fetched once and cached; on an error the user gets null.
     */
    public void loadBalanceConfiguration(final BalanceConfigUser user) {
        // Only a successful response fills the cache. After an error or a null config, the next
        // call asks the server again, and each call made while a request is pending sends its own.
        if (balanceConfig != null) {
            user.onConfigReady(balanceConfig);
            return;
        }
        iliRequester.getBalanceConfig(new NetworkResponseHandler<BalanceConfig>() {
            @Override
            public void onRequestAddedToQueue(int position) {
            }

            @Override
            public void onSuccess(BalanceConfig config) {
                balanceConfig = config;
                user.onConfigReady(config);
            }

            @Override
            public void handleCommonErrorBehaviour() {
                // Users must treat a null config as a failed load.
                user.onConfigReady(null);
            }
        });
    }
}

/*
 * Builds PerformanceMonitor instances from seven injected providers. get resolves each provider
 * and passes the results to newInstance, which calls the PerformanceMonitor constructor; create is
 * a static shortcut for this class's constructor. Nothing is cached, so each get call yields a new
 * monitor and calls get on every provider again.
 */
package factory;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.config.a_2;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.c_2;

import core.AppContext;

import deferred.Deferred;

import inject.Provider;

import store.ConfigStore;

import time.Clock;

public final class MonitorFactory implements Provider<PerformanceMonitor> {

    /**
     * The seven provider fields are declared in the same order as the PerformanceMonitor
     * constructor arguments they feed.
     */
    private final Provider<AppContext> contextProvider;
    private final Provider<Deferred<c_2>> remoteConfigProvider;
    private final Provider<Clock> clockProvider;
    private final Provider<Deferred<ConfigStore>> configProvider;
    private final Provider<RemoteConfigManager> remoteConfigManagerProvider;
    private final Provider<a_2> perfConfigProvider;
    private final Provider<SessionManager> sessionManagerProvider;

    public MonitorFactory(
            Provider<AppContext> context,
            Provider<Deferred<c_2>> remoteConfig,
            Provider<Clock> clock,
            Provider<Deferred<ConfigStore>> storeProvider,
            Provider<RemoteConfigManager> manager,
            Provider<a_2> resolver,
            Provider<SessionManager> sessionManager
    ) {
        this.contextProvider = context;
        this.remoteConfigProvider = remoteConfig;
        this.clockProvider = clock;
        this.configProvider = storeProvider;
        this.remoteConfigManagerProvider = manager;
        this.perfConfigProvider = resolver;
        this.sessionManagerProvider = sessionManager;
    }

    public static MonitorFactory create(
            Provider<AppContext> context,
            Provider<Deferred<c_2>> remoteConfig,
            Provider<Clock> clock,
            Provider<Deferred<ConfigStore>> storeProvider,
            Provider<RemoteConfigManager> manager,
            Provider<a_2> resolver,
            Provider<SessionManager> sessionManager
    ){
        return new MonitorFactory(
                context, remoteConfig, clock, storeProvider, manager, resolver, sessionManager
        );
    }

    /**
     * Usable without providers when the caller already holds the dependencies; argument order must
     * match PerformanceMonitor's constructor, since the types are passed straight through.
     */
    public static PerformanceMonitor newInstance(
            AppContext context,
            Deferred<c_2> remoteConfig,
            Clock clock,
            Deferred<ConfigStore> storeProvider,
            RemoteConfigManager manager,
            a_2 resolver,
            SessionManager sessionManager

    ) {
        return new PerformanceMonitor(
                context, remoteConfig, clock, storeProvider, manager, resolver, sessionManager
        );
    }

    @Override
    public PerformanceMonitor get() {
        // Java evaluates arguments left to right, so providers are called in field order, starting
        // with contextProvider. Any provider that throws aborts construction before the later
        // providers are called.
        return newInstance(
                contextProvider.get(), remoteConfigProvider.get(), clockProvider.get(),
                configProvider.get(), remoteConfigManagerProvider.get(), perfConfigProvider.get(),
                sessionManagerProvider.get()
        );
    }
}

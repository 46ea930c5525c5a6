/*
 * Fills the ServiceLocator with factories for Navigator, Requester, RemoteApi, GameInfo,
 * RequestExecutor, MessageSender and Listener. buildServices first calls ServiceLocator.reset and
 * keeps the table it returns, then registers anonymous factories whose create delegates to
 * instance. The Navigator, Requester and RequestExecutor factories build their object once, when
 * the factory is created, and return it on every call; the RemoteApi, GameInfo, MessageSender and
 * Listener factories build a new object per call. reset clears the locator again, which
 * MainActivity does in onDestroy.
 */
package com.galrorix.cards.solitaire;

import android.app.Activity;
import android.content.Context;

import com.galrorix.cards.solitaire.services.RequestExecutor;
import com.galrorix.cards.solitaire.services.ServiceFactory;
import com.galrorix.cards.solitaire.services.ServiceLocator;
import com.galrorix.cards.solitaire.services.device.DeviceInfoProvider;
import com.galrorix.cards.solitaire.services.messaging.MessageDispatcher;
import com.galrorix.cards.solitaire.storage.PreferencesStore;
import com.galrorix.cards.solitaire.domain.b.GameInfo;
import com.galrorix.cards.solitaire.domain.b.Listener;
import com.galrorix.cards.solitaire.domain.b.Requester;
import com.galrorix.cards.solitaire.domain.GameProvider;
import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.navigation.SimpleNavigator;
import com.galrorix.cards.solitaire.network.OkHttpRestClient;
import com.galrorix.cards.solitaire.services.RemoteApi;
import com.galrorix.cards.solitaire.services.MessageSender;
import com.galrorix.cards.solitaire.support.TaskQueue;

import java.util.Hashtable;

/**
 * Registers the app's service factories with the ServiceLocator.
 */
public class ServiceRegistry {

    /**
     * The Activity becomes the context captured by the factories that need one.
     */
    public static Hashtable<Class, Object> fromActivity(Activity context) {
        return buildServices(context);
    }

    private static Hashtable<Class, Object> buildServices(final Context context) {
        Hashtable<Class, Object> services = ServiceLocator.reset();

        ServiceLocator.register(Navigator.class, new ServiceFactory() {
            // Created once with the factory and starting at MAIN_SCREEN/START, so every lookup
            // shares this navigator and its current state.
            private Navigator navigator = new SimpleNavigator(context, "MAIN_SCREEN/START");

            public Navigator instance() {
                return this.navigator;
            }

            @Override
            public String getDescription() {
                // Names the runtime class, e.g. IFactoryOf<SimpleNavigator>.
                return String.format("IFactoryOf<%s>", this.navigator.getClass().getSimpleName());
            }

            @Override
            public Object create() {
                return instance();
            }
        });

        ServiceLocator.register(Requester.class, new ServiceFactory() {
            private Requester requester = new GameProvider();

            public Requester instance() {
                return this.requester;
            }

            @Override
            public Object create() {
                return instance();
            }

            @Override
            public String getDescription() {
                return String.format("IFactoryOf<%s>", this.requester.getClass().getSimpleName());
            }
        });

        ServiceLocator.register(RemoteApi.class, new ServiceFactory() {
            public RemoteApi instance() {
                // A new OkHttpRestClient on every call; the description below uses a fixed name
                // rather than the class name.
                return new OkHttpRestClient();
            }

            @Override
            public Object create() {
                return instance();
            }

            @Override
            public String getDescription() {
                return String.format("IFactoryOf<%s>", "RemoteHttpService");
            }
        });

        ServiceLocator.register(GameInfo.class, new ServiceFactory() {
            public GameInfo instance() {
                // A new DeviceInfoProvider on every call, each holding the context passed to
                // buildServices.
                return new DeviceInfoProvider(context);
            }

            @Override
            public Object create() {
                return instance();
            }

            @Override
            public String getDescription() {
                return String.format("IFactoryOf<%s>", "DeviceInfoService");
            }
        });

        ServiceLocator.register(RequestExecutor.class, new ServiceFactory() {
            // A single TaskQueue, created with the factory and shared by all callers.
            RequestExecutor executor = new TaskQueue();

            public RequestExecutor instance() {
                return this.executor;
            }

            @Override
            public Object create() {
                return instance();
            }

            @Override
            public String getDescription() {
                return String.format("IFactoryOf<%s>", this.executor.getClass().getSimpleName());
            }
        });

        ServiceLocator.register(MessageSender.class, new ServiceFactory() {
            public MessageSender instance() {
                // A new MessageDispatcher on every call, built on the captured context.
                return new MessageDispatcher(context);
            }

            @Override
            public Object create() {
                return instance();
            }

            @Override
            public String getDescription() {
                return String.format("IFactoryOf<%s>", "IntentMessageService");
            }
        });

        ServiceLocator.register(Listener.class, new ServiceFactory() {
            public Listener instance() {
                // A new PreferencesStore on every call, built on the captured context.
                return new PreferencesStore(context);
            }

            @Override
            public Object create() {
                return instance();
            }

            @Override
            public String getDescription() {
                return String.format("IFactoryOf<%s>", "SharedPreferenceService");
            }
        });
        // Returns the table obtained from ServiceLocator.reset at the start of this method.
        return services;
    }

    public static void reset() {
        // Calls ServiceLocator.reset and drops the table it returns.
        ServiceLocator.reset();
    }
}

/*
 * Bridges the logger to Flutter through an event channel. When the Dart side starts listening, the
 * sink it supplies becomes the logger's output; when it cancels, the logger's sink is cleared and
 * later messages are dropped. The companion registers the channel once per registry, keyed on the
 * logger class's name, and gives each registration a new handler instance.
 */
package com.example.onboarding.logging;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.PluginRegistry;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LogEventHandler implements EventChannel.StreamHandler {
    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        // A null sink is ignored, leaving any previously set sink in place.
        if(eventSink != null) {
            Logger.logger.setChannel(eventSink);
            Logger.logger.debug("LoggerConnection", "Connected to EventChannel");
        }

    }

    @Override
    public void onCancel(Object arguments) {
        Logger.logger.debug("LoggerConnection", "Disconnected from EventChannel");
        Logger.logger.clearChannel();
    }

    private LogEventHandler() {
    }

    public LogEventHandler(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Companion {
        private final boolean isAlreadyRegistered(PluginRegistry registry) {
            String name = Logger.class.getCanonicalName();
            if (registry.hasPlugin(name)) {
                return true;
            }

            // Claiming the name here makes hasPlugin return true on the next call, which keeps a
            // second register from creating another channel.
            registry.registrarFor(name);
            return false;
        }

        public final void registerWith(PluginRegistry.Registrar registrar) {
            Intrinsics.checkNotNullParameter(registrar, "registrar");
            Logger.logger.debug("LoggerConnection", "Registered EventChannel");
            // Built on the registrar's messenger; the name must match the one the Dart side
            // listens on.
            EventChannel channel = new EventChannel(registrar.messenger(), "tv.pixellot.connect/flutter.native.channel/event_logging");
            channel.setStreamHandler(new LogEventHandler(null));
        }

        public final void register(PluginRegistry registry) {
            Intrinsics.checkNotNullParameter(registry, "registry");

            if (this.isAlreadyRegistered(registry)) {
                Logger.logger.debug("LoggerConnection", "Already registered EventChannel");
                return;
            }

            PluginRegistry.Registrar registrar = registry.registrarFor("tv.pixellot.connect/flutter.native.channel/event_logging");
            Intrinsics.checkNotNullExpressionValue(registrar, "registry.registrarFor(PLATFORM_CHANNEL)");
            this.registerWith(registrar);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    public static final Companion Companion = new Companion(null);
}

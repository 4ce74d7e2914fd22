// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package io.papermc.paper.plugin.lifecycle.event.types;

/** Names a lifecycle event whose handlers receive an {@code E}. */
public final class LifecycleEventType<E> {
}

// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package io.papermc.paper.plugin.lifecycle.event;

/** A lifecycle event that hands its handlers something to register with. */
public interface RegistrarEvent<R> {

    R registrar();
}
